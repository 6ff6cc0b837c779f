/*
 * Exercises the factory that reaches its database through a DBI server over RMI, using
 * LocalDbiServer instances on free loopback ports. Helpers register a factory through the
 * "db-oracle-dbi" plug-in name with only a password in its login info. The tests then cover URL
 * cleaning and lookup, connecting, closing, forced login through login servers, the observer
 * callback, and refusals. Every server started and every factory registered is recorded so that
 * the @After method can stop the servers and remove the factories from ConnectionFactory.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static wcds.dbi.oracle.OracleDirectDataAccessFactoryTest.DEMO_PASSWORD;
import static wcds.dbi.oracle.OracleDirectDataAccessFactoryTest.newUrl;

import hec.db.ConnectionFactory;
import hec.db.DbConnection;
import hec.db.DbConnectionException;
import hec.msgsystem.ObservableActionCallbackImpl;
import hec.serversuite.LocalDbiServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;

/** The factory that goes through the DBI server over RMI, against the DBI server stand-in on free loopback ports. */
public class OracleDataAccessFactoryImplTest
{
	/**
	 * Filled by startServer and factory. stopServers empties nothing but works through both lists
	 * after each test.
	 */
	private final List<LocalDbiServer> _servers = new ArrayList<>();
	private final List<OracleDataAccessFactoryImpl> _factories = new ArrayList<>();

	@After
	public void stopServers() throws Exception
	{
		for (LocalDbiServer server : _servers)
		{
			server.stop();
		}
		for (OracleDataAccessFactoryImpl factory : _factories)
		{
			// Without this, the next test could get this factory back from ConnectionFactory for
			// an equal DbConnection.
			ConnectionFactory.removeInstance(factory.getDbConnection());
		}
	}

	private static int freePort() throws IOException
	{
		// Port 0 lets the OS pick a free loopback port, and the socket closes at once. The port is
		// then free with nothing listening, which the tests use both for servers and for
		// unreachable addresses.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress()))
		{
			return socket.getLocalPort();
		}
	}

	/** The form the factory rewrites "localhost:port" to. */
	private static String cleaned(int port) throws IOException
	{
		return InetAddress.getByName("localhost").getHostAddress() + ":" + port + "/DbiHandler";
	}

	private int startServer(String... loginServerUrls) throws Exception
	{
		int port = freePort();
		// Each server gets a fresh database, office SWT, and the login-server URLs it gives
		// clients on a forced login.
		LocalDbiServer server = new LocalDbiServer(newUrl(), "SWT", Arrays.asList(loginServerUrls));
		server.start(port);
		_servers.add(server);
		return port;
	}

	/** The factory the host gets for its plug-in name, for user cwms_demo at the URL, with the password given. */
	private OracleDataAccessFactoryImpl factory(DbConnection dbConnection, String url, String password) throws Exception
	{
		dbConnection.setDatabaseUrl(url);
		dbConnection.setUserName("cwms_demo");
		OracleDataAccessFactoryImpl factory = (OracleDataAccessFactoryImpl) ConnectionFactory.newInstance(dbConnection);
		// Only the password is set in the login info. URL, user and office are left null here.
		factory.getDatabaseClient().setConnectionLoginInfo(new ConnectionLoginInfoImpl(null, null, password, null));
		_factories.add(factory);
		return factory;
	}

	private OracleDataAccessFactoryImpl factory(String url, String password) throws Exception
	{
		return factory(new DbConnection("db-oracle-dbi"), url, password);
	}

