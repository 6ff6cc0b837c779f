/*
 * Covers the data stream DAO that the direct factory hands out for one pooled connection, on a
 * fresh database seeded with two DATA_STREAM rows for office SWT. GOES is active with processing
 * criteria. LRGS is inactive with on-the-fly text. The tests read criteria through out arrays and
 * check state. They also check that notify calls only publish a status-queue message, which setUp
 * subscribes to, while confirm calls also change the stored state.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.db.DataExchangeDao;
import hec.db.DataStreamDao;
import hec.db.DataStreamDao.DataStreamState;
import hec.db.DbIoException;
import hec.db.cwms.CwmsDataStreamDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;

import javax.jms.Message;

import org.junit.Before;
import org.junit.Test;

/** Data stream criteria and states through the factory on the H2 stand-in, with streams seeded in DATA_STREAM. */
public class OracleDataStreamDaoImplTest
{
	OracleDirectDataAccessFactoryImpl _factory;
	Connection _connection;
	DataStreamDao _dao;
	BlockingQueue<Message> _status;

	@Before
	public void setUp() throws Exception
	{
		_factory = OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		_connection = _factory.getPooledConnection();
		// GOES is seeded Active with a criteria flag and criteria text. LRGS is seeded Inactive
		// with an on-the-fly flag and the text "otf".
		_connection.createStatement().execute("INSERT INTO DATA_STREAM VALUES "
				+ "('SWT', 'GOES', 'Active', TRUE, 'KEYS.Elev=HG', FALSE, NULL), "
				+ "('SWT', 'LRGS', 'Inactive', FALSE, NULL, TRUE, 'otf')");
		_dao = _factory.getDao(DataStreamDao.class, _connection);
		String queue = _factory.getDao(DataExchangeDao.class, _connection).getStatusQueueName();
		// The subscription is made before any test call, so no status message is missed.
		_status = OracleDataExchangeDaoImplTest.listen(_factory, _connection, queue);
	}

	@Test
	public void readsProcessCriteria() throws Exception
	{
		// One-element arrays act as out parameters, which getProcessCriteria fills in.
		boolean[] useCrit = new boolean[1];
		String[] crit = new String[1];
		boolean[] useOtf = new boolean[1];
		String[] otf = new String[1];
		// The lower-case office and stream IDs still match the upper-case rows.
		_dao.getProcessCriteria("swt", "goes", useCrit, crit, useOtf, otf);
		assertTrue(useCrit[0]);
		assertEquals("KEYS.Elev=HG", crit[0]);
		assertFalse(useOtf[0]);
		_dao.getProcessCriteria("SWT", "LRGS", useCrit, crit, useOtf, otf);
		assertEquals("otf", otf[0]);
		try
		{
			// A stream that is not there gives a DbIoException around an SQLException with code
			// 1403.
			_dao.getProcessCriteria("SWT", "NONE", useCrit, crit, useOtf, otf);
			fail("a missing stream has no criteria");
		}
		catch (DbIoException e)
		{
			assertEquals(1403, ((SQLException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void readsNotifiesAndConfirmsState() throws Exception
	{
		assertEquals(DataStreamState.Inactive, _dao.getDataStreamState("SWT", "LRGS"));
		// Notifying only publishes the change. The stored state is still Inactive afterwards.
		_dao.notifyDataStreamState("LRGS", DataStreamState.Startup, DataStreamState.Inactive, "SWT");
		Message notice = OracleDataExchangeDaoImplTest.next(_status, "NotifyDataStreamState");
		assertEquals("Startup", notice.getStringProperty("new_state"));
		assertEquals("Inactive", notice.getStringProperty("old_state"));
		assertEquals(DataStreamState.Inactive, _dao.getDataStreamState("SWT", "LRGS"));

		// Confirming the same change publishes a message with the confirming component's port and
		// stores the new state.
		_dao.confirmDataStreamState("decoder", "1", "localhost", 9000, "LRGS", DataStreamState.Startup,
				DataStreamState.Inactive, "SWT");
		assertEquals(9000, OracleDataExchangeDaoImplTest.next(_status, "ConfirmDataStreamState").getIntProperty("port"));
		assertEquals(DataStreamState.Startup, _dao.getDataStreamState("SWT", "LRGS"));
	}

	@Test
	public void announcesCriteriaChangesAndTellsActiveStreams() throws Exception
	{
		_dao.notifyCriteriaModified("GOES", "SWT");
		assertEquals("GOES", OracleDataExchangeDaoImplTest.next(_status, "NotifyCriteriaModified")
				.getStringProperty("data_stream_id"));
		_dao.confirmCriteriaReloaded("decoder", "1", "localhost", 9000, "GOES", "SWT");
		assertEquals("decoder", OracleDataExchangeDaoImplTest.next(_status, "ConfirmCriteriaReloaded")
				.getStringProperty("component"));
		// Whether a stream is active follows the seeded rows: GOES is active and LRGS is not.
		assertTrue(_dao.isDataStreamActive("GOES", "SWT"));
		assertFalse(_dao.isDataStreamActive("LRGS", "SWT"));
		assertTrue(_factory.getDao(CwmsDataStreamDao.class).isDataStreamActive(_connection, "GOES", "SWT"));
	}
}
