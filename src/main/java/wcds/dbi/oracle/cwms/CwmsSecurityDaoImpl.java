package wcds.dbi.oracle.cwms;

import hec.data.authorization.UserGroupList;
import hec.data.meta.Catalog;
import hec.data.meta.DescriptionTxCatalogQuery;
import hec.data.session.SessionInfo;
import hec.data.tx.DescriptionTx;
import hec.db.DbIoException;
import hec.db.cwms.CwmsCatalogDao;
import hec.db.cwms.CwmsSecurityDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import usace.cwms.db.dao.ifc.priv.CwmsDbPriv;
import usace.cwms.db.dao.ifc.sec.CwmsDbSec;
import usace.cwms.db.dao.ifc.sec.UserCredentials;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.oracle.DatabaseUserGroupList;

/**
 * Impl of <code>CwmsSecurityDao</code>.
 *
 *
 */
public class CwmsSecurityDaoImpl extends CwmsDaoImpl implements CwmsSecurityDao {

	private static final Logger LOGGER  = Logger.getLogger(CwmsSecurityDaoImpl.class.getName());

	/**
	 * These names are compared case-insensitively against USER_GROUP_ID values from the database,
	 * so only their spelling matters, not their case.
	 */
	private static final String CWMS_DBA_USERS = "CWMS DBA Users";
	private static final String CWMS_PD_USER = "CWMS PD User";
	private static final String DATA_ACQUISITION_MGR = "Data Acquisition Mgr";
	private static final String TS_ID_CREATOR = "TS ID Creator";

	/**
	 * Belonging to any of these groups is what canWrite accepts. TS_ID_CREATOR is not in this set
	 * and is checked separately by canCreateTimeSeries.
	 */
	private static final String[] DATA_MANAGER_GROUPS = {
			CWMS_DBA_USERS,
			CWMS_PD_USER,
			DATA_ACQUISITION_MGR};

	//build CwmsDbPriv
	private CwmsDbPriv buildCwmsPrivDao(Connection conn) throws SQLException {
		// A new CwmsDbPriv is built for every call, bound to the given connection. No instance is
		// kept between calls.
		return CwmsDbServiceLookup.buildCwmsDb(CwmsDbPriv.class, conn);
	}

	//build CwmsDbSec
	private CwmsDbSec buildCwmsSecDao(Connection conn) throws SQLException {
		// A new CwmsDbSec is built for every call, bound to the given connection. Every public
		// method here obtains its database object this way.
		return CwmsDbServiceLookup.buildCwmsDb(CwmsDbSec.class, conn);
	}

	//build CwmsCatalogDao
	public CwmsCatalogDao buildCatalogDao(){
		// Each call returns a new catalog DAO, and no instance is shared.
		return (new CwmsCatalogDaoImpl());
	}

	/**
	 * Retrieve a catalog object - one record (row) per time series.
	 */
	private Catalog getTimeSeriesCatalog(Connection conn) throws DbIoException{
		CwmsCatalogDao catalogDao = buildCatalogDao();
		return catalogDao.getTimeSeriesCatalog(conn);
	}

	/**
	 * Extract the "USER_PRIVILEGES" data for a time series.
	 *
	 * Scan the Catalog for a match on time series id and then extract the "USER_PRIVILEGES" and return it.
	 * @param timeSeriesCatalog catalog whose rows contain both the "cwms_ts_id" and "user_privileges" columns.
	 * @param descriptionTx the time series to look up.
	 * @return the user privileges of the matching row, or null if no row matches.
	 */
	private String getUserPriv(Catalog timeSeriesCatalog, DescriptionTx descriptionTx){
		int userPrivIdx = timeSeriesCatalog.getColumnIndex("user_privileges");
		int timeSeriesIdIdx = timeSeriesCatalog.getColumnIndex("cwms_ts_id");
		// The lookup relies on DescriptionTx.toString() producing the same text as the catalog's
		// "cwms_ts_id" column. A different format would make every lookup return null.
		String timeSeriesId = descriptionTx.toString();
		for ( int ii = 0; ii < timeSeriesCatalog.size(); ii++ ){
			List row = timeSeriesCatalog.getRow(ii);
			String catTimeSeriesId = (String) row.get(timeSeriesIdIdx);
			// The first row whose id matches, ignoring case, wins. A null id in the catalog simply
			// fails equalsIgnoreCase, so it never matches.
			if ( timeSeriesId.equalsIgnoreCase(catTimeSeriesId) ){
				return (String) row.get(userPrivIdx);
				}
			}
		// With no matching row, null is handed to DescriptionTxCatalogQuery.canRead or canWrite,
		// which decide what a missing privilege string means.
		return null;
		}

