// Stand-in for the maker's hec.db.WaterSupplyDao: the connection-bound water supply DAO, with the
// members OracleWaterSupplyDaoImpl provides.
package hec.db;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.data.watersupply.IContractWaterSupplyAccounting;
import hec.data.watersupply.IWaterUser;
import hec.data.watersupply.IWaterUserContract;
import hec.data.watersupply.IWaterUserContractRef;

import java.util.Date;
import java.util.List;

public interface WaterSupplyDao extends DataAccessObject
{
	List<IWaterUserContract> retrieveWaterUserContractList(IWaterUser waterUser) throws DbIoException;

	IWaterUserContract retrieveWaterUserContract(IWaterUserContractRef contractRef) throws DbIoException;

	List<ILookupType> retrieveWaterSupplyContractTypeList(String officeId) throws DbIoException;

	List<IWaterUser> retrieveWaterUserList(LocationTemplate location) throws DbIoException;

	IWaterUser retrieveWaterUser(LocationTemplate location, String entityName) throws DbIoException;

	void storeWaterUserContract(IWaterUserContract contract) throws DbIoException;

	void storeContractList(List<IWaterUserContract> list) throws DbIoException;

	void storeContractList(List<IWaterUserContract> list, boolean failIfExists, boolean ignoreNulls) throws DbIoException;

	void renameWaterUser(IWaterUser waterUser, String newName) throws DbIoException;

	void storeWaterUser(IWaterUser waterUser) throws DbIoException;

	void storeWaterUserList(List<IWaterUser> list) throws DbIoException;

	void renameWaterUserContract(IWaterUserContractRef contractRef, String newName) throws DbIoException;

	void deleteWaterUser(String officeId, String locationId, String entityName, String deleteAction) throws DbIoException;

	void deleteWaterUserContract(IWaterUserContractRef contractRef, String deleteAction) throws DbIoException;

	void setWaterSupplyContractTypeList(List<ILookupType> list) throws DbIoException;

	IContractWaterSupplyAccounting retrieveAccounting(IWaterUserContractRef contractRef, Date startTime, Date endTime,
			boolean startInclusive, boolean endInclusive, boolean headFlag, int rowLimit) throws DbIoException;

	void storeAccounting(IContractWaterSupplyAccounting contractAccounting) throws DbIoException;
}
