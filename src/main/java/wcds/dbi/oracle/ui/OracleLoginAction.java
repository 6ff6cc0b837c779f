/*
 * Tests a set of Oracle login values by opening one pooled connection with them. When the
 * connection opens, the values are handed to the database client of the Oracle data access
 * factory. A caller fills in urls, user, password and office through the setters, calls
 * actionPerformed, then reads isSuccessful; the event argument is not used. A factory created just
 * for the attempt is removed afterwards, and a test connection that was opened is closed again.
 */
package wcds.dbi.oracle.ui;

import hec.db.ConnectionFactory;
import hec.db.DataAccessFactory;
import hec.db.DbConnection;
import hec.db.DbConnectionException;
import hec.db.DbPluginNotFoundException;
import hec.db.InvalidDbConnectionException;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.OracleDataAccessFactory;

public class OracleLoginAction extends AbstractAction
{
    private final static Logger LOGGER = Logger.getLogger(OracleLoginAction.class.getName());
    private String _databaseJdbcUrl;
    private String _userName;
    private String _password;
    private String _officeId;
    /**
     * Set only when a connection attempt runs. If the factory is not an Oracle one, or creating it
     * throws, the flag keeps its previous value.
     */
    private boolean _success;
    private String _databaseUrl;

    public boolean isSuccessful()
    {
        return _success;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // create the database connection

        DbConnection dbConnection = new DbConnection("db-oracle");
        dbConnection.setShowSecurityLogin(false);
        dbConnection.setAlwaysShowSecurityLogin(false);
        dbConnection.setUserName(_userName);
        dbConnection.setDatabaseUrl(_databaseUrl);
        DataAccessFactory accessFactory;
        try
        {
            // Reuses an existing factory for this connection; otherwise creates one and sets bNew
            // so that connectToDatabase removes it in its finally block.
            accessFactory = ConnectionFactory.getInstance(dbConnection);

            boolean bNew = false;
            if(accessFactory == null)
            {
                bNew = true;
                accessFactory = ConnectionFactory.newInstance(dbConnection);
            }
            if(accessFactory instanceof OracleDataAccessFactory)
            {
                connectToDatabase(dbConnection, (OracleDataAccessFactory)accessFactory, bNew);
            }
        }
        catch(InvalidDbConnectionException | DbPluginNotFoundException e)
        {
            LOGGER.log(Level.WARNING, "Error opening client connection to database.", e);
        }
    }

    private void connectToDatabase(DbConnection dbConnection, OracleDataAccessFactory accessFactory, boolean bNew) throws InvalidDbConnectionException
    {
        Connection connection = null;
        try
        {
            // The values are tried on a copy of the client's login info, which the client gets
            // only when the connection succeeds.
            ConnectionLoginInfo connectionLoginInfo = new ConnectionLoginInfoImpl(accessFactory.getDatabaseClient().getConnectionLoginInfo());
            connectionLoginInfo.setUrl(_databaseJdbcUrl);
            connectionLoginInfo.setUser(_userName);
            connectionLoginInfo.setPassword(_password);
            connectionLoginInfo.setUserOfficeId(_officeId);
            CwmsDbConnectionPool connectionPool = CwmsDbConnectionPool.getInstance();
            connection = connectionPool.getConnection(connectionLoginInfo);
            // Reached only when getConnection returned without throwing, so the client gets the
            // values only after they have proved able to connect.
            accessFactory.getDatabaseClient().setConnectionLoginInfo(connectionLoginInfo);
            _success = true;
        }
        catch(SQLException | DbConnectionException e)
        {
            _success = false;
            LOGGER.log(Level.WARNING, "Error opening client connection to database.", e);
        }
        finally
        {
            // The connection was needed only to prove the login works, so it goes straight back
            // through the pool.
            if(connection != null)
            {
                closeConnection(connection);
            }
            if(bNew)
            {
                ConnectionFactory.removeInstance(dbConnection);
            }
        }
    }

    private void closeConnection(Connection connection)
    {
        try
        {
            CwmsDbConnectionPool.close(connection);
        }
        catch(SQLException e1)
        {
            // A failure to close is logged at FINE and does not change _success.
            LOGGER.log(Level.FINE, "Error closing database connection", e1);
        }
    }

    /**
     * The "//" form goes to the DbConnection, and the full thin JDBC url goes to the login info
     * that is tested.
     */
    public void setDatabaseUrls(String url, String jdbcUrl)
    {
        _databaseUrl = url;
        _databaseJdbcUrl = jdbcUrl;
    }

    public void setUserName(String userName)
    {
        _userName = userName;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    public void setOfficeId(String officeId)
    {
        _officeId = officeId;
    }
}
