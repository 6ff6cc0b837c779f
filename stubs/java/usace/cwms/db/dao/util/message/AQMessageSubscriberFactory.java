// Stand-in for the maker's usace.cwms.db.dao.util.message.AQMessageSubscriberFactory: makes a
// subscriber to one of the database's message queues.
package usace.cwms.db.dao.util.message;

import java.sql.Connection;
import java.sql.SQLException;

import javax.jms.JMSException;

public interface AQMessageSubscriberFactory
{
	AQMessageSubscriber buildAQMessageSubscriber(Connection connection, String queueName)
			throws SQLException, JMSException;
}
