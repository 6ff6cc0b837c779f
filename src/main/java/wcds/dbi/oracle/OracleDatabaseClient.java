package wcds.dbi.oracle;

import com.google.common.flogger.FluentLogger;
import com.google.common.flogger.StackSize;

import hec.csinterface.RmiLogin;
import hec.db.DbConnectionException;
import hec.db.DbException;
import hec.db.UndefinedDbConnectionException;
import hec.security.EncryptedPayload;
import hec.security.KeyPairFactory;
import hec.serversuite.ServerSuiteUtil;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.IDatabaseClient;
import wcds.dbi.plugins.loginserver.CACCredentials;

/**
 * Client holding one cached shared connection and the login info used to borrow pooled
 * connections. The connection and login info are transient, so both are null after
 * deserialization. The authentication class, flags and expiration maps are serialized.
 */
public class OracleDatabaseClient implements IDatabaseClient, Serializable{

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -1697960566762192944L;

	/** <code>Logger</code> instance. */
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

	/** Maps login info to the expiration time of its service account credentials. */
	private final Map< ConnectionLoginInfo, ZonedDateTime > _loginInfoExpirationMap = new ConcurrentHashMap <>() ;

	/** Maps login info to the number of times the credentials have expired and been updated. */
	private final Map< ConnectionLoginInfo, Long> _loginInfoExpirationCount = new ConcurrentHashMap <>();

	/** <code>Connection</code> instance. */
	protected transient Connection _connection;

	/** <code>ConnectionLoginInfo</code> instance. */
	private transient ConnectionLoginInfo _connectionLoginInfo;

	/** Authentication class to obtain authentication details. */
	private String _authenticationClass;

	/** Show security login dialog. */
	private boolean _showSecurityLogin;

	/** Run connection pool with single connection/server. */
	private boolean _singleServerMode;

	/** Always show the authentication / security class login dialog. */
	private boolean _alwaysShowSecurityLogin;

	/** Constructor. */
	public OracleDatabaseClient( )
	{
	}

	/** Returns true if connected in single server mode.
	 * @return True if connected in single server mode; otherwise, false. */
	public boolean isSingleServerMode( )
	{
		return _singleServerMode;
	}

	/** Sets the single server mode.
	 * @param singleServerMode True to use single server connections; otherwise, false. */
	public void setSingleServerMode( boolean singleServerMode )
	{
		_singleServerMode = singleServerMode;
	}

	/**
	 * Checks to see if there is a valid database connection.
	 *
	 * <p> If there is an open shared connection the client is logged on. Otherwise, if the
	 * login info is valid, a pooled connection is borrowed to test the login.
	 *
	 * @return <code>true</code> if the shared connection is open or a pooled connection
	 * could be obtained; otherwise, <code>false</code>
	 * @throws DbException if the state of the shared connection cannot be checked.
	 */
	public boolean isLoggedOn( ) throws DbException
	{
		boolean isLoggedOn = false;

		try
		{
			// An open shared connection takes precedence. If a shared connection exists but is
			// closed, the result is false and the pool is not tried. The pool is tested only when
			// no shared connection exists and the login info is valid.
			if ( _connection != null	&& !_connection.isClosed() )
				isLoggedOn=true;
			else if ( _connection == null && _connectionLoginInfo != null && _connectionLoginInfo.isValid() )
			{
				final CwmsDbConnectionPool connPool = CwmsDbConnectionPool.getInstance( );
				isLoggedOn = testConnection( connPool );
			}
		}
		catch ( final SQLException e )
		{
			throw new DbException( e );
		}
		return isLoggedOn;
	}

	/**
	 * Checks to see whether a connection can be obtained. Note: This method
	 * assumes configuration/validation of {@link #_connectionLoginInfo} has
	 * already occurred. Private helper method used by
	 * {@link OracleDatabaseClient#isLoggedOn()}.
	 *
	 * @throws SQLException throws SQL errors from the pool
	 */
	private boolean testConnection( CwmsDbConnectionPool connPool ) throws SQLException
	{
		// A failure to borrow is logged and reported as false rather than thrown.
		boolean success = false;
		Connection connection = null;
		try
		{
			//borrow a pooled connection
			connection = connPool.getConnection( _connectionLoginInfo );
			success = !connection.isClosed( );
		}
		catch ( final SQLException e )
		{
			LOGGER.atFine( ).withCause(e).log( "Logged on check failed due to SQL Error" );
		}
		finally
		{
			// The connection is null when getConnection threw, so there is nothing to return.
			if ( connection != null )
			{
				//return the connection to the pool
				CwmsDbConnectionPool.close( connection );
			}
		}
		return success;
	}


