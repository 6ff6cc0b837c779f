// Stand-in for the maker's hec.db.CharacteristicDao: characteristic types of a connection-bound DAO.
package hec.db;

import hec.data.characteristic.ICharacteristicType;
import hec.data.characteristic.ICharacteristicTypeRef;

import java.util.List;

public interface CharacteristicDao extends DataAccessObject
{
	List<ICharacteristicType> retrieveCharacteristicTypeList(String officeId, String usageId) throws DbIoException;

	void storeCharacteristicTypeList(List<ICharacteristicType> characteristicList) throws DbIoException;

	void deleteCharacteristicType(ICharacteristicType characteristicType) throws DbIoException;

	void storeCharacteristicType(ICharacteristicType characteristic) throws DbIoException;

	ICharacteristicType retrieveCharacteristicType(ICharacteristicTypeRef characteristicTypeRef) throws DbIoException;
}
