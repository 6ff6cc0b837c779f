/*
 * Covers the data exchange DAO that the direct factory hands out for one pooled connection. Each
 * test gets its own database through newUrl. Configurations are parsed from XML with JDOM and
 * stored, then read back whole, by set or by data-store URL. Requests and log calls publish JMS
 * messages on the status and realtime queues. listen subscribes a BlockingQueue through the JMS
 * DAO, and next takes one message with a five-second limit and checks its type. Other tests check
 * how sets are renamed and deleted, how the last processed time is kept, and how queues and the
 * database data store are named.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.dataexchange.services.data.DataExchangeConfiguration;
import hec.dataexchange.services.exception.DataExchangeXmlException;
import hec.dataexchange.services.io.DataExchangeConfigurationStoreResult;
import hec.db.DataExchangeDao;
import hec.db.DbIoException;
import hec.db.cwms.CwmsDataExchangeDao;
import hec.db.cwms.CwmsJmsDao;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;

/** Data exchange configuration, requests and the message queues through the factory on the H2 stand-in. */
public class OracleDataExchangeDaoImplTest
{
	/**
	 * Time series IDs used as the "a" side of Keystone's two mappings.
	 */
	static final String KEYS = "KEYS.Elev.Inst.1Hour.0.Ccp-Rev";
	static final String FLOW = "KEYS.Flow.Inst.1Hour.0.Ccp-Rev";
	/**
	 * Declares three data stores and two sets. Keystone has office "swt" in lower case and two
	 * mappings into dss. Eufaula has office "SWT" and one mapping into other.
	 */
	static final String XML = "<dataexchange-configuration>"
			+ "<datastore id='db' url='//localhost:1521/CWMS'/><datastore id='dss' url='file:/swt.dss'/>"
			+ "<datastore id='other' url='file:/other.dss'/>"
			+ "<set office-id='swt' id='Keystone' source-datastore='db' dest-datastore='dss'>"
			+ "<mapping a='" + KEYS + "' b='/KEYS/ELEV//1HOUR/REV/'/><mapping a='" + FLOW + "' b='/KEYS/FLOW//1HOUR/REV/'/>"
			+ "</set><set office-id='SWT' id='Eufaula' source-datastore='db' dest-datastore='other'>"
			+ "<mapping a='EUFA.Elev.Inst.1Hour.0.Ccp-Rev' b='/EUFA/ELEV//1HOUR/REV/'/></set></dataexchange-configuration>";

	OracleDirectDataAccessFactoryImpl _factory;
	Connection _connection;
	DataExchangeDao _dao;

	@Before
	public void setUp() throws Exception
	{
		_factory = OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		_connection = _factory.getPooledConnection();
		// The DAO is bound to this one connection, which the tests also use for direct SQL and JMS
		// subscriptions.
		_dao = _factory.getDao(DataExchangeDao.class, _connection);
	}

	static DataExchangeConfiguration configuration(String xml) throws Exception
	{
		return new DataExchangeConfiguration(new SAXBuilder().build(new StringReader(xml)).getRootElement());
	}

	static void assertCounts(DataExchangeConfigurationStoreResult result, int... counts)
	{
		// The counts are given in this order: sets inserted, sets updated, mappings inserted,
		// mappings updated, mappings deleted.
		assertEquals(counts[0], result.getSetsInserted());
		assertEquals(counts[1], result.getSetsUpdated());
		assertEquals(counts[2], result.getMappingsInserted());
		assertEquals(counts[3], result.getMappingsUpdated());
		assertEquals(counts[4], result.getMappingsDeleted());
	}

	/** Messages arriving on the queue, through the JMS DAO. */
	static BlockingQueue<Message> listen(OracleDirectDataAccessFactoryImpl factory, Connection connection,
			String queue) throws Exception
	{
		BlockingQueue<Message> received = new LinkedBlockingQueue<>();
		// Delivery is asynchronous, and each message is added to the queue the caller polls.
		factory.getDao(CwmsJmsDao.class).addMessageListener(connection, queue, received::add);
		return received;
	}

	static Message next(BlockingQueue<Message> received, String type) throws Exception
	{
		// If nothing arrives within 5 s, poll returns null and the next line fails the test with a
		// NullPointerException.
		Message message = received.poll(5, TimeUnit.SECONDS);
		assertEquals(type, message.getJMSType());
		return message;
	}

