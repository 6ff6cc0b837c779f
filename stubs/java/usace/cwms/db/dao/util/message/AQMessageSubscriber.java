// Stand-in for the maker's usace.cwms.db.dao.util.message.AQMessageSubscriber: a subscriber to one
// message queue that hands each message to its clients while started.
package usace.cwms.db.dao.util.message;

import java.sql.SQLException;

import javax.jms.JMSException;
import javax.jms.MessageListener;

public interface AQMessageSubscriber
{
	void addClient(MessageListener listener);

	void removeClient(MessageListener listener);

	int getClientCount();

	boolean isStarted();

	/** Starts delivery to the clients. */
	void start() throws JMSException;

	/** Stops delivery; start() begins it again. */
	void unsubscribe() throws JMSException;

	/** Stops delivery for good. */
	void close() throws JMSException, SQLException;
}
