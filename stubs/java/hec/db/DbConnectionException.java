// Stand-in for the maker's hec.db.DbConnectionException.
package hec.db;

public class DbConnectionException extends DbException
{
	public DbConnectionException(String message)
	{
		super(message);
	}

	public DbConnectionException(Throwable cause)
	{
		super(cause);
	}

	public DbConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
