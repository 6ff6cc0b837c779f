// Stand-in for the maker's hec.db.DataAccessFactory: the members the host and this back end call.
package hec.db;

import hec.security.ApplicationPermissionCollection;
import hec.security.UserProfile;

import java.sql.Connection;
import java.sql.Savepoint;

public interface DataAccessFactory
{
	/** How a borrowed connection is handed back. */
	enum TransactionControl { Commit, Rollback, NoCommit }

	void connect() throws DbConnectionException;

	boolean isConnected();

	void close();

	Connection getSharedConnection() throws DbConnectionException;

	Connection getPooledConnection() throws DbConnectionException;

	void closeConnection(Connection connection, boolean commit);

	void closeConnection(Connection connection, TransactionControl transactionControl, Savepoint savePoint);

	<T extends StatelessDao> T getDao(Class<T> daoClass);

	<T extends DataAccessObject> T getDao(Class<T> daoClass, Connection connection) throws DbConnectionException;

	UserProfile getUserProfile();

	ApplicationPermissionCollection[] getPermissions() throws DbIoException;

	DbConnection getDbConnection();

	String getOfficeId() throws DbConnectionException, DbIoException;
}
