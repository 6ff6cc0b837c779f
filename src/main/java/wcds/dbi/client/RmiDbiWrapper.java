package wcds.dbi.client;

import com.google.common.flogger.FluentLogger;

import hec.db.DbConnectionException;
import hec.db.DbException;
import hec.db.DbIoException;
import hec.security.ApplicationPermissionCollection;
import hec.security.UserProfile;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.IDatabaseClient;
import wcds.dbi.oracle.ConnectionLoginInfoSecurity;

/**
 * Database client that logs the user in to a DBI server over RMI. The DBI server gives the login
 * info of the database for the user, and the connections are opened locally through the pool with
 * it; the user profile, permissions and login server URLs also come from the DBI server.
 *
 * <p>Before the login the connection login info holds the user's credentials (the password, and
 * a user name that overrides the one set with {@link #setUserName(String)}); after the login it is
 * the login info of the database that the DBI server gives.
 */
public class RmiDbiWrapper implements IDatabaseClient
{
	/** <code>Logger</code> instance. */
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass( );

	/** Address of the DBI handler, "host:port/DbiHandler". */
	private String _dbiUrl;

	/** The DBI handler while logged in. */
	private DbiHandler _dbiHandler;

	/** The session key while logged in. */
	private String _session;

	/** The user name. */
	private String _userName;

	/** The user's credentials, or after the login the login info of the database. */
	private ConnectionLoginInfo _connectionLoginInfo;

	/** The cached shared connection. */
	private Connection _connection;

	/** Class that obtains the user's credentials, a <code>ConnectionLoginInfoSecurity</code>. */
	private String _dbiClientSecurityClassName;

	/** Show the security login. */
	private boolean _showSecurityLogin;

	/** Always show the security login. */
	private boolean _alwaysShowSecurityLogin;

	/** The last login was refused. */
	private boolean _failedLogin;

	/** Constructor.
	 * @param dbiUrl The address of the DBI handler, "host:port/DbiHandler".
	 */
	public RmiDbiWrapper( String dbiUrl )
	{
		_dbiUrl = dbiUrl;
	}

	/** Sets the class that obtains the user's credentials for the DBI login.
	 * @param className A <code>ConnectionLoginInfoSecurity</code> with a no-argument constructor.
	 * @param assignDefaultUserKey Not used: the login here goes by user name and password, with no user keys.
	 */
	public void setDbiClientSecurityClassName( String className, boolean assignDefaultUserKey )
	{
		_dbiClientSecurityClassName = className;
	}

	public void setShowSecurityLogin( boolean showSecurityLogin )
	{
		_showSecurityLogin = showSecurityLogin;
	}

	public void setAlwaysShowSecurityLogin( boolean alwaysShowSecurityLogin )
	{
		_alwaysShowSecurityLogin = alwaysShowSecurityLogin;
	}

	public void setUserName( String userName )
	{
		_userName = userName;
	}

	/** Returns the user name, after a login as the DBI server knows it. */
	public String getUserName( )
	{
		return _userName;
	}

	/** Returns the address of the DBI handler the user is logged in to, "host:port/DbiHandler". */
	public String getDbiUrl( )
	{
		return _dbiUrl;
	}

	public boolean getFailedLogin( )
	{
		return _failedLogin;
	}

	public void clearFailedLoginFlag( )
	{
		_failedLogin = false;
	}

	@Override
	public ConnectionLoginInfo getConnectionLoginInfo( )
	{
		return _connectionLoginInfo;
	}

	@Override
	public void setConnectionLoginInfo( ConnectionLoginInfo connectionLoginInfo )
	{
		_connectionLoginInfo = connectionLoginInfo;
	}

	/** Looks the DBI handler up at the DBI URL and logs the user in. */
	public synchronized void connectToDbi( )
			throws MalformedURLException, NotBoundException, RemoteException, DbConnectionException
	{
		login( lookup( _dbiUrl ), _dbiUrl, getCredentials( false ) );
	}

