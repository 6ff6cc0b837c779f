// Stand-in for the maker's usace.cwms.db.dao.ifc.sec.CwmsDbSec: the database's security calls.
package usace.cwms.db.dao.ifc.sec;

import java.sql.Connection;
import java.sql.SQLException;

public interface CwmsDbSec
{
	/** The office of the connection's user. */
	String getUserOfficeId(Connection connection) throws SQLException;
}
