// Stand-in for the database behind usace.cwms.db.dao.ifc.sec.CwmsDbSec, on the tables of the
// "security" part of cwms-h2-schema.sql: the user's office (USER_OFFICE), offices, privilege groups
// and memberships, accounts (H2 users) with their lock state per office, application logins, and
// the session office (the H2 session variable @SESSION_OFFICE_ID).
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import usace.cwms.db.dao.ifc.sec.CwmsDbSec;
import usace.cwms.db.dao.ifc.sec.UserCredentials;

public class CwmsDbSecH2 implements CwmsDbSec
{
	private static final String GROUP_COLUMNS = "g.OFFICE_ID, g.USER_GROUP_ID, g.DESCRIPTION";
	/** The office that stands for all offices. */
	private static final String ALL_OFFICES = "CWMS";

	@Override
	public String getUserOfficeId(Connection connection) throws SQLException
	{
		return H2Support.userOffice(connection);
	}

	/** The quoted H2 account name of a user name, which must be a plain identifier. */
	static String account(String username) throws SQLException
	{
		if (username == null || !username.matches("[A-Za-z][A-Za-z0-9_]*"))
		{
			throw H2Support.error(H2Support.INVALID, "Invalid user name " + username);
		}
		return '"' + username.toUpperCase(Locale.ROOT) + '"';
	}

	private static String user(Connection connection) throws SQLException
	{
		return connection.getMetaData().getUserName().toUpperCase(Locale.ROOT);
	}

	private static String existingUser(Connection connection, String username) throws SQLException
	{
		account(username);
		String user = username.toUpperCase(Locale.ROOT);
		try (ResultSet rs = new H2Query("SELECT 1 FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?", user)
				.query(connection))
		{
			if (!rs.next())
			{
				throw H2Support.error(H2Support.NOT_FOUND, "No user " + username);
			}
		}
		return user;
	}

	@Override
	public ResultSet getAssignedPrivGroups(Connection connection, String officeId) throws SQLException
	{
		return new H2Query("SELECT m.USERNAME, " + GROUP_COLUMNS + ", 'T' AS IS_MEMBER FROM SEC_MEMBER m JOIN SEC_GROUP g"
				+ " ON g.OFFICE_ID = m.OFFICE_ID AND g.USER_GROUP_ID = m.USER_GROUP_ID WHERE m.USERNAME = ?",
				user(connection)).eq("g.OFFICE_ID", officeId).append(" ORDER BY g.OFFICE_ID, g.USER_GROUP_ID")
				.query(connection);
	}

	@Override
	public ResultSet getUserPrivGroups(Connection connection, String officeId, String username) throws SQLException
	{
		String user = existingUser(connection, username);
		return new H2Query("SELECT CAST(? AS VARCHAR) AS USERNAME, " + GROUP_COLUMNS + ", CASE WHEN EXISTS (SELECT 1"
				+ " FROM SEC_MEMBER m WHERE m.USERNAME = ? AND m.OFFICE_ID = g.OFFICE_ID AND m.USER_GROUP_ID ="
				+ " g.USER_GROUP_ID) THEN 'T' ELSE 'F' END AS IS_MEMBER FROM SEC_GROUP g WHERE 1 = 1", user, user)
				.eq("g.OFFICE_ID", officeId).append(" ORDER BY g.OFFICE_ID, g.USER_GROUP_ID").query(connection);
	}

