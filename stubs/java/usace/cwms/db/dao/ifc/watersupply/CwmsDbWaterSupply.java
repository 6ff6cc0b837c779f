// Stand-in for the maker's water supply database interface (its stored procedures): water users of
// a project, their contracts, the contract types of an office and the pumped flows of a contract.
// A missing water user or contract gives SQLException with error code 1403. Delete actions are
// "delete_key" (fails while data hang on the key), "delete_data" (only what hangs on the key) and
// "delete_all".
package usace.cwms.db.dao.ifc.watersupply;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;

import usace.cwms.db.dao.ifc.cat.LookupType;

public interface CwmsDbWaterSupply
{
	List<WaterUserType> retrieveWaterUsers(Connection connection, String projectId, String officeId) throws SQLException;

	WaterUserType retrieveWaterUser(Connection connection, String projectId, String entityName, String officeId)
			throws SQLException;

	void storeWaterUsers(Connection connection, List<WaterUserType> waterUsers, boolean failIfExists) throws SQLException;

	void renameWaterUser(Connection connection, String projectId, String oldEntityName, String newEntityName,
			String officeId) throws SQLException;

	void deleteWaterUser(Connection connection, String projectId, String entityName, String deleteAction,
			String officeId) throws SQLException;

	/** Contracts of a water user, storage in storageUnit. */
	List<WaterUserContractType> retrieveContracts(Connection connection, String projectId, String entityName,
			String storageUnit, String officeId) throws SQLException;

	WaterUserContractType retrieveContract(Connection connection, String projectId, String entityName,
			String contractName, String storageUnit, String officeId) throws SQLException;

	/**
	 * failIfExists: an existing contract fails the call. ignoreNulls: null values leave the stored
	 * ones.
	 */
	void storeContracts(Connection connection, List<WaterUserContractType> contracts, boolean failIfExists,
			boolean ignoreNulls) throws SQLException;

	void renameContract(Connection connection, String projectId, String entityName, String oldContractName,
			String newContractName, String officeId) throws SQLException;

	void deleteContract(Connection connection, String projectId, String entityName, String contractName,
			String deleteAction, String officeId) throws SQLException;

	List<LookupType> getContractTypes(Connection connection, String officeId) throws SQLException;

	/** Inserts or updates each type under its own office. */
	void setContractTypes(Connection connection, List<LookupType> contractTypes) throws SQLException;

	/**
	 * Flows in flowUnit by transfer time within the window, a null end leaving it open. With
	 * rowLimit above 0 only that many rows are kept, the first ones when headFlag is set, else the
	 * last ones.
	 */
	NavigableMap<Date, Double> retrieveAccounting(Connection connection, String projectId, String entityName,
			String contractName, String flowUnit, Date startTime, Date endTime, boolean startInclusive,
			boolean endInclusive, boolean headFlag, int rowLimit, String officeId) throws SQLException;

	/** Inserts or replaces the flows of a contract by transfer time. */
	void storeAccounting(Connection connection, String projectId, String entityName, String contractName,
			NavigableMap<Date, Double> flows, String flowUnit, String officeId) throws SQLException;
}