	@Test
	public void storesConfigurationAndReadsItBackWholeBySetAndByUrl() throws Exception
	{
		// The first store inserts 2 sets and 3 mappings: Keystone's 2 plus Eufaula's 1.
		assertCounts(_dao.storeDataExchangeConfiguration(configuration(XML)), 2, 0, 3, 0, 0);
		// Retrieving by URL gives only the sets whose destination is that data store, and only the
		// data stores they use.
		String byUrl = _dao.retrieveDataExchangeConfiguration("file:/other.dss").toXmlString();
		assertTrue(byUrl.contains("Eufaula") && !byUrl.contains("Keystone") && !byUrl.contains("swt.dss"));

		// one mapping dropped, one changed; Eufaula goes to another data store and gains a mapping
		String changed = XML.replace("<mapping a='" + KEYS + "' b='/KEYS/ELEV//1HOUR/REV/'/>", "")
				.replace("FLOW//1HOUR/REV/", "FLOW//1HOUR/REV2/")
				.replace("dest-datastore='other'>", "dest-datastore='dss'><mapping a='x' b='y'/>");
		// Traced: Keystone's attributes are unchanged, and only Eufaula is updated, giving 0 and
		// 1. The mapping x is inserted, FLOW's b changes to REV2, and KEYS is deleted, giving 1, 1
		// and 1.
		assertCounts(_dao.storeDataExchangeConfiguration(configuration(changed)), 0, 1, 1, 1, 1);

		DataExchangeConfiguration whole = _dao.retrieveDataExchangeConfiguration();
		whole.validate();
		String xml = whole.toXmlString();
		assertTrue(xml.contains("office-id=\"SWT\" id=\"Eufaula\" source-datastore=\"db\" dest-datastore=\"dss\""));
		// other.dss is still declared in the stored XML but no set uses it, so it does not appear
		// in the retrieved configuration.
		assertTrue(xml.contains("REV2") && xml.contains("a=\"x\"") && !xml.contains(KEYS) && !xml.contains("other.dss"));
		// Keystone was stored with office "swt" and is found again with that office.
		String bySet = _dao.retrieveDataExchangeConfiguration("swt", "Keystone").toXmlString();
		assertTrue(bySet.contains(FLOW) && !bySet.contains("Eufaula"));
	}

	@Test
	public void invalidConfigurationIsNotStored() throws Exception
	{
		try
		{
			// The set names a data store that is not declared, so the store is refused. The cause
			// is a DataExchangeXmlException.
			_dao.storeDataExchangeConfiguration(configuration(XML.replace("dest-datastore='other'", "dest-datastore='none'")));
			fail("a set naming an undeclared data store must be refused");
		}
		catch (DbIoException e)
		{
			assertTrue(e.getCause() instanceof DataExchangeXmlException);
		}
		// The refused configuration left no set behind.
		assertFalse(_dao.retrieveDataExchangeConfiguration().toXmlString().contains("<set"));
	}

