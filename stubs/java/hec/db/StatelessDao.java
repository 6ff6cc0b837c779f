// Stand-in for the maker's hec.db.StatelessDao: marker of DAOs that take a connection per call.
package hec.db;

public interface StatelessDao
{
}