	/**
	 * Gets a connection from the pool
	 *
	 * @return Returns the connection.
	 * @throws DbConnectionException the db connection exception
	 */
	public final Connection getPooledConnection( )
			throws DbConnectionException
	{
		return getPooledConnection( null );
	}


	/**
	 * Gets a connection from the pool for the given client id.
	 *
	 * @param clientId optional client id of the user of the connection
	 * @return Returns the connection.
	 * @throws DbConnectionException the db connection exception
	 */
	public final Connection getPooledConnection( final String clientId )
			throws DbConnectionException
	{
		try
		{
			return getInternalConnection( clientId );
		}
	    catch ( final SQLException e )
	    {
    		throw new DbConnectionException( e );
    	}
	}

	/**
	 * Returns a pooled Connection to the database pool.
	 * @param connection The pooled connection to return.
	 * @param oracleTransactionControl Transaction control behavior for the borrowed connection.
	 * @param savePoint An optional save point which can be used to do a local rollback of a transaction.
	 * @throws DbConnectionException If a database access error occurs or the connection cannot be properly returned.
	 */
	public void closePooledConnection( final Connection connection, final CwmsDbConnectionPool.OracleTransactionControl oracleTransactionControl, Savepoint savePoint )
	throws DbConnectionException
	{
		try
		{
			// The full stack is logged at fine level so the code returning each borrowed
			// connection can be traced.
			LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log( "Returning borrowed connection: %s", oracleTransactionControl );
			CwmsDbConnectionPool.close( connection, oracleTransactionControl, savePoint );
		}
		catch( final SQLException e )
		{
			throw new DbConnectionException( e );
		}
	}

	/** Returns a shared database connection for use by the application.
	 * @param clientId The application or service using the returned connection.
	 * @return A non pooled shared database connection.
	 * @throws DbConnectionException If any errors occur obtaining the shared connection.
	 */
	public final synchronized Connection getSharedConnection( String clientId ) throws DbConnectionException
	{
		// Once created, the shared connection is reused on every call without checking whether it
		// is still open. Only close() resets it, so the next call creates a new one.
		if(_connection != null)
			return _connection;

		try
		{
			LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log("Obtaining shared connection for client");
			// The connection is cached only when getInternalConnection returns. On an exception
			// the field stays null and the next call tries again.
			_connection = getInternalConnection( clientId );
		}
		catch (SQLException e)
		{
			throw new DbConnectionException( e );
		}
		return _connection;
	}

	/** Returns a shared database connection for use by the application.
	 * @return A non pooled shared database connection.
	 * @throws DbConnectionException If any errors occur obtaining the shared connection.
	 */
	@Override
	public final synchronized Connection getSharedConnection( ) throws DbConnectionException
	{
		// The method is synchronized, so concurrent first calls create only one shared connection.
		return getSharedConnection( null );
	}

	/**
	 * Gets a pooled connection after updating the login info.
	 *
	 * @return Returns the connection obtained from {@link CwmsDbConnectionPool}.
	 * @throws SQLException Thrown if errors occur in obtaining the connection.
	 */
	private Connection getInternalConnection( final String clientId )
	throws SQLException, UndefinedDbConnectionException
	{
		// Login info must be validated and refreshed before borrowing, so the pool always receives
		// credentials that passed isValid().
		LOGGER.atFiner( ).withStackTrace( StackSize.FULL ).log("Obtaining interal connection for client");

		// Validates the credentials, using the authentication class if needed,
		// and refreshes expired service account credentials.
		updateConnectionLoginInfo( );

		final CwmsDbConnectionPool connPool = CwmsDbConnectionPool.getInstance( );

       	// The login info is read back after updateConnectionLoginInfo, which may have replaced it.
       	return connPool.getConnection( getConnectionLoginInfo(), clientId );
	}

