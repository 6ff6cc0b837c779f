/*
 * Checks the security DAO and the factory against the demo account. The tests cover logins and
 * passwords, time series rights matched by identifier patterns, and write and create rights from
 * group membership. They also cover privilege groups per office, the session office, account
 * management and application login sessions. Each test builds a factory on the URL from newUrl()
 * and takes one pooled connection, which every DAO call receives as an argument because the DAO is
 * fetched without one; release() returns it uncommitted. Rows the DAO cannot write are inserted
 * with plain SQL, and assigned() turns a UserGroupList into "OFFICE/group" strings.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.authorization.UserGroupList;
import hec.data.session.SessionInfo;
import hec.data.tx.DescriptionTx;
import hec.db.DbConnectionException;
import hec.db.DbIoException;
import hec.db.cwms.CwmsSecurityDao;

import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;

import wcds.dbi.oracle.cwms.CwmsSecurityDaoImpl;

/** Accounts, privilege groups, offices, time series rights and application logins through the factory and its DAOs on the H2 stand-in. */
public class SecurityTest
{
	private static final String DEMO = OracleDirectDataAccessFactoryTest.DEMO_USER;

	private String _url;
	private OracleDirectDataAccessFactoryImpl _factory;
	private Connection _connection;
	private CwmsSecurityDao _dao;

	@Before
	public void connect() throws Exception
	{
		_url = OracleDirectDataAccessFactoryTest.newUrl();
		_factory = OracleDirectDataAccessFactoryTest.demoFactory(_url);
		_connection = _factory.getPooledConnection();
		// Fetched without a connection, so each call takes _connection or another one as its first
		// argument.
		_dao = _factory.getDao(CwmsSecurityDao.class);
	}

	@After
	public void release() throws Exception
	{
		_factory.closeConnection(_connection, false);
	}

	/** Assigned groups as "OFFICE/group". */
	private static List<String> assigned(UserGroupList list)
	{
		List<String> names = new ArrayList<>();
		List<String> offices = new ArrayList<>();
		List<Boolean> flags = new ArrayList<>();
		// toLists fills three parallel lists, so one index gives name, office and assigned flag;
		// e.g. (All Users, SWT, true) becomes "SWT/All Users", while unflagged entries are
		// skipped.
		list.toLists(names, offices, flags);
		List<String> retval = new ArrayList<>();
		for (int i = 0; i < names.size(); i++)
		{
			if (flags.get(i))
			{
				retval.add(offices.get(i) + "/" + names.get(i));
			}
		}
		return retval;
	}

	@Test
	public void factoryGivesTheDemoAccountsOfficeIdAndName() throws Exception
	{
		// Both come from the demo account the factory logged in with.
		assertEquals("SWT", _factory.getOfficeId());
		assertEquals("Tulsa District", _factory.getOfficeName());
	}

	@Test
	public void changedPasswordIsTheOneAccepted() throws Exception
	{
		_dao.password(_connection, DEMO, "changed-pw");
		// The new password works for the factory's next connect, while a factory built with the
		// demo defaults is refused.
		_factory.setConnectionLoginInfo(new ConnectionLoginInfoImpl(_url, DEMO, "changed-pw", "SWT"));
		_factory.connect();
		assertTrue(_factory.isConnected());
		_factory.close();
		OracleDirectDataAccessFactoryImpl old = OracleDirectDataAccessFactoryTest.demoFactory(_url);
		try
		{
			old.connect();
			fail("the old password must be refused");
		}
		catch (DbConnectionException expected)
		{
			// A refused connect leaves the factory disconnected.
			assertFalse(old.isConnected());
		}
	}

