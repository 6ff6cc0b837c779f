// Stand-in for the maker's hec.db.cwms.CwmsWaterSupplyDao: the stateless water supply DAO; each
// call takes the connection to work on.
package hec.db.cwms;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.data.watersupply.IContractWaterSupplyAccounting;
import hec.data.watersupply.IWaterUser;
import hec.data.watersupply.IWaterUserContract;
import hec.data.watersupply.IWaterUserContractRef;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public interface CwmsWaterSupplyDao extends StatelessDao
{
	List<IWaterUserContract> retrieveWaterUserContractList(Connection connection, IWaterUser waterUser)
			throws DbIoException;

	IWaterUserContract retrieveWaterUserContract(Connection connection, IWaterUserContractRef contractRef)
			throws DbIoException;

	List<ILookupType> retrieveWaterSupplyContractTypeList(Connection connection, String officeId) throws DbIoException;

	List<IWaterUser> retrieveWaterUserList(Connection connection, LocationTemplate location) throws DbIoException;

	IWaterUser retrieveWaterUser(Connection connection, LocationTemplate location, String entityName)
			throws DbIoException;

	void storeWaterUserContract(Connection connection, IWaterUserContract contract) throws DbIoException;

	void storeContractList(Connection connection, List<IWaterUserContract> list) throws DbIoException;

	void storeContractList(Connection connection, List<IWaterUserContract> list, boolean failIfExists, boolean ignoreNulls)
			throws DbIoException;

	void renameWaterUser(Connection connection, IWaterUser waterUser, String newName) throws DbIoException;

	void storeWaterUser(Connection connection, IWaterUser waterUser) throws DbIoException;

	void storeWaterUserList(Connection connection, List<IWaterUser> list) throws DbIoException;

	void renameWaterUserContract(Connection connection, IWaterUserContractRef contractRef, String newName)
			throws DbIoException;

	void deleteWaterUser(Connection connection, String officeId, String locationId, String entityName, String deleteAction)
			throws DbIoException;

	void deleteWaterUserContract(Connection connection, IWaterUserContractRef contractRef, String deleteAction)
			throws DbIoException;

	void setWaterSupplyContractTypeList(Connection connection, List<ILookupType> list) throws DbIoException;

	IContractWaterSupplyAccounting retrieveAccounting(Connection connection, IWaterUserContractRef contractRef,
			Date startTime, Date endTime,
			boolean startInclusive, boolean endInclusive, boolean headFlag, int rowLimit) throws DbIoException;

	void storeAccounting(Connection connection, IContractWaterSupplyAccounting contractAccounting) throws DbIoException;
}
