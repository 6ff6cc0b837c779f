package wcds.dbi.client;

import wcds.dbi.IDatabaseClient;

/**
 * Supplies a database client.
 */
public interface DatabaseClientFactory
{
	/** Returns the database client of this factory.
	 * @return The database client of this factory.
	 */
	IDatabaseClient getDatabaseClient( );
}
