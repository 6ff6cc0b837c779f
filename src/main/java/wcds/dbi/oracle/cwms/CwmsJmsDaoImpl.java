package wcds.dbi.oracle.cwms;

import hec.db.DbIoException;
import hec.db.cwms.CwmsJmsDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MessageListener;

import usace.cwms.db.dao.ifc.msg.CwmsDbMsg;
import usace.cwms.db.dao.util.message.AQMessageSubscriber;
import usace.cwms.db.dao.util.message.AQMessageSubscriberFactory;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

public class CwmsJmsDaoImpl extends CwmsDaoImpl implements CwmsJmsDao
{
    private static final Logger LOGGER = Logger.getLogger(CwmsJmsDaoImpl.class.getName());
	/**
	 * One subscriber per queue name, created when the first listener for that queue is added. The
	 * plain HashMap has no locking, so adds and removes must not run concurrently.
	 */
	private Map<String, AQMessageSubscriber> _subscriberMap = new HashMap<>();

	@Override
    public void closeSubscribers()
	{
		// A failure closing one subscriber is logged at FINEST and does not stop the others.
		// Entries stay in the map afterwards.
		Collection<AQMessageSubscriber> values = _subscriberMap.values();
		for(AQMessageSubscriber subscriber: values)
		{
            try
            {
                subscriber.close();
            }
            catch(JMSException | SQLException e)
            {
            	LOGGER.log(Level.FINEST, "Error closing message queue.", e);
            }
        }
	}

    private CwmsDbMsg getCwmsMsgJdbc(Connection conn) throws SQLException
    {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbMsg.class, conn);
    }

    /**
     * Adds the message client to the AQ System, starting the subscriber if needed.
     * 
     * @param connection connection to the database.
     * @param queue      queue to listen to.
     * @param listener   listener to be added
     * @throws DbIoException if there is a problem adding the client
     */
    @Override
    public void addMessageListener(Connection connection, String queue, MessageListener listener)
            throws DbIoException
    {
        try
        {
            AQMessageSubscriber aqMessageSubscriber = _subscriberMap.get(queue);
            // The subscriber is built on the connection passed by the first listener for this
            // queue. Later calls reuse it and ignore their own connection.
            if(aqMessageSubscriber == null)
            {
                // Create a new Subscriber
                AQMessageSubscriberFactory factory = CwmsDbServiceLookup.lookupAQMessageSubscriberFactory();
                aqMessageSubscriber = factory.buildAQMessageSubscriber(connection, queue);
                _subscriberMap.put(queue, aqMessageSubscriber);
            }
            // The client is registered before starting. Start is skipped when already running, so
            // extra listeners never restart the subscriber.
            aqMessageSubscriber.addClient(listener);
            if(!aqMessageSubscriber.isStarted())
            {
                aqMessageSubscriber.start();
            }
        }
        catch(SQLException | JMSException e)
        {
            throw new DbIoException(e);
        }
    }

    /**
     * Removes the message client from the AQ System.
     * 
     * @param queue    queue the listener was added to.
     * @param listener listener to be removed
     * @throws DbIoException if there is a problem removing the client
     */
    @Override
    public void removeMessageListener(String queue, MessageListener listener) throws DbIoException
    {
        AQMessageSubscriber aqMessageSubscriber = _subscriberMap.get(queue);
        // A queue with no subscriber is ignored, with no error.
        if(aqMessageSubscriber != null)
        {
            // Remove this client
            aqMessageSubscriber.removeClient(listener);
            // When the last client is gone the subscriber unsubscribes but stays in the map. A
            // later add reuses it and starts it if it reports not started.
            if(aqMessageSubscriber.getClientCount() < 1)
            {
                // No clients left, unsubscribe
                try
                {
                    aqMessageSubscriber.unsubscribe();
                }
                catch(JMSException e)
                {
                    throw new DbIoException(e);
                }
            }
        }
    }

	@Override
    public void logMessageServerMessage(Connection connection, String message) throws DbIoException
	{
        try
        {
            CwmsDbMsg cwmsMsgJdbc = getCwmsMsgJdbc(connection);
            cwmsMsgJdbc.logMessageServerMessage(connection, message);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}
	
}
