// Stand-in for the maker's hec.db.cwms.CwmsJmsDao: listeners on the database's message queues and
// the message-server log.
package hec.db.cwms;

import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;

import javax.jms.MessageListener;

public interface CwmsJmsDao extends StatelessDao
{
	void closeSubscribers();

	void addMessageListener(Connection connection, String queue, MessageListener listener) throws DbIoException;

	void removeMessageListener(String queue, MessageListener listener) throws DbIoException;

	void logMessageServerMessage(Connection connection, String message) throws DbIoException;
}