	@Test
	public void loaderRegistersOneFactoryUnderTheCleanedUrl() throws Exception
	{
		int port = freePort();
		// Nothing listens on the port. This test only looks at how the URL is stored and never
		// connects.
		OracleDataAccessFactoryImpl factory = factory("localhost:" + port, DEMO_PASSWORD);
		DbConnection dbConnection = factory.getDbConnection();
		assertEquals(cleaned(port), dbConnection.getDatabaseUrl());
		assertEquals(cleaned(port), factory.getDbi().getDbiUrl());
		// Loading again through main with the same DbConnection keeps the registered instance
		// instead of creating a new one.
		OracleDataAccessFactoryImpl.main(new Object[] { dbConnection });
		assertSame(factory, ConnectionFactory.getInstance(dbConnection));
		OracleDataAccessFactoryImpl.cleanup(dbConnection);
		assertEquals(cleaned(port), dbConnection.getDatabaseUrl());

		// no URL in the connection: the settings, from the product's properties file
		File file = File.createTempFile("wcds", ".properties");
		// The file's entry points one port past the test's port, and the system property points
		// two ports past it. This lets the assertions tell which source won.
		Files.writeString(file.toPath(), "cwms.wcds.dbi.server=localhost:" + (port + 1) + "\n");
		System.setProperty("wcds.properties", file.getPath());
		System.setProperty("wcds.dbi.server", "rmi://localhost:" + (port + 2) + "/DbiHandler");
		try
		{
			assertEquals(cleaned(port + 2), factory(null, null).getDbConnection().getDatabaseUrl());
			System.clearProperty("wcds.dbi.server");
			// Once the system property is cleared, the file's entry is used, which gives port+1.
			assertEquals(cleaned(port + 1), factory(null, null).getDbConnection().getDatabaseUrl());
		}
		finally
		{
			System.clearProperty("wcds.dbi.server");
			System.clearProperty("cwms.wcds.dbi.server");
			System.clearProperty("wcds.properties");
			file.delete();
		}
		try
		{
			// With neither the property nor the file left, connect fails with the malformed-URL
			// message.
			factory(null, DEMO_PASSWORD).connect();
			fail("no URL anywhere");
		}
		catch (DbConnectionException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error: DBI URL is malformed"));
		}
	}

	@Test
	public void connectsAndHandsOutConnectionsOfTheServersDatabase() throws Exception
	{
		int port = startServer();
		OracleDataAccessFactoryImpl factory = factory("localhost:" + port, DEMO_PASSWORD);
		factory.connect();
		DbConnection dbConnection = factory.getDbConnection();
		// The user name is written back upper-case, although "cwms_demo" was set.
		assertEquals("CWMS_DEMO", dbConnection.getUserName());
		assertEquals(cleaned(port), dbConnection.getDatabaseUrl());
		assertSame(factory, ConnectionFactory.getInstance(dbConnection));
		assertFalse(factory.getDbi().getFailedLogin());

		Connection shared = factory.getSharedConnection();
		assertSame(shared, factory.getSharedConnection());
		ConnectionLoginInfo loginInfo = factory.getDatabaseClient().getConnectionLoginInfo();
		assertEquals("SWT", loginInfo.getUserOfficeId());
		// The database name is the last colon-separated part of the server's login URL,
		// upper-cased. For example, "...:1521:Tab12" becomes "TAB12".
		String database = loginInfo.getUrl().substring(loginInfo.getUrl().lastIndexOf(':') + 1).toUpperCase();
		Connection pooled = factory.getPooledConnection("test");
		assertNotSame(shared, pooled);
		for (Connection connection : new Connection[] { shared, pooled })
		{
			assertEquals("CWMS_DEMO", connection.getMetaData().getUserName());
			// Both the shared connection and the pooled one reach the server's database as the
			// demo user.
			assertTrue(connection.getMetaData().getURL(), connection.getMetaData().getURL().endsWith(":" + database));
		}
		factory.closeConnection(pooled, false);
		assertTrue(pooled.isClosed());
		factory.close();
	}

	@Test
	public void sessionGivesProfileAndPermissionsUntilClosed() throws Exception
	{
		int port = startServer();
		OracleDataAccessFactoryImpl factory = factory("localhost:" + port, DEMO_PASSWORD);
		assertFalse(factory.isConnected());
		factory.connect();
		assertTrue(factory.isConnected());
		assertNotNull(factory.getUserProfile());
		// The demo user has exactly one permission.
		assertEquals(1, factory.getPermissions().length);
		Connection shared = factory.getSharedConnection();
		factory.close();
		assertFalse(factory.isConnected());
		assertTrue(shared.isClosed());
		assertNull(factory.getUserProfile());
		try
		{
			// After close, the factory refuses to hand out a connection, and its message names the
			// cleaned DBI URL.
			factory.getPooledConnection();
			fail("a closed session must hand out no connection");
		}
		catch (DbConnectionException e)
		{
			assertTrue(e.getMessage().contains(cleaned(port)));
		}
	}

	/** The DBI client security class of the tests: it gives the demo password when it is to show the login. */
	public static class DemoLogin implements ConnectionLoginInfoSecurity
	{
		/**
		 * Set by the factory through setConnectionLoginInfo, then changed in place by
		 * generateValidConnectionLoginInfo.
		 */
		private ConnectionLoginInfo _loginInfo;
		private boolean _show;