	/**
	 * Pass the username and password to the CWMS privilege DAO.
	 */
	@Override
	public void password(Connection conn, String username, String password) throws DbIoException {
		try{
			CwmsDbPriv cwmsPrivDao = buildCwmsPrivDao(conn);
			cwmsPrivDao.password(conn, username, password);
			}
		catch ( SQLException e ) {
			// SQLException is always wrapped in DbIoException, so callers only see the
			// DbIoException type. All methods in this class follow the same rule.
			throw new DbIoException(e);
			}
		}

	/**
	 * Check that the user has database priviledges (within cwms apps and to a specific time series)
	 * to read the given time series.
	 *
	 * Uses the "USER_PRIVILEGES" catalog value for the time series to decide.
	 */
	@Override
	public boolean canReadTimeSeries(Connection conn, DescriptionTx descriptionTx) throws DbIoException{
		// The whole time series catalog is fetched and scanned linearly on every call. Nothing is
		// cached between calls.
		Catalog timeSeriesCatalog = getTimeSeriesCatalog(conn);
		String strUserPriv = getUserPriv(timeSeriesCatalog, descriptionTx);
		return DescriptionTxCatalogQuery.canRead(strUserPriv);
		}

	/**
	 * Check that the user has database priviledges (within cwms apps and to a specific time series)
	 * to write (update) the given time series.
	 *
	 * Uses the "USER_PRIVILEGES" catalog value for the time series to decide.
	 * A null time series cannot be written.
	 */
	@Override
	public boolean canWriteTimeSeries(Connection conn, DescriptionTx descriptionTx)  throws DbIoException {
		// A null descriptionTx returns false before any catalog query is made.
		if (descriptionTx == null) {
			return false;
		}
		Catalog timeSeriesCatalog = getTimeSeriesCatalog(conn);
		String strUserPriv = getUserPriv(timeSeriesCatalog, descriptionTx);
		return DescriptionTxCatalogQuery.canWrite(strUserPriv);
		}

	/**
	 * Use the static database privilege user groups DATA_MANAGER_GROUPS.
	 */
	@Override
	public boolean canWrite(Connection conn) throws DbIoException {
		return isUserInPrivGroups(conn, DATA_MANAGER_GROUPS);
	}

	/**
	 * Use the static database privilege user group TS_ID_CREATOR.
	 */
	@Override
	public boolean canCreateTimeSeries(Connection conn) throws DbIoException {
		return isUserInPrivGroups(conn, new String[]{TS_ID_CREATOR});
	}



	/**
	 * true if the user is assigned any of the specified privilege groups (case-insensitive)
	 *
	 * @throws DbIoException
	 */
	private boolean isUserInPrivGroups(Connection conn, String[] checkGroups) throws DbIoException {

		String officeId = null;
		try (ResultSet rs = buildCwmsSecDao(conn).getAssignedPrivGroups(conn, officeId)) {

			dumpColumnNames(rs);

			List <String> dbGroupList = new ArrayList<String>();

			while ( rs.next() ) {
				String group = rs.getString("USER_GROUP_ID");
				// A null USER_GROUP_ID is skipped; otherwise toUpperCase would throw a
				// NullPointerException.
				if ( group != null ) {
					dbGroupList.add(group.toUpperCase());
					}
				}

			// Sorting is required for the binarySearch below. Duplicate group ids are harmless,
			// because binarySearch still finds one of them.
			Collections.sort(dbGroupList);

			for ( String checkGroup : checkGroups ) {
				// Collections.binarySearch is only correct on a sorted list, so the sort above
				// must stay before this loop. Both sides are upper-cased, which makes the match
				// case-insensitive. For example, a database value "Cwms Dba Users" is stored as
				// "CWMS DBA USERS" and matches CWMS_DBA_USERS.
				int idx = Collections.binarySearch(dbGroupList,checkGroup.toUpperCase());
				// Membership in any one of the requested groups is enough. An empty checkGroups
				// array, or a user with no groups, gives false.
				if ( idx >= 0 ) {
					return true;
					}
				}

			return false;

			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}

		}

