package wcds.dbi;

import hec.db.DataAccessFactory;
import hec.db.DbConnectionException;

/**
 * A data access factory of the Oracle back end, which reaches the database through a database
 * client.
 */
public interface OracleDataAccessFactory extends DataAccessFactory
{
	/** Returns the database client of this data access factory.
	 * @return The database client of this data access factory.
	 * @throws DbConnectionException If the client cannot be reached.
	 */
	IDatabaseClient getDatabaseClient( ) throws DbConnectionException;
}
