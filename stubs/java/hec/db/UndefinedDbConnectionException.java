// Stand-in for the maker's hec.db.UndefinedDbConnectionException.
package hec.db;

public class UndefinedDbConnectionException extends DbConnectionException
{
	public UndefinedDbConnectionException(String message)
	{
		super(message);
	}

	public UndefinedDbConnectionException(Throwable cause)
	{
		super(cause);
	}

	public UndefinedDbConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