	/**
	 * Updates the local <code>_connectionLoginInfo</code> instance of <code>ConnectionLoginInfo</code>
	 * with a validated copy, refreshing service account credentials when they have expired.
	 *
	 * @throws UndefinedDbConnectionException if validation of logon details fail or are not specified.
	 */
	private synchronized void updateConnectionLoginInfo( )
	throws UndefinedDbConnectionException
	{
		// Changes are made to a new ConnectionLoginInfoImpl. The field is replaced only at the
		// end, so an exception thrown below leaves the previous login info in place.
		ConnectionLoginInfo connectionLoginInfo =
				getConnectionLoginInfo();
		if (connectionLoginInfo == null)
		{
			// An empty login info which will fail the isValid( ) check below.
			connectionLoginInfo =
				new ConnectionLoginInfoImpl( null, null, null, null );
		}
		else
		{
			connectionLoginInfo =
				new ConnectionLoginInfoImpl( connectionLoginInfo );
		}

		if ( !connectionLoginInfo.isValid() )
		{
			if ( _authenticationClass == null )
			{
				throw new UndefinedDbConnectionException( "Database connection details are not defined." );
			}
			else
			{
				// Let the authentication class fill in the credentials
				updateConnectionLoginInfoForSecurityClass( connectionLoginInfo );
				// If the authentication class failed or left fields unset, this second check
				// throws.
				if ( !connectionLoginInfo.isValid( ) )
				{
					throw new UndefinedDbConnectionException( "Database connection details are not defined." );
				}
			}
		}

		// Check the expiration date of stored service account credentials of this connectionLoginInfo
		ZonedDateTime credentialsExpiration =
				_loginInfoExpirationMap.getOrDefault( connectionLoginInfo, ZonedDateTime.now().minusDays( 1 ) );

		// A refresh happens only when the stored expiry has passed and the user equals "CWMS9999",
		// ignoring case. Other users are never refreshed here.
		if ( credentialsExpiration.isBefore( ZonedDateTime.now() )
					&& "CWMS9999".equalsIgnoreCase( connectionLoginInfo.getUser() ) )
		{
			// The service account credentials have expired, update them

			ZonedDateTime zonedDateTime = revalidateLoginCredentials( connectionLoginInfo );
			// This copy, taken after the refresh, is the key used for the count and expiry maps.
			final ConnectionLoginInfoImpl copy = new ConnectionLoginInfoImpl( connectionLoginInfo );

			// computeIfPresent does nothing for an absent key. The first refresh of a key
			// therefore logs 0 because of the insert in getServiceUserExpirationCount. Each later
			// refresh adds one.
			_loginInfoExpirationCount.computeIfPresent( copy, ( cli, count ) -> count + 1L );
			final Long expirationCount = getServiceUserExpirationCount( copy );
			LOGGER.at( Level.FINE )
					.log( "Service account password has expired and been updated %s times", expirationCount );

			_loginInfoExpirationMap.put( copy, zonedDateTime );
		}
		setConnectionLoginInfo( connectionLoginInfo );
		// Wakes any threads waiting on this client's monitor. The method is synchronized, so the
		// call is legal here.
		notifyAll();
	}