	/**
	 * Forced login: the credentials are asked for again, and the user is logged in to the first of
	 * the login servers that can be reached.
	 * @param loginUrls The addresses of the DBI login servers, "host:port/DbiHandler".
	 */
	public synchronized void loginToDbi( String[] loginUrls )
			throws MalformedURLException, NotBoundException, RemoteException, DbConnectionException
	{
		final ConnectionLoginInfo credentials = getCredentials( true );
		for ( int i = 0; i < loginUrls.length; i++ )
		{
			try
			{
				login( lookup( loginUrls[i] ), loginUrls[i], credentials );
				return;
			}
			catch ( MalformedURLException | NotBoundException | RemoteException e )
			{
				if ( i == loginUrls.length - 1 )
				{
					throw e;
				}
				LOGGER.atFine( ).withCause( e ).log( "DBI login server %s is not available", loginUrls[i] );
			}
		}
		throw new MalformedURLException( "No DBI login server URL" );
	}

	/** Naming takes the URL only with "//" in front. */
	private static DbiHandler lookup( String dbiUrl ) throws MalformedURLException, NotBoundException, RemoteException
	{
		if ( dbiUrl == null )
		{
			throw new MalformedURLException( "No DBI URL" );
		}
		return ( DbiHandler ) Naming.lookup( dbiUrl.contains( "//" ) ? dbiUrl : "//" + dbiUrl );
	}

	/**
	 * A copy of the credentials, with the user name set when they have none. The security class
	 * is asked for them when the password is missing, or always when the login is forced; a
	 * forced login asks for the password again.
	 */
	private ConnectionLoginInfo getCredentials( boolean force )
	{
		final ConnectionLoginInfo credentials = _connectionLoginInfo == null
				? new ConnectionLoginInfoImpl( _dbiUrl, _userName, null, null )
				: new ConnectionLoginInfoImpl( _connectionLoginInfo );
		if ( credentials.getUser( ) == null )
		{
			credentials.setUser( _userName );
		}
		force |= _alwaysShowSecurityLogin;
		if ( _dbiClientSecurityClassName != null && ( force || credentials.getPassword( ) == null ) )
		{
			if ( force )
			{
				credentials.setPassword( null );
			}
			try
			{
				final ConnectionLoginInfoSecurity security = ( ConnectionLoginInfoSecurity )
						Class.forName( _dbiClientSecurityClassName ).getDeclaredConstructor( ).newInstance( );
				security.setConnectionLoginInfo( credentials );
				security.setShowSecurityLogin( force || _showSecurityLogin );
				security.generateValidConnectionLoginInfo( );
			}
			catch ( ReflectiveOperationException | ClassCastException e )
			{
				LOGGER.atInfo( ).withCause( e ).log( "Unable to use the DBI client security class %s", _dbiClientSecurityClassName );
			}
		}
		return credentials;
	}

	/** Logs the user in at the handler and takes the login info of the database it gives. */
	private void login( DbiHandler dbiHandler, String dbiUrl, ConnectionLoginInfo credentials )
			throws RemoteException, DbConnectionException
	{
		final String session = dbiHandler.login( credentials.getUser( ), credentials.getPassword( ) );
		if ( session == null )
		{
			_failedLogin = true;
			throw new DbConnectionException( "The DBI " + dbiUrl + " refused the login of " + credentials.getUser( ) );
		}
		logout( );
		_dbiHandler = dbiHandler;
		_session = session;
		_dbiUrl = dbiUrl;
		_connectionLoginInfo = dbiHandler.getConnectionLoginInfo( session );
		_userName = _connectionLoginInfo.getUser( );
	}

