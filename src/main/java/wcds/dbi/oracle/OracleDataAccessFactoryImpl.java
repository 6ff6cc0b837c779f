/*
 * Builds and registers the RMI-backed data access factory for a DbConnection. The nested loader
 * calls main, which rewrites the connection's DBI URL with cleanup and creates a factory only when
 * ConnectionFactory has none for that connection. The constructor wraps the rewritten URL in one
 * RmiDbiWrapper and copies the connection's security and login settings into it. Every later
 * connect, connection, permission and profile call goes through that wrapper. After each shared or
 * pooled connection is obtained, the user name and URL the wrapper reports are copied back into
 * the connection and the factory is re-registered.
 */
package wcds.dbi.oracle;

import com.google.common.flogger.FluentLogger;
import com.google.common.flogger.StackSize;

import hec.db.ConnectionFactory;
import hec.db.DataAccessFactory;
import hec.db.DataAccessFactoryLoader;
import hec.db.DbConnection;
import hec.db.DbConnectionException;
import hec.db.DbException;
import hec.db.DbIoException;
import hec.db.InvalidDbConnectionException;
import hec.msgsystem.ObservableActionCallbackImpl;
import hec.security.ApplicationPermissionCollection;
import hec.security.UserProfile;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import rma.util.RMAIO;

import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.IDatabaseClient;
import wcds.dbi.client.RmiDbiWrapper;
import wcds.lang.WcdsProperties;