	/**
	 * Obtain the user privilege groups to which the user belongs. The groups are stored in the
	 * UserGroupList which allows the database backend to not have to be directly exposed to clients.
	 * @throws DbIoException
	 */
	@Override
	public UserGroupList getUserPrivilegeGroups(Connection conn, String username, String officeId) throws DbIoException {

		try (ResultSet rs = buildCwmsSecDao(conn).getUserPrivGroups(conn, officeId, username)) {

			dumpColumnNames(rs);

			DatabaseUserGroupList userGroupList = new DatabaseUserGroupList();
			// The groups are read from rs here, before the method returns the list.
			userGroupList.read(username, rs);

			return userGroupList;

			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}

		}

	/**
	 *  Retrieves all of the privilege group memberships for the current connected user
	 */
	@Override
	public UserGroupList getCurrentUserAssignedPrivilegeGroups(Connection conn, String officeId)
			throws DbIoException {
		// try-with-resources closes the result set after the groups are read, including when read
		// throws.
		try (ResultSet rs = buildCwmsSecDao(conn).getAssignedPrivGroups(conn, officeId)) {
			dumpColumnNames(rs);

			UserGroupList userGroupList = new DatabaseUserGroupList();
			// No username is passed, because these are the groups assigned to the connected user.
			userGroupList.read(null, rs);

			return userGroupList;
		}
		catch ( SQLException e ) {
			throw new DbIoException(e);
		}
	}