	/**
	 * Obtains new service account credentials from the login server and stores them in the given login info.
	 *
	 * @param connectionLoginInfo The <code>ConnectionLoginInfo</code> to update with the new credentials.
	 * @return The time at which the new credentials expire, or now if no login server is available.
	 *
	 * @throws UndefinedDbConnectionException Thrown if the credentials could not be obtained from the login server.
	 */
	public static ZonedDateTime revalidateLoginCredentials( ConnectionLoginInfo connectionLoginInfo )
	throws UndefinedDbConnectionException
	{
		LOGGER.at( Level.FINER ).log("Updating service account password");

		// When there is no login server this stays at the current time. The entry is then already
		// past on the next call, and the refresh is tried again.
		ZonedDateTime retval = ZonedDateTime.now();
		final RmiLogin loginServer = ServerSuiteUtil.getLoginServer();
		if ( loginServer != null )
		{
			try
			{
				final KeyPair keypair = KeyPairFactory.generateKeyPair();
				final PublicKey publicKey = keypair.getPublic( );

				// get the service credentials
				final EncryptedPayload<String> ep = loginServer.getServiceUserCredentials( publicKey );
				// The payload was encrypted with the public key sent to the server. The matching
				// private key must be set before getPayload() is read.
				ep.setPrivateKey( keypair.getPrivate( ) );
				// A null payload becomes an empty string before parsing by CACCredentials.
				final String credentials = Optional.ofNullable(ep.getPayload()).orElse("");
				final String user = CACCredentials.getServiceCredentialsUser( credentials );
				final String password = CACCredentials.getServiceCredentialsPassword( credentials );
				Duration duration = CACCredentials.getServiceCredentialsDuration( credentials );

				ZonedDateTime serverDate = CACCredentials.getServiceCredentialsServerDate( credentials );
				// A positive value means the server date is behind local time.
				long between = ChronoUnit.MILLIS.between( serverDate, ZonedDateTime.now() );
				connectionLoginInfo.setUser(user);
				connectionLoginInfo.setPassword(password);
				// expire one minute early, corrected for the server clock offset
				long bufferMinutes = 1;
				// The expiry is set one minute early and corrected for the server clock offset.
				// For example, with the server 2 s behind and a duration of 60 min, expiry is now
				// - 2 s - 1 min + 60 min, which is now + 58 min 58 s.
				retval = ZonedDateTime.now().minus( between, ChronoUnit.MILLIS ).minus( bufferMinutes, ChronoUnit.MINUTES )
						.plus( duration );
				LOGGER.at( Level.FINER ).log( "Service account password will expire at %s", retval );
			}
			catch ( NoSuchAlgorithmException | IOException | RuntimeException e )
			{
				// The user of the passed login info is cleared before the exception propagates to
				// the caller.
				connectionLoginInfo.setUser( "" );
				throw new UndefinedDbConnectionException(
						"Unable to update service user credentials through the CWMS Login Server: " + e.getMessage(),
						e );
			}
		}

		return retval;
	}

	/**
	 * <p>Uses the configured authentication class to fill in the <code>ConnectionLoginInfo</code> instance
	 * whose values are to be used to obtain a connection from the connection pool.</p>
	 *
	 * @param connectionLoginInfo The login info to fill in.
	 */
	private void updateConnectionLoginInfoForSecurityClass( ConnectionLoginInfo connectionLoginInfo )
	{
		try
		{
			// newInstance() needs an accessible no-argument constructor.
			final Class<?> authClass = Class.forName( _authenticationClass );
			final Object newInstance = authClass.newInstance( );
			// A class that does not implement ConnectionLoginInfoSecurity is ignored without
			// logging. The login info is then left as it was.
			if ( newInstance instanceof ConnectionLoginInfoSecurity )
			{
				final ConnectionLoginInfoSecurity connectionLoginInfoSecurity = ( ConnectionLoginInfoSecurity ) newInstance;
				connectionLoginInfoSecurity.setConnectionLoginInfo( connectionLoginInfo );
				connectionLoginInfoSecurity.setShowSecurityLogin( _showSecurityLogin );
				connectionLoginInfoSecurity.setSingleServerMode( isSingleServerMode() );
				connectionLoginInfoSecurity.generateValidConnectionLoginInfo( );
			}
		}
		catch ( SecurityException | ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException e )
		{
			// Reflection errors are only logged. The caller's second isValid() check then raises
			// the failure.
			LOGGER.atInfo().withCause( e ).log( "Error using reflection to obtain authentication class for validating connection credentials." );
		}
	}

    /**
     * Sets the authentication class name to obtain authentication details.
     * @param authenticationClass
     */
	public void setAuthenticationClass( final String authenticationClass )
    {
	    _authenticationClass = authenticationClass;
    }


	/**
	 * Returns the authentication class name.
	 *
	 * @return Returns the authentication class name.
	 */
	public String getAuthenticationClass( )
	{
		return _authenticationClass;
	}

