// Stand-in for the maker's usace.cwms.db.dao.ifc.sec.CwmsDbSec: the database's security calls.
// The privilege group result sets have the columns USERNAME, OFFICE_ID, USER_GROUP_ID, DESCRIPTION
// and IS_MEMBER ('T' or 'F').
package usace.cwms.db.dao.ifc.sec;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.List;

public interface CwmsDbSec
{
	/** The office of the connection's user. */
	String getUserOfficeId(Connection connection) throws SQLException;

	/** The connected user's groups (all offices when the office is null). */
	ResultSet getAssignedPrivGroups(Connection connection, String officeId) throws SQLException;

	/** Every group of the office (all offices when null), with the user's membership. */
	ResultSet getUserPrivGroups(Connection connection, String officeId, String username) throws SQLException;

	void getUserOfficeData(Connection connection, String[] officeId, String[] officeName) throws SQLException;

	void createUser(Connection connection, String username, List<String> groups, String officeId)
			throws SQLException;

	void deleteUser(Connection connection, String username) throws SQLException;

	void lockUser(Connection connection, String username, String officeId) throws SQLException;

	void unlockUser(Connection connection, String username, String officeId) throws SQLException;

	void addUserToGroup(Connection connection, String username, String officeId, String group) throws SQLException;

	void removeUserFromGroup(Connection connection, String username, String officeId, String group)
			throws SQLException;

	/** "LOCKED" or "UNLOCKED" for the office. */
	String getUserState(Connection connection, String username, String officeId) throws SQLException;

	void storePrivilegeGroups(Connection connection, String username, List<String> groupNames,
			List<String> groupOfficeIds, List<Boolean> assigned) throws SQLException;

	String getDbOfficeId(Connection connection) throws SQLException;

	String getDbOfficeName(Connection connection) throws SQLException;

	/** The connected user's groups of the office, joined with "|". */
	String getCwmsPermissions(Connection connection, String officeId) throws SQLException;

	/** The connected user's groups of the office, and of the all-offices entry "CWMS" when asked. */
	List<String> getCwmsPermissions(Connection connection, String officeId, boolean includeAll) throws SQLException;

	List<String> getDBUsers(Connection connection, String officeId) throws SQLException;

	void updateUserData(Connection connection, String userid, String fullname, String org, String office,
			String phone, String email) throws SQLException;

	/** The office of this session's calls that name none. */
	void setSessionOfficeId(Connection connection, String officeId) throws SQLException;

	UserCredentials setApplicationLogin(Connection connection, Long edipi, String applicationName, String hostName,
			String loginServerUrl, String officeId) throws SQLException;

	UserCredentials setApplicationLogout(Connection connection, String uuid) throws SQLException;

	void setApplicationSession(Connection connection, String uuid, String sessionKey) throws SQLException;

	ZonedDateTime getCurrentTime(Connection connection) throws SQLException;
}
