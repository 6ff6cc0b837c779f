// Stand-in for the maker's hec.db.DbNoDataFoundException: the database holds no data for the request.
package hec.db;

import java.sql.SQLException;

public class DbNoDataFoundException extends DbIoException
{
	public DbNoDataFoundException(SQLException cause)
	{
		super(cause);
	}
}