	/** Returns the login server URLs from the DBI server, or null when it cannot be reached. */
	public List<String> getLoginServerUrls( )
	{
		try
		{
			return ( _dbiHandler != null ? _dbiHandler : lookup( _dbiUrl ) ).getLoginServerUrls( );
		}
		catch ( MalformedURLException | NotBoundException | RemoteException e )
		{
			LOGGER.atFine( ).withCause( e ).log( "DBI %s is not available", _dbiUrl );
			return null;
		}
	}

	/** Returns true while the user is logged in to the DBI server. */
	public boolean isDbiConnected( )
	{
		try
		{
			return isLoggedOn( );
		}
		catch ( final DbException e )
		{
			LOGGER.atFine( ).withCause( e ).log( "DBI %s is not available", _dbiUrl );
			return false;
		}
	}

	/** Asks the DBI server whether the session is open.
	 * @throws DbException If the DBI server cannot be reached.
	 */
	public boolean isLoggedOn( ) throws DbException
	{
		if ( _dbiHandler == null )
		{
			return false;
		}
		try
		{
			return _dbiHandler.isLoggedOn( _session );
		}
		catch ( final RemoteException e )
		{
			throw new DbException( e );
		}
	}

	/** Returns the user's profile from the DBI server, or null when not logged in. */
	public UserProfile getUserProfile( )
	{
		if ( _dbiHandler == null )
		{
			return null;
		}
		try
		{
			return _dbiHandler.getUserProfile( _session );
		}
		catch ( final RemoteException e )
		{
			LOGGER.atWarning( ).withCause( e ).log( "Unable to get the user profile from the DBI %s", _dbiUrl );
			return null;
		}
	}

	/** Returns the user's permissions from the DBI server. */
	public ApplicationPermissionCollection[] getPermissions( ) throws DbIoException
	{
		try
		{
			return getDbiHandler( ).getPermissions( _session );
		}
		catch ( final RemoteException | DbConnectionException e )
		{
			throw new DbIoException( e );
		}
	}

	private DbiHandler getDbiHandler( ) throws DbConnectionException
	{
		if ( _dbiHandler == null )
		{
			throw new DbConnectionException( "Not logged in to the DBI " + _dbiUrl );
		}
		return _dbiHandler;
	}

	/** Returns the shared connection, opened with the login info of the database on first use. */
	@Override
	public synchronized Connection getSharedConnection( ) throws DbConnectionException
	{
		getDbiHandler( );
		try
		{
			if ( _connection == null || _connection.isClosed( ) )
			{
				_connection = CwmsDbConnectionPool.getInstance( ).getConnection( _connectionLoginInfo );
			}
			return _connection;
		}
		catch ( final SQLException e )
		{
			throw new DbConnectionException( e );
		}
	}

	/** Returns a pooled connection, opened with the login info of the database. */
	public Connection getPooledConnection( String clientId ) throws DbConnectionException
	{
		getDbiHandler( );
		try
		{
			return CwmsDbConnectionPool.getInstance( ).getConnection( _connectionLoginInfo, clientId );
		}
		catch ( final SQLException e )
		{
			throw new DbConnectionException( e );
		}
	}

	/** Closes the session at the DBI server; a failure is only logged. */
	private void logout( )
	{
		if ( _dbiHandler != null )
		{
			try
			{
				_dbiHandler.logout( _session );
			}
			catch ( final RemoteException e )
			{
				LOGGER.atFine( ).withCause( e ).log( "Unable to log out of the DBI %s", _dbiUrl );
			}
		}
		_dbiHandler = null;
		_session = null;
	}

	/** Logs out, closes the shared connection and the pool's data source. */
	public synchronized void close( )
	{
		logout( );
		try
		{
			CwmsDbConnectionPool.close( _connection );
			_connection = null;
			if ( _connectionLoginInfo != null )
			{
				CwmsDbConnectionPool.getInstance( ).closeDataSource( _connectionLoginInfo );
			}
		}
		catch ( final SQLException e )
		{
			LOGGER.atWarning( ).withCause( e ).log( "Unable to close database connection." );
		}
	}
}
