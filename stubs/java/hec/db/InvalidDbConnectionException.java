// Stand-in for the maker's hec.db.InvalidDbConnectionException.
package hec.db;

public class InvalidDbConnectionException extends Exception
{
	public InvalidDbConnectionException(String message)
	{
		super(message);
	}

	public InvalidDbConnectionException(Throwable cause)
	{
		super(cause);
	}

	public InvalidDbConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
