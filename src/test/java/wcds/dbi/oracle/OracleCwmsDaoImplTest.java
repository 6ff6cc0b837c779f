/*
 * Checks two things. First, a DAO built on one pooled connection commits, closes that connection
 * and stops its executor on close. Second, the JDBC type translator found through the default
 * lookup maps type names and JDBCType values.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hec.db.util.JdbcTypeTranslator;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import rma.util.lookup.Lookup;

/** The connection-bound DAO base, and the type translator found through the default lookup. */
public class OracleCwmsDaoImplTest
{
	@Test
	public void daoCommitsAndHandsItsConnectionBackOnClose() throws Exception
	{
		// Each call to newUrl gives its own database, so the NOTE table exists only for this test.
		OracleDirectDataAccessFactoryImpl factory =
				OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		Connection connection = factory.getPooledConnection();
		try (Statement statement = connection.createStatement())
		{
			statement.execute("CREATE TABLE NOTE (ID INT)");
			statement.executeUpdate("INSERT INTO NOTE VALUES (7)");
		}
		// An empty anonymous subclass is enough to get an instance of the connection-bound base.
		OracleCwmsDaoImpl dao = new OracleCwmsDaoImpl(connection) { };
		assertTrue(dao.getUrl().startsWith("jdbc:h2:mem:T"));
		dao.commitConnection();
		// Putting a no-op task on the executor makes sure it is in use, so the assertion after
		// close checks that close shut it down.
		dao.getExecutorService().submit(() -> { });
		dao.close();
		assertTrue(connection.isClosed());
		// This holds if no executor remains or the one that remains is shut down.
		assertFalse(dao.hasExecutorService() && !dao.getExecutorService().isShutdown());

		// The row can only be read on a new connection if commitConnection committed it before
		// close. An uncommitted insert does not survive closeConnection with false, as the direct
		// factory test shows.
		Connection check = factory.getPooledConnection();
		try (Statement statement = check.createStatement(); ResultSet rs = statement.executeQuery("SELECT ID FROM NOTE"))
		{
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
		}
		factory.closeConnection(check, false);
	}

	@Test
	public void translatesJdbcTypeNames()
	{
		JdbcTypeTranslator translator = Lookup.getDefault().lookup(JdbcTypeTranslator.class);
		// The lower-case name "varchar" still gives VARCHAR's vendor type number, so name lookup
		// ignores case.
		assertEquals(Integer.valueOf(JDBCType.VARCHAR.getVendorTypeNumber()), translator.getVendorTypeNumber("varchar"));
		// JDBCType reports "java.sql" as its own vendor, and the translator returns that for a
		// standard type.
		assertEquals("java.sql", translator.getVendor(JDBCType.CLOB));
		assertTrue(translator.isNationalCharacterSet("NVARCHAR"));
		assertFalse(translator.isNationalCharacterSet(JDBCType.VARCHAR));
		// An unknown name is reported as unsupported and gets a null number instead of an
		// exception.
		assertFalse(translator.isSupported("NO_SUCH_TYPE"));
		assertEquals(null, translator.getVendorTypeNumber("NO_SUCH_TYPE"));
	}
}
