/*
 * Checks how OracleDatabaseClient gets service-account credentials from the login server, which is
 * configured through the service-account system property and the "hec.loginserver.duration"
 * property. The client replaces a stale password before it borrows a pooled connection, and it
 * counts how often the credentials have expired. The static revalidation gives an expiry time,
 * which is the current time when no login server is configured. Both properties are cleared after
 * each test.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.db.DbConnectionException;
import hec.serversuite.ServerSuiteUtil;

import java.sql.Connection;
import java.time.ZonedDateTime;

import org.junit.After;
import org.junit.Test;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

/** Service account credentials of user CWMS9999 come from the login server and are refreshed. */
public class OracleDatabaseClientTest
{
	@After
	public void clearLoginServer()
	{
		// Without this, the credentials would stay configured for tests that expect no login
		// server.
		System.clearProperty(ServerSuiteUtil.SERVICE_ACCOUNT_PROPERTY);
		System.clearProperty("hec.loginserver.duration");
	}

	@Test
	public void serviceAccountGetsItsCredentialsFromTheLoginServer() throws Exception
	{
		// The property value has the form user/password, here for CWMS9999.
		System.setProperty(ServerSuiteUtil.SERVICE_ACCOUNT_PROPERTY, "CWMS9999/service-9999");
		// shorter than the minute the client subtracts, so every borrow refreshes
		System.setProperty("hec.loginserver.duration", "PT30S");
		String url = OracleDirectDataAccessFactoryTest.newUrl();
		OracleDatabaseClient client = new OracleDatabaseClient();
		// The login info starts with a lower-case user name and the stale password "stale".
		client.setConnectionLoginInfo(new ConnectionLoginInfoImpl(url, "cwms9999", "stale", "SWT"));

		Connection connection = client.getPooledConnection();
		// The connection opens as CWMS9999, so the borrow used the login server's password instead
		// of "stale".
		assertEquals("CWMS9999", connection.getMetaData().getUserName());
		CwmsDbConnectionPool.close(connection);
		ConnectionLoginInfo refreshed = client.getConnectionLoginInfo();
		assertEquals("service-9999", refreshed.getPassword());
		// No expiry has been counted yet after the first borrow.
		assertEquals(Long.valueOf(0), client.getServiceUserExpirationCount(new ConnectionLoginInfoImpl(refreshed)));

		CwmsDbConnectionPool.close(client.getPooledConnection());
		// The second borrow finds the credentials already expired and refreshes them, which raises
		// the count to 1.
		assertEquals(Long.valueOf(1), client.getServiceUserExpirationCount(new ConnectionLoginInfoImpl(refreshed)));
		client.close();
	}

	@Test
	public void expiryFollowsTheServerDurationAndNoServerMeansNow() throws Exception
	{
		ConnectionLoginInfo loginInfo = new ConnectionLoginInfoImpl("url", "CWMS9999", "stale", null);
		ZonedDateTime before = ZonedDateTime.now();
		// With no login server configured, the expiry is no later than now and the password is
		// left as it was.
		assertFalse(OracleDatabaseClient.revalidateLoginCredentials(loginInfo).isAfter(ZonedDateTime.now()));
		assertEquals("stale", loginInfo.getPassword());

		System.setProperty(ServerSuiteUtil.SERVICE_ACCOUNT_PROPERTY, "CWMS9999/service-9999");
		// With the login server configured, the password is replaced in the login info that is
		// passed in.
		ZonedDateTime expiry = OracleDatabaseClient.revalidateLoginCredentials(loginInfo);
		assertEquals("service-9999", loginInfo.getPassword());
		// one hour less the minute of margin
		assertTrue(expiry.isAfter(before.plusMinutes(58)) && expiry.isBefore(before.plusMinutes(60)));
	}

	@Test
	public void staleServiceAccountWithoutLoginServerIsRefusedByTheDatabase() throws Exception
	{
		OracleDatabaseClient client = new OracleDatabaseClient();
		client.setConnectionLoginInfo(
				new ConnectionLoginInfoImpl(OracleDirectDataAccessFactoryTest.newUrl(), "CWMS9999", "stale", null));
		try
		{
			client.getPooledConnection();
			fail("a stale password must be refused");
		}
		catch (DbConnectionException e)
		{
			// The refusal leaves the client logged off.
			assertFalse(client.isLoggedOn());
		}
	}
}
