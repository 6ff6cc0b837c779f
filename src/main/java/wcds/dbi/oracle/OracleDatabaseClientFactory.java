package wcds.dbi.oracle;

import wcds.dbi.IDatabaseClient;
import wcds.dbi.client.DatabaseClientFactory;

public class OracleDatabaseClientFactory implements DatabaseClientFactory
{
	/**
	 * One client is created with the factory, and every call returns that same instance.
	 */
	private final OracleDatabaseClient _databaseClient = new OracleDatabaseClient( );

	/** Returns the database client of this factory.
	 * @return The database client of this factory.
	 */
	public IDatabaseClient getDatabaseClient( )
	{
		return _databaseClient;
	}

}
