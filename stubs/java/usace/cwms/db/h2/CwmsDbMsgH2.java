// Stand-in for the maker's message-server log behind usace.cwms.db.dao.ifc.msg.CwmsDbMsg: a line
// of the H2 stand-in's MESSAGE_LOG table, with no queue.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.msg.CwmsDbMsg;

public class CwmsDbMsgH2 implements CwmsDbMsg
{
	@Override
	public void logMessageServerMessage(Connection connection, String message) throws SQLException
	{
		CwmsDbXchgH2.logMessage(connection, null, "MessageServer", message);
	}
}
