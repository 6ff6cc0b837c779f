package wcds.dbi.oracle;

import com.google.common.flogger.FluentLogger;
import com.google.common.flogger.StackSize;

import hec.db.ConnectionFactory;
import hec.db.DataAccessFactory;
import hec.db.DataAccessFactoryLoader;
import hec.db.DbConnection;
import hec.db.DbConnectionException;
import hec.db.DbException;
import hec.db.InvalidDbConnectionException;
import hec.security.ApplicationPermissionCollection;
import hec.security.UserProfile;

import java.sql.Connection;
import java.sql.SQLException;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.IDatabaseClient;

/**
 * Data access factory that reaches Oracle directly through an OracleDatabaseClient built from the
 * DbConnection settings.
 */
public class OracleDirectDataAccessFactoryImpl extends AbstractOracleDataAccessFactory
{
	/** <code>Logger</code> instance. */
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

	/** The datasource liaison for managing a pool of connections which can be obtained. */
	private OracleDatabaseClient _databaseClient;

	/**
	 * Loader which creates and registers the data access factory for a connection.
	 */
	public static class OracleDataAccessFactoryImplBuilder
		implements DataAccessFactoryLoader
	{

		/** {@inheritDoc} */
		public void loadFactory( final DbConnection dbConnection )
		{
			// Delegates to main, so an already registered factory for the connection is kept.
			OracleDirectDataAccessFactoryImpl.main( new Object[]{ dbConnection } );
	    }

	}


	/** Creates a new <code>OracleDataAccessFactoryImpl</code> instance.
	 * @param dbConnection The database connection object which contains the connection parameters.
	 */
	public OracleDirectDataAccessFactoryImpl( final DbConnection dbConnection )
	{
		super( dbConnection );
		// The URL is cleaned up before any login info is built. The jdbcUrl read below therefore
		// has the cleaned-up form.
		cleanup( dbConnection );
		_databaseClient = new OracleDatabaseClient( );
		final String securityClassName = _dbConnection.getSecurityClassName( );
		if ( securityClassName != null )
		{
			_databaseClient.setDbiClientSecurityClassName( securityClassName );
		}
		final boolean showSecurityLogin = _dbConnection.getShowSecurityLogin( );
		_databaseClient.setShowSecurityLogin(showSecurityLogin);
		final boolean alwaysShowSecurityLogin = _dbConnection.getAlwaysShowSecurityLogin( );
		_databaseClient.setAlwaysShowSecurityLogin( alwaysShowSecurityLogin );
		final String jdbcUrl = dbConnection.getDatabaseUrl( );
		final String username = _dbConnection.getUserName();
		final ConnectionLoginInfoImpl connectionLoginInfo =
				new ConnectionLoginInfoImpl( jdbcUrl, username, null, dbConnection.getSessionOfficeId( ) );
		_databaseClient.setConnectionLoginInfo( connectionLoginInfo );

		_databaseClient.setSingleServerMode( dbConnection.isSingleServerMode() );
	}

	/** Called from a loader to create and register the data access factory.
	 * @param args The input arguments from the loader; the first is the <code>DbConnection</code>.
	 */
	public static void main( Object[] args )
	{
		// Arguments that are null, empty or not a DbConnection are ignored without any error.
		if ( args != null && args.length >= 1 &&  args[0] instanceof DbConnection )
		{
			// Set default Oracle connection caching properties unless already defined
			if ( System.getProperty( "oracle.caching.maxlimit" ) == null )
			{
			    System.setProperty( "oracle.caching.maxlimit", "10" );
			}
			if ( System.getProperty( "oracle.caching.connection.wait.timeout" ) == null )
			{
				System.setProperty( "oracle.caching.connection.wait.timeout", "600" );
			}

			final DbConnection dbConnection = ( DbConnection )args[ 0 ];
			// The URL is cleaned up before the lookup, so lookup and registration see the same
			// URL as the constructor produces.
			cleanup( dbConnection );
			DataAccessFactory factory = ConnectionFactory.getInstance( dbConnection );
			// Leave an already registered factory for this connection untouched
			if ( factory != null )
			{
				// The check and the registration below are separate steps.
				return;
			}
			LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log( "Initializing Data Access Factory" );
			factory = new OracleDirectDataAccessFactoryImpl( dbConnection );
			ConnectionFactory.setInstance( dbConnection, factory );
		}
	}

	/** Close the data access factory and any underlying connections. */
	public void close( )
	{
		final String msg = "Closing Oracle Database Client";
		LOGGER.atInfo( ).log( msg );

		LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log();
		if ( _databaseClient != null )
		{
			_databaseClient.close( );
		}
	}

	/** Trims the connection URL of the given connection; its case is kept, as the driver and
	 * case-sensitive service names need it.
	 * @param dbConnection
	 */
	private static void cleanup( final DbConnection dbConnection )
	{
		final String jdbcUrl = dbConnection.getDatabaseUrl( );
		if ( jdbcUrl != null )
		{
			final String clean = jdbcUrl.trim( );
			LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log( "Sanitized connection URL %s", clean );
			dbConnection.setDatabaseUrl( clean );
		}
	}

