// Stand-in for the maker's usace.cwms.db.dao.ifc.msg.CwmsDbMsg: the database's message-server log.
package usace.cwms.db.dao.ifc.msg;

import java.sql.Connection;
import java.sql.SQLException;

public interface CwmsDbMsg
{
	void logMessageServerMessage(Connection connection, String message) throws SQLException;
}
