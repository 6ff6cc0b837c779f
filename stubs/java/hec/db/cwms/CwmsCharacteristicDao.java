// Stand-in for the maker's hec.db.cwms.CwmsCharacteristicDao: characteristic types on a given connection.
package hec.db.cwms;

import hec.data.characteristic.ICharacteristicType;
import hec.data.characteristic.ICharacteristicTypeRef;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.List;

public interface CwmsCharacteristicDao extends StatelessDao
{
	List<ICharacteristicType> retrieveCharacteristicTypeList(Connection connection, String officeId, String usageId)
			throws DbIoException;

	void storeCharacteristicTypeList(Connection connection, List<ICharacteristicType> characteristicList)
			throws DbIoException;

	void deleteCharacteristicType(Connection connection, ICharacteristicType characteristicType) throws DbIoException;

	void storeCharacteristicType(Connection connection, ICharacteristicType characteristic) throws DbIoException;

	ICharacteristicType retrieveCharacteristicType(Connection connection, ICharacteristicTypeRef characteristicTypeRef)
			throws DbIoException;
}
