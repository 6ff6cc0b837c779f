// Stand-in for the maker's hec.db.DbException.
package hec.db;

public class DbException extends Exception
{
	public DbException(String message)
	{
		super(message);
	}

	public DbException(Throwable cause)
	{
		super(cause);
	}

	public DbException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
