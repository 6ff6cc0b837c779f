// Stand-in for the maker's hec.db.DaoLookupFactory: builds connection-bound DAOs by type.
package hec.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DaoLookupFactory
{
	/** Returns the DAO of the type for the connection, or null when it cannot build it. */
	<T extends DataAccessObject> T getDao(Connection connection, Class<T> daoClass) throws SQLException;
}