	@Test
	public void readsAndWritesPrivilegeOnOneTimeSeries() throws Exception
	{
		try (Statement statement = _connection.createStatement())
		{
			// Three identifiers and two pattern grants: KEYS.* read and KEYS.Flow.* read-write;
			// TULSA has none.
			statement.executeUpdate("INSERT INTO TS_ID (TS_CODE, OFFICE_ID, CWMS_TS_ID, LOCATION_ID, PARAMETER_ID) VALUES"
					+ " (1, 'SWT', 'KEYS.Elev.Inst.1Hour.0.raw', 'KEYS', 'Elev'),"
					+ " (2, 'SWT', 'KEYS.Flow.Inst.1Hour.0.raw', 'KEYS', 'Flow'),"
					+ " (3, 'SWT', 'TULSA.Flow.Inst.1Hour.0.raw', 'TULSA', 'Flow')");
			statement.executeUpdate("INSERT INTO SEC_TS_PRIVILEGE VALUES ('CWMS_DEMO', 'SWT', 'KEYS.*', 'read'),"
					+ " ('CWMS_DEMO', 'SWT', 'KEYS.Flow.*', 'read-write')");
		}
		// Given in lower case and still matched by KEYS.*, so matching ignores case; only read is
		// granted.
		DescriptionTx readOnly = new DescriptionTx("SWT", "keys.elev.inst.1hour.0.raw");
		assertTrue(_dao.canReadTimeSeries(_connection, readOnly));
		assertFalse(_dao.canWriteTimeSeries(_connection, readOnly));
		// Matches both patterns, and the read-write grant allows writing.
		DescriptionTx readWrite = new DescriptionTx("SWT", "KEYS.Flow.Inst.1Hour.0.raw");
		assertTrue(_dao.canReadTimeSeries(_connection, readWrite));
		assertTrue(_dao.canWriteTimeSeries(_connection, readWrite));
		DescriptionTx noGrant = new DescriptionTx("SWT", "TULSA.Flow.Inst.1Hour.0.raw");
		assertFalse(_dao.canReadTimeSeries(_connection, noGrant));
		// An identifier without a TS_ID row answers false rather than throwing, and a null
		// description cannot be written.
		DescriptionTx unknown = new DescriptionTx("SWT", "NONE.Flow.Inst.1Hour.0.raw");
		assertFalse(_dao.canReadTimeSeries(_connection, unknown));
		assertFalse(_dao.canWriteTimeSeries(_connection, null));
	}

	@Test
	public void writeAndCreateRightsFollowGroupMembership() throws Exception
	{
		// Neither right at first; lower-case "cwms pd user" grants write, so group names ignore
		// case, while TS ID Creator separately grants create.
		assertFalse(_dao.canWrite(_connection));
		assertFalse(_dao.canCreateTimeSeries(_connection));
		_dao.addUserToGroup(_connection, DEMO, "SWT", "cwms pd user");
		assertTrue(_dao.canWrite(_connection));
		assertFalse(_dao.canCreateTimeSeries(_connection));
		_dao.addUserToGroup(_connection, DEMO, "SWT", "TS ID Creator");
		assertTrue(_dao.canCreateTimeSeries(_connection));
		// Removing the group takes write away but leaves create.
		_dao.removeUserFromGroup(_connection, DEMO, "SWT", "CWMS PD User");
		assertFalse(_dao.canWrite(_connection));
		// The same checks through StatementLog's connection must give the same answers before
		// assertAllClosed() is called on the log.
		OracleDirectDataAccessFactoryTest.StatementLog log = new OracleDirectDataAccessFactoryTest.StatementLog(_connection);
		assertFalse(_dao.canWrite(log.connection));
		assertTrue(_dao.canCreateTimeSeries(log.connection));
		log.assertAllClosed();
	}