	/** Close the database client and any underlying connections. */
	public void close( )
	{
		final String msg = "Closing database client and underlying data sources";
		LOGGER.atInfo( ).log( msg );
		LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log();

		try
		{
			// Close any shared connection
			if ( _connection != null )
			{
				LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log( "Closing shared connection" );
				// The shared connection is closed before the data source, so it is not left open
				// against a closed source.
				CwmsDbConnectionPool.close( _connection );
				_connection = null;
			}

			// Close any pooled data sources
			final ConnectionLoginInfo connectionLoginInfo = getConnectionLoginInfo( );
			if ( connectionLoginInfo != null )
			{
				LOGGER.atFine( ).withStackTrace( StackSize.FULL ).log( "Closing data source for url: %s", connectionLoginInfo.getUrl() );
				final CwmsDbConnectionPool connPool = CwmsDbConnectionPool.getInstance( );
				// Only the data source for the current login info is closed.
				connPool.closeDataSource( connectionLoginInfo );
			}
			// Clearing the maps makes the next login refresh the service credentials. A
			// SQLException in an earlier step skips these clears.
			this._loginInfoExpirationMap.clear( );
			this._loginInfoExpirationCount.clear( );
		}
		catch( SQLException e )
		{
			LOGGER.atWarning( ).withCause( e ).log( "Unable to close database connection." );
		}
	}


	/**
	 * Sets the connection login info.
	 *
	 * @param connectionLoginInfo the <code>ConnectionLoginInfo</code> instance.
	 */
	@Override
    public void setConnectionLoginInfo( final ConnectionLoginInfo connectionLoginInfo )
    {
		_connectionLoginInfo = connectionLoginInfo;
    }

	/**
	 * Gets the connection login info.
	 *
	 * @return the <code>ConnectionLoginInfo</code> instance.
	 */
	@Override
    public ConnectionLoginInfo getConnectionLoginInfo( )
    {
		return _connectionLoginInfo;
    }

	/**
	 * Returns the database URL of the connection login info.
	 *
	 * @return the database URL, or null if there is no login info.
	 */
	public String getDatabaseUrl( )
	{
		final ConnectionLoginInfo connectionLoginInfo = getConnectionLoginInfo();
	    if (connectionLoginInfo != null)
	    {
	    	return connectionLoginInfo.getUrl();
	    }
	    else
	    {
	    	return null;
	    }
	}

	/**
	 * Returns the user name of the connection login info.
	 *
	 * @return the user name, or null if there is no login info.
	 */
	public String getUserName( )
	{
		final ConnectionLoginInfo connectionLoginInfo = getConnectionLoginInfo();
	    if (connectionLoginInfo != null)
	    {
	    	return connectionLoginInfo.getUser();
	    }
	    else
	    {
	    	return null;
	    }
	}


    /**
     * Sets the same field as setAuthenticationClass; whichever is called last wins.
     */
    public void setDbiClientSecurityClassName( String securityClassName )
    {
    	_authenticationClass = securityClassName;
    }

    /**
     * Sets the show security login dialog.
     *
     * @param showSecurityLogin the new show security login
     */
    public void setShowSecurityLogin( final boolean showSecurityLogin )
    {
    	_showSecurityLogin = showSecurityLogin;
    }

    /**
     * Gets the show security login.
     *
     * @return the show security login
     */
    public boolean getShowSecurityLogin( )
    {
    	return _showSecurityLogin;
    }


    /**
     * Sets the always show security login dialog.
     *
     * @param alwaysShowSecurityLogin the new show security login
     */
    public void setAlwaysShowSecurityLogin( final boolean alwaysShowSecurityLogin )
    {
    	_alwaysShowSecurityLogin = alwaysShowSecurityLogin;
    }

    /**
     * Gets the always show security login.
     *
     * @return the always show security login
     */
    public boolean getAlwaysShowSecurityLogin( )
    {
    	return _alwaysShowSecurityLogin;
    }

    /**
     *
     * @param cli login info of the service account credentials
     * @return Number of times the credentials expired and new ones were obtained.
     */
    Long getServiceUserExpirationCount( final ConnectionLoginInfo cli )
    {
		// Reading the count inserts 0 for an unseen key, so this call also creates the entry.
		return _loginInfoExpirationCount.computeIfAbsent( cli, c -> 0L );
    }

}
