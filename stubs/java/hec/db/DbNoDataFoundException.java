// Stand-in for the maker's hec.db.DbNoDataFoundException: the database has no data for the request.
package hec.db;

public class DbNoDataFoundException extends DbIoException
{
	public DbNoDataFoundException(Throwable cause)
	{
		super(cause);
	}
}