	@Test
	public void readsStoresAddsToAndRemovesFromPrivilegeGroups() throws Exception
	{
		// The demo's SWT list holds five groups, of which only All Users is assigned.
		UserGroupList demo = _dao.getUserPrivilegeGroups(_connection, DEMO, "SWT");
		List<String> names = new ArrayList<>();
		demo.toLists(names, new ArrayList<>(), new ArrayList<>());
		assertEquals(5, names.size());
		assertEquals(Arrays.asList("SWT/All Users"), assigned(demo));
		_dao.addUserToGroup(_connection, DEMO, "SWF", "Data Acquisition Mgr");
		// A null office returns the current user's groups of every office, SWF before SWT.
		assertEquals(Arrays.asList("SWF/Data Acquisition Mgr", "SWT/All Users"),
				assigned(_dao.getCurrentUserAssignedPrivilegeGroups(_connection, null)));
		assertEquals(Set.of("SWF", "SWT"), _dao.getOfficeIdSetForAssignedUserPrivilegeGroups(_connection, DEMO, null));

		// CWMS9999 first gets CWMS PD User at SWT; storing the demo's full list then leaves
		// exactly the demo's two assignments, so the store replaces rather than adds.
		_dao.addUserToGroup(_connection, "CWMS9999", "SWT", "CWMS PD User");
		_dao.storePrivilegeGroups(_connection, "CWMS9999", _dao.getUserPrivilegeGroups(_connection, DEMO, null));
		assertEquals(Arrays.asList("SWF/Data Acquisition Mgr", "SWT/All Users"),
				assigned(_dao.getUserPrivilegeGroups(_connection, "cwms9999", null)));
		// Removing the only SWF group drops SWF from the office set.
		_dao.removeUserFromGroup(_connection, "CWMS9999", "SWF", "Data Acquisition Mgr");
		assertEquals(Set.of("SWT"), _dao.getOfficeIdSetForAssignedUserPrivilegeGroups(_connection, "CWMS9999", null));
		OracleDirectDataAccessFactoryTest.StatementLog log = new OracleDirectDataAccessFactoryTest.StatementLog(_connection);
		assertEquals(1, assigned(_dao.getUserPrivilegeGroups(log.connection, DEMO, "SWT")).size());
		log.assertAllClosed();
		try
		{
			// An unknown group is refused, and the demo keeps its single SWT assignment.
			_dao.addUserToGroup(_connection, DEMO, "SWT", "No Such Group");
			fail("an unknown group must be refused");
		}
		catch (DbIoException expected)
		{
			assertEquals(1, assigned(_dao.getUserPrivilegeGroups(_connection, DEMO, "SWT")).size());
		}
	}