	@Override
	public void getUserOfficeData(Connection connection, String[] officeId, String[] officeName) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT OFFICE_ID, LONG_NAME FROM OFFICE WHERE OFFICE_ID = ?",
				H2Support.userOffice(connection)).query(connection))
		{
			rs.next();
			officeId[0] = rs.getString(1);
			officeName[0] = rs.getString(2);
		}
	}

	/** Creates the account as the schema script creates its accounts, with a password nobody knows; {@code CwmsDbPriv.password} sets one. */
	@Override
	public void createUser(Connection connection, String username, List<String> groups, String officeId)
			throws SQLException
	{
		String office = H2Query.office(connection, officeId);
		new H2Query("CREATE USER " + account(username) + " PASSWORD ? ADMIN", UUID.randomUUID().toString()).update(connection);
		new H2Query("INSERT INTO USER_OFFICE (USERNAME, OFFICE_ID) VALUES (?, ?)", username.toUpperCase(Locale.ROOT),
				office).update(connection);
		for (String group : groups)
		{
			addUserToGroup(connection, username, office, group);
		}
	}

	@Override
	public void deleteUser(Connection connection, String username) throws SQLException
	{
		String user = existingUser(connection, username);
		new H2Query("DROP USER " + account(user)).update(connection);
		for (String table : new String[]{"USER_OFFICE", "SEC_MEMBER", "SEC_LOCKED_USER", "SEC_USER_INFO"})
		{
			new H2Query("DELETE FROM " + table + " WHERE USERNAME = ?", user).update(connection);
		}
	}

	@Override
	public void lockUser(Connection connection, String username, String officeId) throws SQLException
	{
		new H2Query("MERGE INTO SEC_LOCKED_USER KEY (USERNAME, OFFICE_ID) VALUES (?, ?)",
				existingUser(connection, username), H2Query.office(connection, officeId)).update(connection);
	}

	@Override
	public void unlockUser(Connection connection, String username, String officeId) throws SQLException
	{
		new H2Query("DELETE FROM SEC_LOCKED_USER WHERE USERNAME = ? AND OFFICE_ID = ?",
				existingUser(connection, username), H2Query.office(connection, officeId)).update(connection);
	}

	@Override
	public String getUserState(Connection connection, String username, String officeId) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT 1 FROM SEC_LOCKED_USER WHERE USERNAME = ? AND OFFICE_ID = ?",
				existingUser(connection, username), H2Query.office(connection, officeId)).query(connection))
		{
			return rs.next() ? "LOCKED" : "UNLOCKED";
		}
	}

	/** The group id as the office stores it. */
	private static String group(Connection connection, String office, String group) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT USER_GROUP_ID FROM SEC_GROUP WHERE OFFICE_ID = ?", office)
				.eq("USER_GROUP_ID", group).query(connection))
		{
			if (!rs.next())
			{
				throw H2Support.error(H2Support.NOT_FOUND, "No privilege group " + group + " in office " + office);
			}
			return rs.getString(1);
		}
	}

	/** Runs the statement on (user, office, group) of an existing user and group. */
	private static void membership(Connection connection, String sql, String username, String officeId, String group)
			throws SQLException
	{
		String office = H2Query.office(connection, officeId);
		new H2Query(sql, existingUser(connection, username), office, group(connection, office, group))
				.update(connection);
	}

	@Override
	public void addUserToGroup(Connection connection, String username, String officeId, String group)
			throws SQLException
	{
		membership(connection, "MERGE INTO SEC_MEMBER KEY (USERNAME, OFFICE_ID, USER_GROUP_ID) VALUES (?, ?, ?)",
				username, officeId, group);
	}

	@Override
	public void removeUserFromGroup(Connection connection, String username, String officeId, String group)
			throws SQLException
	{
		membership(connection, "DELETE FROM SEC_MEMBER WHERE USERNAME = ? AND OFFICE_ID = ? AND USER_GROUP_ID = ?",
				username, officeId, group);
	}

	@Override
	public void storePrivilegeGroups(Connection connection, String username, List<String> groupNames,
			List<String> groupOfficeIds, List<Boolean> assigned) throws SQLException
	{
		for (int i = 0; i < groupNames.size(); i++)
		{
			if (assigned.get(i))
			{
				addUserToGroup(connection, username, groupOfficeIds.get(i), groupNames.get(i));
			}
			else
			{
				removeUserFromGroup(connection, username, groupOfficeIds.get(i), groupNames.get(i));
			}
		}
	}

	private static String dbOffice(Connection connection, String column) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT " + column + " FROM OFFICE WHERE IS_DB_HOST").query(connection))
		{
			rs.next();
			return rs.getString(1);
		}
	}

	@Override
	public String getDbOfficeId(Connection connection) throws SQLException
	{
		return dbOffice(connection, "OFFICE_ID");
	}

	@Override
	public String getDbOfficeName(Connection connection) throws SQLException
	{
		return dbOffice(connection, "LONG_NAME");
	}

	@Override
	public String getCwmsPermissions(Connection connection, String officeId) throws SQLException
	{
		return String.join("|", getCwmsPermissions(connection, officeId, false));
	}

	@Override
	public List<String> getCwmsPermissions(Connection connection, String officeId, boolean includeAll)
			throws SQLException
	{
		return strings(connection, new H2Query("SELECT DISTINCT USER_GROUP_ID FROM SEC_MEMBER WHERE USERNAME = ? AND"
				+ " (OFFICE_ID = ? OR (? AND OFFICE_ID = ?)) ORDER BY USER_GROUP_ID", user(connection),
				H2Query.office(connection, officeId), includeAll, ALL_OFFICES));
	}

	private static List<String> strings(Connection connection, H2Query query) throws SQLException
	{
		List<String> retval = new ArrayList<>();
		try (ResultSet rs = query.query(connection))
		{
			while (rs.next())
			{
				retval.add(rs.getString(1));
			}
		}
		return retval;
	}

	@Override
	public List<String> getDBUsers(Connection connection, String officeId) throws SQLException
	{
		return strings(connection, new H2Query("SELECT USERNAME FROM USER_OFFICE WHERE 1 = 1").eq("OFFICE_ID", officeId)
				.append(" ORDER BY USERNAME"));
	}

	@Override
	public void updateUserData(Connection connection, String userid, String fullname, String org, String office,
			String phone, String email) throws SQLException
	{
		new H2Query("MERGE INTO SEC_USER_INFO KEY (USERNAME) VALUES (?, ?, ?, ?, ?, ?)",
				existingUser(connection, userid), fullname, org, office, phone, email).update(connection);
	}

	@Override
	public void setSessionOfficeId(Connection connection, String officeId) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT 1 FROM OFFICE WHERE OFFICE_ID = UPPER(?)", officeId).query(connection))
		{
			if (!rs.next())
			{
				throw H2Support.error(H2Support.NOT_FOUND, "No office " + officeId);
			}
		}
		new H2Query("SET @SESSION_OFFICE_ID = UPPER(?)", officeId).update(connection);
	}

	private static ZonedDateTime zoned(ResultSet rs, int column) throws SQLException
	{
		OffsetDateTime time = rs.getObject(column, OffsetDateTime.class);
		return time == null ? null : time.toZonedDateTime();
	}

	/** The new session's id, with the login and logout times of the user's previous login to the application. */
	@Override
	public UserCredentials setApplicationLogin(Connection connection, Long edipi, String applicationName,
			String hostName, String loginServerUrl, String officeId) throws SQLException
	{
		String user = user(connection);
		ZonedDateTime lastLogin = null;
		ZonedDateTime lastLogout = null;
		try (ResultSet rs = new H2Query("SELECT LOGIN_TIME, LOGOUT_TIME FROM SEC_APP_LOGIN WHERE USERNAME = ?", user)
				.eq("APPLICATION_NAME", applicationName).append(" ORDER BY LOGIN_TIME DESC FETCH FIRST 1 ROWS ONLY")
				.query(connection))
		{
			if (rs.next())
			{
				lastLogin = zoned(rs, 1);
				lastLogout = zoned(rs, 2);
			}
		}
		String uuid = UUID.randomUUID().toString();
		new H2Query("INSERT INTO SEC_APP_LOGIN (UUID, USERNAME, EDIPI, APPLICATION_NAME, HOST_NAME, LOGIN_SERVER_URL,"
				+ " OFFICE_ID, LOGIN_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", uuid, user, edipi,
				applicationName, hostName, loginServerUrl, H2Query.office(connection, officeId)).update(connection);
		return new UserCredentials(uuid, lastLogin, lastLogout);
	}

	/** The session's id with its own login and (now set) logout time. */
	@Override
	public UserCredentials setApplicationLogout(Connection connection, String uuid) throws SQLException
	{
		if (new H2Query("UPDATE SEC_APP_LOGIN SET LOGOUT_TIME = CURRENT_TIMESTAMP WHERE UUID = ?", uuid)
				.update(connection) == 0)
		{
			throw H2Support.error(H2Support.NO_DATA, "No login session " + uuid);
		}
		try (ResultSet rs = new H2Query("SELECT LOGIN_TIME, LOGOUT_TIME FROM SEC_APP_LOGIN WHERE UUID = ?", uuid)
				.query(connection))
		{
			rs.next();
			return new UserCredentials(uuid, zoned(rs, 1), zoned(rs, 2));
		}
	}

	@Override
	public void setApplicationSession(Connection connection, String uuid, String sessionKey) throws SQLException
	{
		if (new H2Query("UPDATE SEC_APP_LOGIN SET SESSION_KEY = ? WHERE UUID = ?", sessionKey, uuid)
				.update(connection) == 0)
		{
			throw H2Support.error(H2Support.NO_DATA, "No login session " + uuid);
		}
	}

	@Override
	public ZonedDateTime getCurrentTime(Connection connection) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT CURRENT_TIMESTAMP FROM DUAL").query(connection))
		{
			rs.next();
			return zoned(rs, 1);
		}
	}
}