	/* Returns the database client of this data access factory.
	 * @return The database client of this data access factory.
	 */
	@Override
	public IDatabaseClient getDatabaseClient( )
	{
		return _databaseClient;
	}

	/** Returns a shared database connection for use by the application.
	 * @return The shared database connection of the database client.
	 * @throws DbConnectionException If any errors occur obtaining the shared connection.
	 */
	public Connection getSharedConnection() throws DbConnectionException
	{
		LOGGER.atFinest( ).withStackTrace( StackSize.FULL ).log( "Obtaining shared connection" );
		final Connection connection = _databaseClient.getSharedConnection( );
		// This runs after the client has logged in, so a user name or URL resolved during login is
		// written back to the DbConnection.
		updateDbConnection( );
		return connection;
	}

	/**
	 * Updates the local <code>DbConnection</code> instance.
	 */
	private void updateDbConnection( )
	{
		final String user = _databaseClient.getUserName( );
		// A null user leaves the stored user name unchanged.
		if ( user != null )
		{
			// if the user name is null, then do not update
			_dbConnection.setUserName( user );
		}
		final String dbUrl = _databaseClient.getDatabaseUrl( );
		// A null or empty URL leaves the stored URL unchanged.
		if ( dbUrl != null && dbUrl.length( ) > 0 )
		{
			_dbConnection.setDatabaseUrl( dbUrl );
		}
		// update the DataAccessFactory
		try
		{
			ConnectionFactory.updateInstance( _dbConnection, this );
		}
		catch( final InvalidDbConnectionException e )
		{
			// A registry update failure is only logged, and the caller still receives its
			// connection.
			LOGGER.atWarning( ).withCause( e ).log( "Unable to update data access factory" );
		}
	}

	/** Gets a connection from the pool.
	 * @return Returns the connection.
	 * @throws DbConnectionException If a database error occurs.
	 */
	@Override
	public Connection getPooledConnection( )
		throws DbConnectionException
	{
		return getPooledConnection( null );
	}

	/** Gets a connection from the pool for the given client id.
	 * @param clientId optional client id of the user of the connection
	 * @return Returns the connection.
	 * @throws DbConnectionException If a database error occurs.
	 */
	public Connection getPooledConnection( final String clientId )
			throws DbConnectionException
	{
		LOGGER.atFiner( ).log( "Borrowing connection with Client ID: %s", clientId );
		final Connection connection = _databaseClient.getPooledConnection( clientId );
		updateDbConnection( );
		return connection;
	}

	/** Connects to the database by borrowing a pooled connection and returning it.
	 * @throws DbConnectionException if a database access error occurs.
	 */
	public void connect() throws DbConnectionException
    {
	    LOGGER.atFine( ).log( "Connecting to Oracle Database Client" );
		// The connection is borrowed only to prove a login works and is returned at once. If
		// borrowing throws, the exception propagates.
		Connection c = null;
		try
		{
			// borrow a connection from the pool
			c = getPooledConnection( );
		}
		finally
		{
			if ( c != null )
			{
				try
				{
					// return the connection to the pool
					CwmsDbConnectionPool.close( c );
				}
				catch ( final SQLException e )
				{
					// A failure to return the connection is logged and does not fail connect().
					LOGGER.atFine( ).withCause( e ).log( "Error closing database connection" );
				}
			}
		}
    }

	/** Tests whether the database client is logged on.
	 *
	 * @return <code>true</code> if the database client is logged on; otherwise, <code>false</code>
	 */
	public boolean isConnected( )
	{
		try
		{
			return _databaseClient.isLoggedOn( );
		}
		catch ( final DbException e )
		{
			// A failed check is reported as not connected rather than thrown.
			LOGGER.atFine( ).withCause( e ).log( "Error checking is connected." );
			return false;
		}
	}


	/** Returns the permissions of the current user.
	 * @return Always null.
	 */
	public ApplicationPermissionCollection[] getPermissions()
	{
		return null;
	}


	/** Returns the user profile of the current user.
	 * @return Always null.
	 */
	public UserProfile getUserProfile()
	{
		return null;
	}

	/** Sets the connection login info properties.
	 * @param connectionLoginInfo the <code>ConnectionLoginInfo</code> instance.
	 */
    public void setConnectionLoginInfo( final ConnectionLoginInfo connectionLoginInfo )
    {
		// Null is passed through to the client. Only the log line needs a non-null value.
		if( connectionLoginInfo != null )
		{
			LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log( "Updating Oracle Database Client to url: %s", connectionLoginInfo.getUrl() );
		}
		_databaseClient.setConnectionLoginInfo( connectionLoginInfo );
    }

	/** Returns the connection login info properties.
	 * @return the connection login info properties.
	 */
    public ConnectionLoginInfo getConnectionLoginInfo( )
    {
		return _databaseClient.getConnectionLoginInfo( );
    }

}
