/*
 * Tests the direct factory registered under the "db-oracle" plug-in name. It also provides shared
 * helpers for the other tests in this package: demo credentials, newUrl for a fresh database,
 * demoFactory for a factory logged in as the demo user, and StatementLog, which records the
 * statements a connection hands out. The tests cover registration, connecting and writing back the
 * user and URL, refusing bad credentials, and closeConnection's commit, no-commit and
 * rollback-to-savepoint paths. The count and insert helpers borrow their own pooled connections.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.db.ConnectionFactory;
import hec.db.DataAccessFactory;
import hec.db.DbConnection;
import hec.db.DbConnectionException;
import hec.db.UndefinedDbConnectionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;

/** The direct factory on the H2 stand-in, called as the host calls it. */
public class OracleDirectDataAccessFactoryTest
{
	public static final String DEMO_USER = "CWMS_DEMO";
	public static final String DEMO_PASSWORD = "cwms-demo";

	/** A new database name per test, so tests do not see each other's rows. */
	public static String newUrl()
	{
		// The database name is "T" followed by the first 12 hex digits of a random UUID. The DAO
		// test sees such a database with a URL beginning "jdbc:h2:mem:T", so each name gives its
		// own in-memory database.
		return "jdbc:oracle:thin:@localhost:1521:T" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	/** Registers a factory through the plug-in name, as the host does, logged in as the demo account. */
	public static OracleDirectDataAccessFactoryImpl demoFactory(String url) throws Exception
	{
		// The plug-in name is what makes ConnectionFactory build the direct factory.
		DbConnection dbConnection = new DbConnection("db-oracle");
		dbConnection.setDatabaseUrl(url);
		dbConnection.setUserName(DEMO_USER);
		dbConnection.setSessionOfficeId("SWT");
		OracleDirectDataAccessFactoryImpl factory =
				(OracleDirectDataAccessFactoryImpl) ConnectionFactory.newInstance(dbConnection);
		// The factory is given the credentials directly, so connecting needs no security class.
		factory.setConnectionLoginInfo(new ConnectionLoginInfoImpl(url, DEMO_USER, DEMO_PASSWORD, "SWT"));
		return factory;
	}

	/** The statements that the calls on this connection prepare; closing a result set closes its statement. */
	public static final class StatementLog
	{
		/**
		 * Every Statement returned by any call on the proxy is added here, in order.
		 */
		public final List<Statement> statements = new ArrayList<>();
		public final Connection connection;

		public StatementLog(Connection target)
		{
			// Only the Connection interface is proxied, and each call goes to the target.
			connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
					new Class<?>[]{Connection.class}, (proxy, method, args) -> {
						try
						{
							Object result = method.invoke(target, args);
							if (result instanceof Statement)
							{
								statements.add((Statement) result);
							}
							return result;
						}
						catch (InvocationTargetException e)
						{
							// The real cause, for example an SQLException, is rethrown in place of
							// the reflection wrapper.
							throw e.getCause();
						}
					});
		}

		public void assertAllClosed() throws SQLException
		{
			// An empty log fails the check, so it cannot pass without anything having been
			// recorded.
			assertFalse(statements.isEmpty());
			for (Statement statement : statements)
			{
				assertTrue("a result set was left open", statement.isClosed());
			}
		}
	}

	@Test
	public void loaderRegistersOneFactoryPerConnection() throws Exception
	{
		DbConnection dbConnection = new DbConnection("db-oracle");
		String url = newUrl();
		dbConnection.setDatabaseUrl(url);
		DataAccessFactory factory = ConnectionFactory.newInstance(dbConnection);
		assertTrue(factory instanceof OracleDirectDataAccessFactoryImpl);
		// the driver takes the URL as given: its prefix and service name keep their case
		assertEquals(url, dbConnection.getDatabaseUrl());
		// Loading again through the builder keeps the factory already registered for this
		// DbConnection.
		new OracleDirectDataAccessFactoryImpl.OracleDataAccessFactoryImplBuilder().loadFactory(dbConnection);
		assertSame(factory, ConnectionFactory.getInstance(dbConnection));
	}

