// Stand-in for the maker's hec.db.DbPluginNotFoundException.
package hec.db;

public class DbPluginNotFoundException extends Exception
{
	public DbPluginNotFoundException(String message)
	{
		super(message);
	}

	public DbPluginNotFoundException(Throwable cause)
	{
		super(cause);
	}

	public DbPluginNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
