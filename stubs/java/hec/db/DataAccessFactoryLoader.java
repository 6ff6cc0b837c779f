// Stand-in for the maker's hec.db.DataAccessFactoryLoader: the plug-in hook that builds and registers a factory.
package hec.db;

public interface DataAccessFactoryLoader
{
	void loadFactory(DbConnection dbConnection);
}
