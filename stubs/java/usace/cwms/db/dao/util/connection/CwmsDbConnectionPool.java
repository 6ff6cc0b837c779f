// Stand-in for the maker's usace.cwms.db.dao.util.connection.CwmsDbConnectionPool. The Oracle
// database is replaced by embedded H2: any login URL maps, case-insensitively, to an in-memory H2
// database in Oracle mode named after the URL's last element (SID or service), kept open while the
// process lives. The first connection to a name creates it from /cwms-h2-schema.sql, which also
// creates the accounts, so H2 itself checks user and password. Connections are handed out with
// auto-commit off; closing one without COMMIT discards its open work.
package usace.cwms.db.dao.util.connection;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class CwmsDbConnectionPool
{
	/** How a borrowed connection is handed back. */
	public enum OracleTransactionControl { COMMIT, ROLLBACK, NO_COMMIT }

	/** The schema script on the class path that creates a new database. */
	public static final String SCHEMA_SCRIPT = "classpath:/cwms-h2-schema.sql";

	private static final CwmsDbConnectionPool INSTANCE = new CwmsDbConnectionPool();

	/** Owner password of the databases this process created; nobody else learns it. */
	private final String _ownerPassword = UUID.randomUUID().toString() + new SecureRandom().nextLong();
	private final Set<String> _created = new HashSet<>();

	private CwmsDbConnectionPool()
	{
	}

	public static CwmsDbConnectionPool getInstance()
	{
		return INSTANCE;
	}

	/** The H2 URL that a login URL maps to: "jdbc:oracle:thin:@h:1521:CWMS" gives database CWMS. */
	static String h2Url(String loginUrl) throws SQLException
	{
		if (loginUrl == null)
		{
			throw new SQLException("No database URL");
		}
		String url = loginUrl.split(";", 2)[0];
		String name = "";
		for (String part : url.split("[:/@]"))
		{
			if (!part.isBlank())
			{
				name = part.trim();
			}
		}
		if (!name.matches("[A-Za-z0-9_]+"))
		{
			throw new SQLException("No database name in URL " + loginUrl);
		}
		return "jdbc:h2:mem:" + name.toUpperCase(Locale.ROOT) + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
	}

	public Connection getConnection(ConnectionLoginInfo loginInfo) throws SQLException
	{
		return getConnection(loginInfo, null);
	}

	/** Opens a connection as the login's user; the client id is only a label of the caller. */
	public Connection getConnection(ConnectionLoginInfo loginInfo, String clientId) throws SQLException
	{
		String url = h2Url(loginInfo.getUrl());
		createDatabase(url);
		Connection connection = DriverManager.getConnection(url, loginInfo.getUser(), loginInfo.getPassword());
		connection.setAutoCommit(false);
		return connection;
	}

	private synchronized void createDatabase(String url) throws SQLException
	{
		if (_created.contains(url))
		{
			return;
		}
		try (Connection owner = DriverManager.getConnection(url, "CWMS_H2_OWNER", _ownerPassword);
			 Statement statement = owner.createStatement())
		{
			statement.execute("RUNSCRIPT FROM '" + SCHEMA_SCRIPT + "'");
		}
		_created.add(url);
	}

	/** Returns a connection without committing its open work. */
	public static void close(Connection connection) throws SQLException
	{
		close(connection, OracleTransactionControl.NO_COMMIT, null);
	}

	/** Commits, rolls back (to the savepoint when one is given) or neither, then closes. */
	public static void close(Connection connection, OracleTransactionControl transactionControl, Savepoint savePoint)
			throws SQLException
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			if (transactionControl == OracleTransactionControl.COMMIT)
			{
				connection.commit();
			}
			else if (transactionControl == OracleTransactionControl.ROLLBACK)
			{
				if (savePoint != null)
				{
					connection.rollback(savePoint);
				}
				else
				{
					connection.rollback();
				}
			}
		}
		finally
		{
			connection.close();
		}
	}

	/** The schema version the database reports (table CWMS_DB_VERSION of the schema script). */
	public String getSchemaVersion(Connection connection) throws SQLException
	{
		try (Statement statement = connection.createStatement();
			 ResultSet rs = statement.executeQuery("SELECT VERSION FROM CWMS_DB_VERSION"))
		{
			if (!rs.next())
			{
				throw new SQLException("No schema version", "02000", 1403);
			}
			return rs.getString(1);
		}
	}

	/** Connections are opened per borrow, so there is no data source left to close. */
	public void closeDataSource(ConnectionLoginInfo loginInfo) throws SQLException
	{
		// nothing is held open between borrows
	}
}
