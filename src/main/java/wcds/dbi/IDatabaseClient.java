package wcds.dbi;

import hec.db.DbConnectionException;

import java.sql.Connection;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;

/**
 * A client that holds the login info of a database and hands out its shared connection.
 */
public interface IDatabaseClient
{
	/** Returns a shared database connection for use by the application.
	 * @return The shared database connection.
	 * @throws DbConnectionException If any errors occur obtaining the shared connection.
	 */
	Connection getSharedConnection( ) throws DbConnectionException;

	/** Returns the connection login info.
	 * @return the connection login info.
	 */
	ConnectionLoginInfo getConnectionLoginInfo( );

	/** Sets the connection login info.
	 * @param connectionLoginInfo the <code>ConnectionLoginInfo</code> instance.
	 */
	void setConnectionLoginInfo( ConnectionLoginInfo connectionLoginInfo );
}
