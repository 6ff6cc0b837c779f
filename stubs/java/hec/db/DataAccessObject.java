// Stand-in for the maker's hec.db.DataAccessObject: a DAO bound to one connection.
package hec.db;

public interface DataAccessObject extends AutoCloseable
{
	void commitConnection() throws DbIoException;

	void closeConnection() throws DbIoException;

	String getUrl();

	@Override
	void close() throws DbIoException;
}