	/**
	 * Get database account office ID.
	 * @throws DbIoException
	 */
	@Override
	public String getUserOfficeId(Connection conn) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			return cwmsSec.getUserOfficeId(conn);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * Get database account office id and office name.
	 * @throws DbIoException
	 */
	@Override
	public void getUserOfficeData(Connection conn, String[] officeId, String[] officeName) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.getUserOfficeData(conn, officeId, officeName);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * Create a database account.
	 *
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void createUser(Connection conn, String username, List<String> userGroupList, String officeId) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.createUser(conn, username, userGroupList, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * Delete a database account.
	 *
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void deleteUser(Connection conn, String username) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.deleteUser(conn, username);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/** Lock user account
	 *
	 */
	@Override
	public void lockUser(Connection conn, String username, String officeId) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.lockUser(conn, username, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/** Unlock user account
	 *
	 */
	@Override
	public void unlockUser(Connection conn, String username, String officeId) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.unlockUser(conn, username, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**  Add a user to an user privilege group.
	 *
	 */
	@Override
	public void addUserToGroup(Connection conn, String username, String officeId, String group) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.addUserToGroup(conn, username, officeId, group);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}

	/** Remove a user from a user privilege group.
	 *
	 */
	@Override
	public void removeUserFromGroup(Connection conn, String username, String officeId, String group) throws DbIoException {

		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.removeUserFromGroup(conn, username, officeId, group);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}

	/** Get user account user state from the database.
	 *
	 */
	@Override
	public String getUserState(Connection conn, String username, String officeId) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			return cwmsSec.getUserState(conn, username, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}

	/** Store the user privilege groups in the database.
	 *
	 */
	@Override
	public void storePrivilegeGroups(Connection conn, String username, UserGroupList allGroupsList) throws DbIoException {

		try {

			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			List<String> groupNameList = new ArrayList<String>();
			List<String> groupOfficeIdList = new ArrayList<String>();
			List<Boolean> groupAssignedList = new ArrayList<Boolean>();

			// toLists fills the three lists in a single pass, and they are handed on unchanged.
			// Reordering one of them alone would pair names, offices and assigned flags
			// differently.
			allGroupsList.toLists(groupNameList, groupOfficeIdList, groupAssignedList);

			LOGGER.log(Level.FINER, "Storing priv groups to database.");

			// The username and all three lists go to the database in one call. The lists come from
			// allGroupsList.
			cwmsSec.storePrivilegeGroups(conn, username, groupNameList, groupOfficeIdList, groupAssignedList);

			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/** Get database office id.
	 *
	 */
	@Override
	public String getDbOfficeId(Connection conn) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			return cwmsSec.getDbOfficeId(conn);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/** Get database office name.
	 */
	@Override
	public String getDbOfficeName(Connection conn) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			return cwmsSec.getDbOfficeName(conn);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/** Get the user privileges from the database for a particular office.
	 */
	@Override
	public String getCwmsPermissions(Connection conn, String officeId) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			return cwmsSec.getCwmsPermissions(conn, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/** Get the user privileges from the database for a particular office, including or not including the 'All' office id.
	 */
	@Override
	public List<String> getCwmsPermissions(Connection conn, String officeId, boolean includeAll) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			return cwmsSec.getCwmsPermissions(conn, officeId, includeAll);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}



	/** Get a list of user database accounts.
	 *
	 */
	@Override
	public List<String> getDBUsers(Connection conn, String officeID) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			return cwmsSec.getDBUsers(conn, officeID);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}

	/**
	 * Update a database account with some meta data.
	 *
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void updateUserData(Connection conn, String userid, String fullname, String org, String office, String phone, String email) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.updateUserData(conn, userid, fullname, org, office, phone, email);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * Set the database session office id
	 */
	@Override
	public void setSessionOfficeId(Connection conn, String officeId) throws DbIoException {
		try {
			CwmsDbSec cwmsSec = buildCwmsSecDao(conn);
			cwmsSec.setSessionOfficeId(conn, officeId);
			}
		catch ( SQLException e ) {
			throw new DbIoException(e);
			}
		}


	/**
	 * Get all the office IDs that pertain to the user privilege groups that the user is assigned to.
	 */
	@Override
	public Set<String> getOfficeIdSetForAssignedUserPrivilegeGroups(Connection conn, String userId, String officeId)
			throws DbIoException {
		// This is already implemented in UserGroupList which conveniently is the object
		// also returned by getUserPrivilegeGroups, so just use that:
		return getUserPrivilegeGroups(conn, userId, officeId).getGroupOfficeIdSet();
	}

	/**
	 * Use the database procedure to set the login parameters to register a user login.
	 * {@link usace.cwms.db.dao.ifc.sec.CwmsDbSec#setApplicationLogin(Connection, Long, String, String, String, String)}
	 * @throws DbIoException if there are any SQL exceptions
	 */
	public SessionInfo setApplicationLogin(Connection conn, Long edipi, String applicationName, String hostName, String loginServerUrl, String officeId) throws DbIoException {
		try {
			UserCredentials userCredentials = buildCwmsSecDao(conn).setApplicationLogin(conn, edipi, applicationName, hostName,
																				   loginServerUrl, officeId);
			// SessionInfo is built only from the uuid and the last login and logout times that the
			// login procedure returns.
			return new SessionInfo(userCredentials.getUuid(), userCredentials.getLastLoginTime(), userCredentials.getLastLogoutTime());
		} catch (SQLException e) {
			throw new DbIoException(e);
		}
	}

	/**
	 * Use the database procedure to register a user logout.
	 * {@link usace.cwms.db.dao.ifc.sec.CwmsDbSec#setApplicationLogout(Connection, String)}
	 * @throws DbIoException if there are any SQL exceptions
	 */
	public SessionInfo setApplicationLogout(Connection conn, String uuid) throws DbIoException {
		try {
			UserCredentials userCredentials = buildCwmsSecDao(conn).setApplicationLogout(conn, uuid);
			// The logout result is wrapped the same way as the login result, so callers read both
			// through SessionInfo.
			return new SessionInfo(userCredentials.getUuid(), userCredentials.getLastLoginTime(), userCredentials.getLastLogoutTime());
		} catch (SQLException e) {
			throw new DbIoException(e);
		}
	}

	/**
	 * Use the database procedure to retrieve the current database time.
	 * {@link usace.cwms.db.dao.ifc.sec.CwmsDbSec#getCurrentTime(Connection)}
	 * @param connection Connection
	 * @return ZonedDateTime database timestamp with tz
	 * @throws DbIoException if there are any SQL exceptions
	 */
	public ZonedDateTime getCurrentDatabaseTime(Connection connection) throws DbIoException {
		try {
			return buildCwmsSecDao(connection).getCurrentTime(connection);
		} catch (SQLException e) {
			throw new DbIoException(e);
		}
	}

	/**
	 * Use the database procedure to set the application session key for a login.
	 * {@link usace.cwms.db.dao.ifc.sec.CwmsDbSec#setApplicationSession(Connection, String, String)}
	 * @param conn  Connection
	 * @param uuid String unique identifier
	 * @param sessionKey  String application session key in the database
	 * @throws DbIoException if there are any SQL exceptions
	 */
	public void setApplicationSession(Connection conn, String uuid, String sessionKey) throws DbIoException {
		try {
			buildCwmsSecDao(conn).setApplicationSession(conn, uuid, sessionKey);
		} catch (SQLException e) {
			throw new DbIoException(e);
		}
	}

}