	@Test
	public void connectsWithTheDemoAccountAndWritesBackUserAndUrl() throws Exception
	{
		String url = newUrl();
		OracleDirectDataAccessFactoryImpl factory = demoFactory(url);
		factory.connect();
		assertTrue(factory.isConnected());
		Connection shared = factory.getSharedConnection();
		// The shared connection is the same object on each call, while a pooled one is a separate
		// connection.
		assertSame(shared, factory.getSharedConnection());
		DbConnection dbConnection = factory.getDbConnection();
		assertEquals(DEMO_USER, dbConnection.getUserName());
		assertEquals(url, dbConnection.getDatabaseUrl());
		assertSame(factory, ConnectionFactory.getInstance(dbConnection));
		Connection pooled = factory.getPooledConnection();
		assertFalse(pooled == shared);
		factory.closeConnection(pooled, false);
		factory.close();
		// Closing the factory closes its shared connection.
		assertTrue(shared.isClosed());
	}

	@Test
	public void refusesWrongOrMissingCredentials() throws Exception
	{
		String url = newUrl();
		OracleDirectDataAccessFactoryImpl factory = demoFactory(url);
		factory.setConnectionLoginInfo(new ConnectionLoginInfoImpl(url, DEMO_USER, "wrong", "SWT"));
		try
		{
			factory.connect();
			fail("a wrong password must be refused");
		}
		catch (DbConnectionException e)
		{
			// The database's refusal arrives as the cause of the DbConnectionException, and the
			// factory stays disconnected.
			assertTrue(e.getCause() instanceof SQLException);
		}
		assertFalse(factory.isConnected());

		DbConnection dbConnection = new DbConnection("db-oracle");
		dbConnection.setDatabaseUrl(newUrl());
		dbConnection.setUserName(DEMO_USER);
		try
		{
			// With neither a password nor a security class, connect fails before any database is
			// contacted.
			ConnectionFactory.newInstance(dbConnection).connect();
			fail("no password and no security class must be refused");
		}
		catch (UndefinedDbConnectionException e)
		{
			assertEquals("Database connection details are not defined.", e.getMessage());
		}
	}

	private static int count(OracleDirectDataAccessFactoryImpl factory) throws Exception
	{
		Connection connection = factory.getPooledConnection();
		try (Statement statement = connection.createStatement();
			 ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM KEPT"))
		{
			rs.next();
			return rs.getInt(1);
		}
		finally
		{
			// The read is handed back without commit, so counting never changes the table.
			factory.closeConnection(connection, false);
		}
	}

	private static Connection insert(OracleDirectDataAccessFactoryImpl factory) throws Exception
	{
		Connection connection = factory.getPooledConnection();
		try (Statement statement = connection.createStatement())
		{
			statement.executeUpdate("INSERT INTO KEPT VALUES (1)");
		}
		return connection;
	}

	@Test
	public void handsConnectionsBackWithCommitRollbackOrNoCommit() throws Exception
	{
		OracleDirectDataAccessFactoryImpl factory = demoFactory(newUrl());
		Connection ddl = factory.getPooledConnection();
		try (Statement statement = ddl.createStatement())
		{
			statement.execute("CREATE TABLE KEPT (ID INT)");
		}
		// The DDL is handed back with commit, so KEPT exists for the later connections.
		factory.closeConnection(ddl, true);

		// Without commit the insert is dropped, so the count is 0. With commit on the next line,
		// it becomes 1.
		factory.closeConnection(insert(factory), false);
		assertEquals(0, count(factory));
		factory.closeConnection(insert(factory), true);
		assertEquals(1, count(factory));

		Connection connection = factory.getPooledConnection();
		// The savepoint is taken before inserting 2, so Rollback to it undoes only that insert and
		// the count stays 1.
		Savepoint savepoint = connection.setSavepoint();
		try (Statement statement = connection.createStatement())
		{
			statement.executeUpdate("INSERT INTO KEPT VALUES (2)");
		}
		factory.closeConnection(connection, DataAccessFactory.TransactionControl.Rollback, savepoint);
		assertEquals(1, count(factory));
		// Commit with a null savepoint keeps the insert, so the count becomes 2.
		factory.closeConnection(insert(factory), DataAccessFactory.TransactionControl.Commit, null);
		assertEquals(2, count(factory));
	}
}