public final class OracleDataAccessFactoryImpl
    extends AbstractOracleDataAccessFactory
    implements Observer
{
    /**
     * The Rmi DBI Wrapper
     */
    public final RmiDbiWrapper _rmiDbiWrapper;
    
    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass(); 

    public static class OracleDataAccessFactoryImplBuilder
        implements DataAccessFactoryLoader
    {
        /**
         * A null connection fails the instanceof check in main, so main returns without doing
         * anything.
         */
        public void loadFactory(DbConnection dbConnection)
        {
            OracleDataAccessFactoryImpl.main(new Object[]{dbConnection});
        }
    }

    public OracleDataAccessFactoryImpl(DbConnection dbConnection)
    {
        super(dbConnection);
        // cleanup runs here as well, so the URL read next is in rewritten form even when the
        // constructor is called directly instead of through main.
        cleanup(dbConnection);
        
        String dbiUrl = dbConnection.getDatabaseUrl();
        _rmiDbiWrapper = new RmiDbiWrapper(dbiUrl);

        // The security class name and user name are pushed to the wrapper only when non-null,
        // which leaves the wrapper's own values in place otherwise. The two login flags are always
        // copied.
        String securityClassName = _dbConnection.getSecurityClassName();
        boolean assignDefaultUserKey = _dbConnection.getAssignDefaultUserKey();
        if (securityClassName != null)
        {
            _rmiDbiWrapper.setDbiClientSecurityClassName(securityClassName, assignDefaultUserKey);
        }
        
        boolean showSecurityLogin = _dbConnection.getShowSecurityLogin();
        _rmiDbiWrapper.setShowSecurityLogin(showSecurityLogin);
        boolean alwaysShowSecurityLogin = _dbConnection.getAlwaysShowSecurityLogin();
        _rmiDbiWrapper.setAlwaysShowSecurityLogin(alwaysShowSecurityLogin);
        
        String username = _dbConnection.getUserName();
        if (username != null)
        {
            _rmiDbiWrapper.setUserName(username);
        }
    }
    
    /**
     * Returns silently when args is null, empty or does not start with a DbConnection. The URL is
     * rewritten before the lookup, so getInstance and setInstance both see the same rewritten
     * connection. If a factory is already registered, nothing new is created and the first factory
     * is reused.
     */
    public static void main(Object[] args)
    {
        if (args == null || args.length < 1)
        {
            return;
        }

        if (!(args[0] instanceof DbConnection))
        {
            return;
        }
        
        DbConnection dbConnection = (DbConnection) args[0];
        cleanup(dbConnection);
        DataAccessFactory factory = ConnectionFactory.getInstance(dbConnection);
        if (factory != null)
        {
            return;
        }
        
        factory = new OracleDataAccessFactoryImpl(dbConnection);
        ConnectionFactory.setInstance(dbConnection, factory);
    }

    /**
     * Leaves the connection unchanged when getDbiUrl finds no URL. Otherwise it reduces the URL to
     * its host part via RMAIO, without an rmi prefix because prependRmi is false. It converts that
     * to IP form, appends "/DbiHandler" and stores the result as the connection's database URL.
     */
    public static void cleanup(DbConnection dbConnection)
    {
        String dbiUrl = getDbiUrl(dbConnection);
        if (dbiUrl == null)
        {
            return;
        }
        
        boolean prependRmi = false;
        String hostPort = RMAIO.getHostFromUrl(dbiUrl, prependRmi);
        String ipPort = RMAIO.getIPUrl(hostPort);
        
        ipPort += "/DbiHandler";
        dbConnection.setDatabaseUrl(ipPort);
    }
    
    /**
     * Returns the first non-null of the connection's own URL, the system property wcds.dbi.server
     * and then cwms.wcds.dbi.server, or null when none is set.
     */
    private static String getDbiUrl(DbConnection dbConnection)
    {
        // Use the DB Connection if the URL was provided
        String dbiUrl = dbConnection.getDatabaseUrl();
        if (dbiUrl != null)
        {
            return dbiUrl; 
        }

        // Use the JVM property "wcds.dbi.server" if it was set.
        WcdsProperties.load();
        dbiUrl = System.getProperty("wcds.dbi.server");
        if (dbiUrl != null)
        {
            return dbiUrl; 
        }
        
        // Use the JVM property "cwms.wcds.dbi.server" if it was set.
        dbiUrl = System.getProperty("cwms.wcds.dbi.server");
        return dbiUrl;
    }

    @Override
    public IDatabaseClient getDatabaseClient()
    {
        return _rmiDbiWrapper;
    }

    public Connection getSharedConnection()
        throws DbConnectionException
    {
        LOGGER.atFiner().withStackTrace(StackSize.FULL).log("Getting DBI shared connection");
        // A DbConnectionException from the wrapper propagates before updateDbConnection runs, so
        // the connection's user and URL change only on success.
        Connection connection = _rmiDbiWrapper.getSharedConnection();

        // The returned user name and location can be modified by the wrapper
        // so we update our connection with the new information.
        updateDbConnection();
        return connection;
    }

    @Override
    public Connection getPooledConnection() throws DbConnectionException
    {
        return getPooledConnection(null);
    }

    public Connection getPooledConnection(String clientId)
            throws DbConnectionException
    {
        LOGGER.atFiner().withStackTrace(StackSize.FULL).log("Getting DBI pooled connection with Client ID: %s", clientId);
        Connection connection = _rmiDbiWrapper.getPooledConnection(clientId);

        // The returned user name and location can be modified by the wrapper
        // so we update our connection with the new information.
        updateDbConnection();
        return connection;
    }

	/**
	 * Copies the wrapper's user name when non-null and its DBI URL when non-empty into the
	 * connection, then re-registers this factory. A blank URL from the wrapper therefore never
	 * overwrites the current one. An InvalidDbConnectionException from re-registration is logged
	 * as a warning and swallowed, so the caller still gets its connection.
	 */
	private void updateDbConnection()
	{
        String user = this._rmiDbiWrapper.getUserName();
        if (user != null)
        {
            this._dbConnection.setUserName(user);
        }
        
        String dbUrl = this._rmiDbiWrapper.getDbiUrl();
        if (dbUrl != null && dbUrl.length() > 0)
        {
            this._dbConnection.setDatabaseUrl(dbUrl);
        }
        
        try
        {
            ConnectionFactory.updateInstance(this._dbConnection, this);
        }
        catch (InvalidDbConnectionException e)
        {
            LOGGER.atWarning().withCause(e).log("Unable to update data access factory");
        }
	}

    /**
     * @return the user profile from the DBI wrapper, or null if there is no wrapper
     */
    public UserProfile getUserProfile()
    {
        if (_rmiDbiWrapper != null)
        {
            return _rmiDbiWrapper.getUserProfile();
        }
        else
        {
            return null;
        }
    }

    public RmiDbiWrapper getDbi()
    {
        return _rmiDbiWrapper;
    }

    public ApplicationPermissionCollection[] getPermissions()
            throws DbIoException
    {
        return _rmiDbiWrapper.getPermissions();
    }

    /**
     * Logs in through the wrapper and maps RMI failures to DbConnectionException. It then checks
     * that the CWMS connection works by borrowing and closing one pooled connection.
     */
    public void connect() throws DbConnectionException
    {
        LOGGER.atFiner().withStackTrace(StackSize.FULL).log("Connecting to DBI through RMI Wrapper");
        
        String dbiUrl = _rmiDbiWrapper.getDbiUrl();
        try
        {
            // With the always-show-login flag set, the login server list is required, and a null
            // list fails with "No Connection". In that case loginToDbi runs only when the wrapper
            // is not already connected.
            if (_dbConnection.getAlwaysShowSecurityLogin())
            {
                List loginUrlList = _rmiDbiWrapper.getLoginServerUrls();
                if (loginUrlList == null)
                {
                    throw new DbConnectionException("No Connection");
                }
                String[] loginUrls = (String[]) loginUrlList.toArray(new String[0]);
                if (!_rmiDbiWrapper.isDbiConnected())
                {
                    _rmiDbiWrapper.loginToDbi(loginUrls);
                }
            }
            else
            {
                _rmiDbiWrapper.connectToDbi();
            }
            dbiUrl = _rmiDbiWrapper.getDbiUrl();
        }
        catch (MalformedURLException e)
        {
            // Each catch builds a message that includes the DBI URL only when it is known and logs
            // it at FINE with the cause. It then throws a DbConnectionException carrying only the
            // message text.
            StringBuilder sb = new StringBuilder();
            sb.append("Error: DBI URL");
            if (dbiUrl != null)
            {
                sb.append(", ");
                sb.append(dbiUrl);
                sb.append(",");
            }
            sb.append(" is malformed. Error is ");
            sb.append(e.getMessage());
            sb.append(". Please have your CWMS admin correct the DBI URL");
            String error = sb.toString();
            LOGGER.atFine().withCause(e).log(error);
            throw new DbConnectionException(error);
        }
        catch (NotBoundException e)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Error: The specified DBI");
            if (dbiUrl != null)
            {
                sb.append(", ");
                sb.append(dbiUrl);
                sb.append(", ");
            }
            sb.append("is not available. Error is ");
            sb.append(e.getMessage());
            sb.append(". Please have your CWMS admin correct the DBI URL");
            String error = sb.toString();
            LOGGER.atFine().withCause(e).log(error);
            throw new DbConnectionException(error);
        }
        catch (RemoteException e)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Error: DBI registry");
            if (dbiUrl != null)
            {
                sb.append(", ");
                sb.append(dbiUrl);
            }
            sb.append(" is not available. Error is ");
            sb.append(e.getMessage());
            sb.append(". Please have your CWMS admin restart the DBI server");
            String error = sb.toString();
            LOGGER.atFine().withCause(e).log(error);
            throw new DbConnectionException(error);
        }
        // Reached only after a successful login or connect, so a failed-login flag left by an
        // earlier attempt is reset.
        if (_rmiDbiWrapper.getFailedLogin())
        {
            _rmiDbiWrapper.clearFailedLoginFlag();
        }

        // The connection comes from this class's getPooledConnection, so this step also copies the
        // wrapper's user and URL back and re-registers the factory.
        Connection c = null;
        try
        {
            // Just get a pooled connection, which will make sure that we have
            // a valid CWMS connection.
            c = getPooledConnection();
        }
        finally
        {
            // c stays null when getPooledConnection throws; that exception propagates and nothing
            // is closed. A failure while closing is only logged.
            if (c != null)
            {
                try
                {
                    CwmsDbConnectionPool.close(c);
                }
                catch (SQLException e)
                {
                    LOGGER.atFine().withCause(e).log("Error closing database connection");
                }
            }
        }
    }
    
    /**
     * Validates that the DBI Server (RMI connector) is up and that a user is
     * authenticated with it.
     */
    public boolean isConnected()
    {
        if (_rmiDbiWrapper == null)
        {
            return false;
        }

        try
        {
            return _rmiDbiWrapper.isLoggedOn();
        }
        catch (DbException e)
        {
            LOGGER.atFiner().withCause(e).log("%s: isLoggedOn", _rmiDbiWrapper.getClass().getName());
            return false;
        }
    }

    public void close()
    {
        LOGGER.atFine().withStackTrace(StackSize.FULL).log("Closing RMI DBI Wrapper");
        _rmiDbiWrapper.close();
    }
    
    /**
     * Only ObservableActionCallbackImpl notifications are acted on. notify requires holding the
     * callback's monitor, which the synchronized block provides; without it Java throws
     * IllegalMonitorStateException. At most one thread waiting on that callback is woken.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        if (o instanceof ObservableActionCallbackImpl)
        {
            ObservableActionCallbackImpl oac = (ObservableActionCallbackImpl) o;
            synchronized (oac)
            {
                oac.notify();
            }
        }
    }
}