		@Override
		public void setConnectionLoginInfo(ConnectionLoginInfo loginInfo)
		{
			_loginInfo = loginInfo;
		}

		@Override
		public void generateValidConnectionLoginInfo()
		{
			// The password is replaced only when the login is to be shown. Otherwise the login
			// info keeps whatever password it had.
			if (_show)
			{
				_loginInfo.setPassword(DEMO_PASSWORD);
			}
		}

		@Override
		public void setShowSecurityLogin(boolean showSecurityLogin)
		{
			_show = showSecurityLogin;
		}

		/**
		 * Single-server mode makes no difference to this class.
		 */
		@Override
		public void setSingleServerMode(boolean singleServerMode)
		{
		}
	}

	@Test
	public void forcedLoginAsksAgainAndGoesToTheFirstLoginServerReached() throws Exception
	{
		// The first login server in the list has nothing listening. The second is a real server,
		// and the factory connects first to a third server with the password "wrong".
		int loginPort = startServer();
		String unreachable = "localhost:" + freePort() + "/DbiHandler";
		int port = startServer(unreachable, cleaned(loginPort));
		DbConnection dbConnection = new DbConnection("db-oracle-dbi");
		dbConnection.setSecurityClassName(DemoLogin.class.getName());
		// Always showing the login makes DemoLogin put the demo password in place of "wrong".
		dbConnection.setAlwaysShowSecurityLogin(true);
		OracleDataAccessFactoryImpl factory = factory(dbConnection, "localhost:" + port, "wrong");

		factory.connect();
		assertTrue(factory.isConnected());
		// After the forced login, the stored URL is the login server that answered, not the server
		// that was first contacted.
		assertEquals(cleaned(loginPort), dbConnection.getDatabaseUrl());
		assertEquals("CWMS_DEMO", dbConnection.getUserName());
		assertSame(factory, ConnectionFactory.getInstance(dbConnection));
		factory.close();
	}

	@Test
	public void updateWakesAThreadWaitingOnTheCallback() throws Exception
	{
		// No server is needed, because update is called directly and never connects.
		OracleDataAccessFactoryImpl factory = factory("localhost:" + freePort(), null);
		ObservableActionCallbackImpl callback = new ObservableActionCallbackImpl();
		CountDownLatch waiting = new CountDownLatch(1);
		Thread waiter = new Thread(() -> {
			// The waiter holds the callback's monitor from the countdown until wait() releases it.
			synchronized (callback)
			{
				waiting.countDown();
				try
				{
					callback.wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
		});
		waiter.start();
		waiting.await();
		// This block can only be entered after wait() has released the monitor, so the waiter is
		// sure to be waiting before update runs.
		synchronized (callback)
		{
			// the waiter has released the monitor: it waits
		}
		// An unrelated Observable does not wake the waiter, so it is still alive after 200 ms.
		factory.update(new Observable(), null);
		waiter.join(200);
		assertTrue(waiter.isAlive());
		// When the callback itself is the Observable, update wakes the thread waiting on it.
		factory.update(callback, null);
		waiter.join(10000);
		assertFalse(waiter.isAlive());
	}

	@Test
	public void refusesAMissingServerOrAWrongPassword() throws Exception
	{
		int port = freePort();
		OracleDataAccessFactoryImpl factory = factory("localhost:" + port, DEMO_PASSWORD);
		try
		{
			// Nothing listens on the port, so the RMI registry cannot be reached.
			factory.connect();
			fail("no registry at the URL");
		}
		catch (DbConnectionException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error: DBI registry, " + cleaned(port) + " is not available"));
		}

		// A registry now answers on the port but has nothing bound, which gives the second
		// message.
		Registry registry = LocalDbiServer.createRegistry(port);
		try
		{
			factory.connect();
			fail("nothing bound at the URL");
		}
		catch (DbConnectionException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error: The specified DBI, " + cleaned(port) + ", is not available"));
		}
		finally
		{
			// Unexporting frees the port and the registry's RMI thread.
			UnicastRemoteObject.unexportObject(registry, true);
		}

		factory = factory("localhost:" + startServer(), "wrong");
		try
		{
			factory.connect();
			fail("a wrong password must be refused");
		}
		catch (DbConnectionException e)
		{
			// A refused password is recorded on the DBI client as a failed login, and the factory
			// stays disconnected.
			assertTrue(factory.getDbi().getFailedLogin());
		}
		assertFalse(factory.isConnected());
	}
}