	@Test
	public void renamesAndDeletesSets() throws Exception
	{
		_dao.storeDataExchangeConfiguration(configuration(XML));
		// Renaming with "SWT" and deleting with "swt" both find the set, so the office ID is
		// matched without regard to case.
		_dao.renameDataExchangeSet("SWT", "Keystone", "Kaw");
		assertTrue(_dao.retrieveDataExchangeConfiguration("SWT", "Kaw").toXmlString().contains(FLOW));
		_dao.deleteDataExchangeSet("swt", "Kaw");
		assertFalse(_dao.retrieveDataExchangeConfiguration().toXmlString().contains(FLOW));
		try
		{
			// The set is already gone, so the SQLException under the DbIoException carries error
			// code 1403.
			_dao.deleteDataExchangeSet("SWT", "Kaw");
			fail("a missing set cannot be deleted");
		}
		catch (DbIoException e)
		{
			assertEquals(1403, ((SQLException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void requestsReplayAndBatchExchange() throws Exception
	{
		_dao.storeDataExchangeConfiguration(configuration(XML));
		BlockingQueue<Message> realtime = listen(_factory, _connection, _dao.getRealtimeQueueName());
		BlockingQueue<Message> status = listen(_factory, _connection, _dao.getStatusQueueName());
		// Replay sends one ReplayData message for each mapping of the set, KEYS first and then
		// FLOW. Each message carries the request ID and the time window.
		String requestId = _dao.replayDataMessages("SWT", "Keystone", 1000L, 2000L, "test", "localhost", null);
		Message first = next(realtime, "ReplayData");
		assertEquals(requestId, first.getStringProperty("request_id"));
		assertEquals(KEYS, first.getStringProperty("source"));
		assertEquals(2000L, first.getLongProperty("end_time"));
		assertEquals(FLOW, next(realtime, "ReplayData").getStringProperty("source"));

		// A batch exchange request goes to the status queue, not the realtime queue, and carries
		// the returned job ID.
		String jobId = _dao.requestBatchExchange("SWT", "Eufaula", "other", 1000L, 2000L, "test", "localhost");
		assertEquals(jobId, next(status, "BatchExchangeRequest").getStringProperty("job_id"));
		try
		{
			_dao.requestBatchExchange("SWT", "Nowhere", "other", 1000L, 2000L, "test", "localhost");
			fail("a missing set cannot be exchanged");
		}
		catch (DbIoException e)
		{
			assertEquals(1403, ((SQLException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void logsEngineAndBatchMessagesToTheStatusQueue() throws Exception
	{
		BlockingQueue<Message> status = listen(_factory, _connection, _dao.getStatusQueueName());
		// Each log call returns the ID of the message it sent.
		long[] ids = {_dao.logEngineStartupMessage("engine://a", "v1"), _dao.logEnginePauseMessage("engine://a"),
				_dao.logEngineResumeMessage("engine://a"), _dao.logEngineShutdownMessage("engine://a", true),
				_dao.logBatchStartMessage("SWT", "Keystone", "engine://a", "job1", "dss"),
				_dao.logBatchCompleteMessage("SWT", "Keystone", "engine://a", "job1", "dss", "done")};
		String[] types = {"EngineStartup", "EnginePause", "EngineResume", "EngineShutdown", "BatchStart", "BatchComplete"};
		for (int i = 0; i < types.length; i++)
		{
			Message message = next(status, types[i]);
			// The JMS message ID is "ID:" followed by the returned number.
			assertEquals("ID:" + ids[i], message.getJMSMessageID());
			assertEquals("engine://a", message.getStringProperty("engine_url"));
		}
		// Later messages get larger IDs, at least from the first message to the last.
		assertTrue(ids[0] < ids[5]);
	}

	@Test
	public void restartsRealtimeAndKeepsLastProcessedTime() throws Exception
	{
		BlockingQueue<Message> status = listen(_factory, _connection, _dao.getStatusQueueName());
		String requestId = _dao.restartRealtime("engine://a");
		assertEquals(requestId, next(status, "RestartRealtime").getStringProperty("request_id"));
		// Two updates for the same engine and set leave one row that holds the later time, 5000.
		_dao.updateLastProcessedTime("engine://a", "Keystone", 1000L);
		_dao.updateLastProcessedTime("engine://a", "Keystone", 5000L);
		try (ResultSet rs = _connection.createStatement().executeQuery(
				"SELECT COUNT(*), MAX(LAST_PROCESSED) FROM XCHG_LAST_PROCESSED"))
		{
			rs.next();
			assertEquals(1, rs.getInt(1));
			assertEquals(5000L, rs.getLong(2));
		}
	}

	@Test
	public void namesQueuesAndDataStoreOfTheDatabase() throws Exception
	{
		String id = _dao.getDatabaseDataStoreId();
		// The data store ID is the upper-cased last colon-separated part of the database URL.
		assertTrue(_factory.getDbConnection().getDatabaseUrl().toUpperCase().endsWith(":" + id));
		assertEquals(id, _factory.getDao(CwmsDataExchangeDao.class).getDatabaseDataStoreId(_connection));
		// Queue names begin with the data store ID, and the status and realtime queues differ.
		assertTrue(_dao.getStatusQueueName().startsWith(id));
		assertNotEquals(_dao.getStatusQueueName(), _dao.getRealtimeQueueName());
	}

	@Test
	public void listenersReceiveUntilRemovedOrClosed() throws Exception
	{
		CwmsJmsDao jms = _factory.getDao(CwmsJmsDao.class);
		String queue = _dao.getStatusQueueName();
		BlockingQueue<Message> first = new LinkedBlockingQueue<>();
		BlockingQueue<Message> second = new LinkedBlockingQueue<>();
		MessageListener one = first::add;
		MessageListener two = second::add;
		jms.addMessageListener(_connection, queue, one);
		jms.addMessageListener(_connection, queue, two);
		// A message is delivered to every listener on the queue.
		_dao.logEnginePauseMessage("engine://a");
		assertEquals("EnginePause", first.poll(5, TimeUnit.SECONDS).getJMSType());
		assertEquals("EnginePause", second.poll(5, TimeUnit.SECONDS).getJMSType());

		// After one listener is removed, only the other gets the next message.
		jms.removeMessageListener(queue, one);
		_dao.logEngineResumeMessage("engine://a");
		assertEquals("EngineResume", second.poll(5, TimeUnit.SECONDS).getJMSType());
		jms.removeMessageListener(queue, two);
		// No listener is registered when this message is sent. The next poll on first gets
		// EngineResume, which shows this message was not kept for a listener added later.
		_dao.logEnginePauseMessage("engine://a");
		jms.addMessageListener(_connection, queue, one);
		_dao.logEngineResumeMessage("engine://a");
		assertEquals("EngineResume", first.poll(5, TimeUnit.SECONDS).getJMSType());
		assertNull(second.poll(200, TimeUnit.MILLISECONDS));

		// Closing the subscribers stops delivery, even to a listener that is still registered.
		jms.closeSubscribers();
		_dao.logEnginePauseMessage("engine://a");
		assertNull(first.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void writesTheMessageServerLog() throws Exception
	{
		// The log row records the connection's user, no queue name, and the text as given.
		_factory.getDao(CwmsJmsDao.class).logMessageServerMessage(_connection, "server started");
		try (ResultSet rs = _connection.createStatement().executeQuery(
				"SELECT USER_NAME, QUEUE_NAME, MSG_TEXT FROM MESSAGE_LOG WHERE MSG_TYPE = 'MessageServer'"))
		{
			assertTrue(rs.next());
			assertEquals("CWMS_DEMO", rs.getString(1));
			assertNull(rs.getString(2));
			assertEquals("server started", rs.getString(3));
		}
	}
}