	@Test
	public void officesAndTheSessionOffice() throws Exception
	{
		assertEquals("SWT", _dao.getUserOfficeId(_connection));
		String[] id = new String[1];
		String[] name = new String[1];
		// Fills the first element of each one-element array with the id and the name.
		_dao.getUserOfficeData(_connection, id, name);
		assertEquals("SWT", id[0]);
		assertEquals("Tulsa District", name[0]);
		assertEquals("SWT", _dao.getDbOfficeId(_connection));
		assertEquals("Tulsa District", _dao.getDbOfficeName(_connection));
		// Accepted in lower case; the asserts that follow show a null office then means SWF, which
		// is why SWF joins the office set.
		_dao.setSessionOfficeId(_connection, "swf");
		_dao.addUserToGroup(_connection, DEMO, null, "All Users");
		assertEquals("All Users", _dao.getCwmsPermissions(_connection, null));
		assertEquals(Set.of("SWF", "SWT"), _dao.getOfficeIdSetForAssignedUserPrivilegeGroups(_connection, DEMO, null));
		try
		{
			// The unknown office is refused; getUserOfficeId still reports SWT, the account's
			// office, which the session change to SWF did not alter.
			_dao.setSessionOfficeId(_connection, "NOWHERE");
			fail("an unknown office must be refused");
		}
		catch (DbIoException expected)
		{
			assertEquals("SWT", _dao.getUserOfficeId(_connection));
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void createsLocksUnlocksListsAndDeletesUsers() throws Exception
	{
		// The lower-case name is stored in upper case, with the given group at SWF.
		_dao.createUser(_connection, "analyst", Collections.singletonList("CWMS PD User"), "SWF");
		assertEquals(Arrays.asList("ANALYST"), _dao.getDBUsers(_connection, "SWF"));
		assertEquals(Arrays.asList("SWF/CWMS PD User"),
				assigned(_dao.getUserPrivilegeGroups(_connection, "ANALYST", "SWF")));
		assertEquals("UNLOCKED", _dao.getUserState(_connection, "analyst", "SWF"));
		// Lock state is per office: locked at SWF, still unlocked at SWT.
		_dao.lockUser(_connection, "ANALYST", "SWF");
		assertEquals("LOCKED", _dao.getUserState(_connection, "ANALYST", "SWF"));
		assertEquals("UNLOCKED", _dao.getUserState(_connection, "ANALYST", "SWT"));
		_dao.unlockUser(_connection, "ANALYST", "SWF");
		assertEquals("UNLOCKED", _dao.getUserState(_connection, "ANALYST", "SWF"));
		// given a password, the account logs in and has the office it was created in
		_dao.password(_connection, "ANALYST", "analyst-pw");
		// Committed so the new factory's login sees the account and its password.
		_connection.commit();
		OracleDirectDataAccessFactoryImpl analyst = OracleDirectDataAccessFactoryTest.demoFactory(_url);
		// No office in the login info, so the office comes from the account: SWF.
		analyst.setConnectionLoginInfo(new ConnectionLoginInfoImpl(_url, "ANALYST", "analyst-pw", null));
		analyst.connect();
		assertEquals("SWF", analyst.getOfficeId());
		analyst.close();
		// A null office lists users of every office, three here including ANALYST.
		assertEquals(3, _dao.getDBUsers(_connection, null).size());
		_dao.deleteUser(_connection, "ANALYST");
		assertTrue(_dao.getDBUsers(_connection, "SWF").isEmpty());
		try
		{
			_dao.getUserState(_connection, "ANALYST", "SWF");
			fail("a deleted user has no state");
		}
		catch (DbIoException expected)
		{
			// The state of a deleted user fails with a DbIoException that carries a cause.
			assertNotNull(expected.getCause());
		}
	}

	@Test
	public void permissionsOfTheOfficeAndOfAllOffices() throws Exception
	{
		// A group held at office CWMS.
		_dao.addUserToGroup(_connection, DEMO, "CWMS", "CWMS DBA Users");
		// The single-string form gives the SWT group; the list form adds the CWMS-office group
		// only when the flag is true.
		assertEquals("All Users", _dao.getCwmsPermissions(_connection, "SWT"));
		assertEquals(Arrays.asList("All Users"), _dao.getCwmsPermissions(_connection, "SWT", false));
		assertEquals(Arrays.asList("All Users", "CWMS DBA Users"), _dao.getCwmsPermissions(_connection, "SWT", true));
	}

	@Test
	public void applicationLoginSessionLogoutAndDatabaseTime() throws Exception
	{
		CwmsSecurityDaoImpl dao = (CwmsSecurityDaoImpl) _dao;
		ZonedDateTime now = dao.getCurrentDatabaseTime(_connection);
		// Database time must lie within 60 seconds of the local clock.
		assertTrue(Duration.between(now.toInstant(), java.time.Instant.now()).abs().getSeconds() < 60);

		SessionInfo first = dao.setApplicationLogin(_connection, 1234567890L, "CWMS-VUE", "host", "http://login", "SWT");
		// A first login has no previous login time.
		assertNull(first.getLastLoginTime());
		dao.setApplicationSession(_connection, first.getUuid(), "session-key");
		// Reads the key straight from SEC_APP_LOGIN; only the first row is checked, the one login
		// made so far.
		try (Statement statement = _connection.createStatement();
			 java.sql.ResultSet rs = statement.executeQuery("SELECT SESSION_KEY FROM SEC_APP_LOGIN"))
		{
			rs.next();
			assertEquals("session-key", rs.getString(1));
		}
		SessionInfo out = dao.setApplicationLogout(_connection, first.getUuid());
		assertEquals(first.getUuid(), out.getUuid());
		// Logout keeps the uuid and records a logout time no earlier than the login time.
		assertFalse(out.getLastLogoutTime().isBefore(out.getLastLoginTime()));
		// The same arguments with a null office give a new uuid and report the previous session's
		// login and logout times.
		SessionInfo second = dao.setApplicationLogin(_connection, 1234567890L, "CWMS-VUE", "host", "http://login", null);
		assertFalse(second.getUuid().equals(first.getUuid()));
		assertEquals(out.getLastLoginTime(), second.getLastLoginTime());
		assertEquals(out.getLastLogoutTime(), second.getLastLogoutTime());
		try
		{
			// An unknown session uuid is refused with a wrapped cause.
			dao.setApplicationLogout(_connection, "no-such-session");
			fail("an unknown session must be refused");
		}
		catch (DbIoException expected)
		{
			assertNotNull(expected.getCause());
		}
	}
}
