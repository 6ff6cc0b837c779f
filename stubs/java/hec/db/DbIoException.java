// Stand-in for the maker's hec.db.DbIoException.
package hec.db;

public class DbIoException extends DbException
{
	public DbIoException(String message)
	{
		super(message);
	}

	public DbIoException(Throwable cause)
	{
		super(cause);
	}

	public DbIoException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
