// Stand-in for the maker's hec.db.ConnectionFactory: a registry of data access factories keyed by
// the plug-in name, URL and user of a DbConnection. A plug-in registers its loader for its name
// under META-INF/namedservices/hec/db/plugins/<name>/hec.db.DataAccessFactoryLoader.
package hec.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rma.util.lookup.Lookups;

public final class ConnectionFactory
{
	/** Lookup path of the loaders; the plug-in name is appended. */
	public static final String PLUGIN_PATH = "hec/db/plugins/";

	private static final Map<String, DataAccessFactory> FACTORIES = new ConcurrentHashMap<>();

	private ConnectionFactory()
	{
	}

	private static String key(DbConnection dbConnection)
	{
		return dbConnection.getPluginName() + "|" + dbConnection.getDatabaseUrl() + "|" + dbConnection.getUserName();
	}

	public static DataAccessFactory getInstance(DbConnection dbConnection)
	{
		return FACTORIES.get(key(dbConnection));
	}

	public static void setInstance(DbConnection dbConnection, DataAccessFactory factory)
	{
		FACTORIES.put(key(dbConnection), factory);
	}

	/** Registers the factory again under the connection's current URL and user. */
	public static void updateInstance(DbConnection dbConnection, DataAccessFactory factory)
			throws InvalidDbConnectionException
	{
		if (dbConnection == null || factory == null)
		{
			throw new InvalidDbConnectionException("No connection or factory to update");
		}
		FACTORIES.values().removeIf(f -> f == factory);
		setInstance(dbConnection, factory);
	}

	public static void removeInstance(DbConnection dbConnection) throws InvalidDbConnectionException
	{
		if (dbConnection == null)
		{
			throw new InvalidDbConnectionException("No connection to remove");
		}
		FACTORIES.remove(key(dbConnection));
	}

	/** Runs the loader registered for the connection's plug-in name and returns what it registered. */
	public static DataAccessFactory newInstance(DbConnection dbConnection)
			throws DbPluginNotFoundException, InvalidDbConnectionException
	{
		if (dbConnection == null || dbConnection.getPluginName() == null)
		{
			throw new InvalidDbConnectionException("No plug-in name");
		}
		DataAccessFactoryLoader loader = Lookups.forPath(PLUGIN_PATH + dbConnection.getPluginName())
				.lookup(DataAccessFactoryLoader.class);
		if (loader == null)
		{
			throw new DbPluginNotFoundException("No loader for plug-in " + dbConnection.getPluginName());
		}
		loader.loadFactory(dbConnection);
		return getInstance(dbConnection);
	}
}
