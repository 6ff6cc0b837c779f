// Stand-in for the database's message queues (Oracle AQ, read over JMS): in-process queues keyed
// by queue name (case-insensitive). What the H2 stand-ins publish is handed, on each started
// subscriber's own delivery thread, to that subscriber's clients; messages published while no
// subscriber of a queue is started are not kept. SubscriberFactory is the registered
// AQMessageSubscriberFactory.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import usace.cwms.db.dao.util.message.AQMessageSubscriber;
import usace.cwms.db.dao.util.message.AQMessageSubscriberFactory;

/**
 * Subscribers sit in the shared STARTED map only while started; publish hands each message to
 * every such subscriber's single daemon thread, delivery stops between clients once unsubscribe
 * clears the started flag, and a closed subscriber cannot be started again.
 */
public final class InProcessQueues
{
	private static final Logger LOGGER = Logger.getLogger(InProcessQueues.class.getName());
	private static final Map<String, Set<Subscriber>> STARTED = new ConcurrentHashMap<>();

	private InProcessQueues()
	{
	}

	private static String key(String queueName)
	{
		return queueName.toUpperCase(Locale.ROOT);
	}

	/** Hands the message to every started subscriber of the queue. */
	public static void publish(String queueName, Message message)
	{
		for (Subscriber subscriber : STARTED.getOrDefault(key(queueName), Set.of()))
		{
			subscriber.deliver(message);
		}
	}

	/** Makes subscribers; the connection must be open, as the database session would be. */
	public static class SubscriberFactory implements AQMessageSubscriberFactory
	{
		@Override
		public AQMessageSubscriber buildAQMessageSubscriber(Connection connection, String queueName)
				throws SQLException, JMSException
		{
			if (connection == null || connection.isClosed())
			{
				throw new SQLException("No open connection to subscribe to " + queueName);
			}
			if (queueName == null || queueName.isBlank())
			{
				throw new InvalidDestinationException("No queue name");
			}
			return new Subscriber(key(queueName));
		}
	}

	private static final class Subscriber implements AQMessageSubscriber
	{
		private final String _queue;
		private final List<MessageListener> _clients = new CopyOnWriteArrayList<>();
		private final ExecutorService _delivery;
		private volatile boolean _started;
		private volatile boolean _closed;

		private Subscriber(String queue)
		{
			_queue = queue;
			_delivery = Executors.newSingleThreadExecutor(runnable ->
			{
				Thread thread = new Thread(runnable, "queue " + queue);
				thread.setDaemon(true);
				return thread;
			});
		}

		@Override
		public void addClient(MessageListener listener)
		{
			_clients.add(listener);
		}

		@Override
		public void removeClient(MessageListener listener)
		{
			_clients.remove(listener);
		}

		@Override
		public int getClientCount()
		{
			return _clients.size();
		}

		@Override
		public boolean isStarted()
		{
			return _started;
		}

		@Override
		public synchronized void start() throws JMSException
		{
			if (_closed)
			{
				throw new IllegalStateException("The subscriber of " + _queue + " is closed");
			}
			STARTED.computeIfAbsent(_queue, q -> ConcurrentHashMap.newKeySet()).add(this);
			_started = true;
		}

		@Override
		public synchronized void unsubscribe()
		{
			_started = false;
			Set<Subscriber> subscribers = STARTED.get(_queue);
			if (subscribers != null)
			{
				subscribers.remove(this);
			}
		}

		@Override
		public synchronized void close()
		{
			unsubscribe();
			_closed = true;
			_delivery.shutdown();
		}

		private synchronized void deliver(Message message)
		{
			if (_closed)
			{
				return;
			}
			_delivery.execute(() ->
			{
				for (MessageListener client : _clients)
				{
					if (!_started)
					{
						return;
					}
					try
					{
						client.onMessage(message);
					}
					catch (RuntimeException e)
					{
						LOGGER.log(Level.WARNING, "A client of " + _queue + " failed on a message", e);
					}
				}
			});
		}
	}
}
