/*
 * Exercises the time series DAO end to end, with each test building a factory from demoFactory()
 * and a DAO bound to one of its pooled connections. Tests store hourly data sets built by
 * dataSet() and elevation(), then read them back through templates whose window, T0 to T0 + 10
 * hours, covers every stored value. Reads convert to the template's units, or keep the stored
 * units when the template's units are null, and skip missing values. They also tell apart a series
 * without data, a window without data and an unknown identifier. Where SQL run through sql() on
 * another pooled connection must see the DAO's writes, the test calls commitConnection() first.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.TimeWindowMap;
import hec.data.Units;
import hec.data.tx.AssignedTimeSeries;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DataSetTxVertDatum;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.db.DaoLookupFactory;
import hec.db.DbIoException;
import hec.db.DbNoDataFoundException;
import hec.db.TimeSeriesDao;
import hec.io.VerticalDatumContainer;
import hec.lang.Const;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rma.util.RMAConst;
import rma.util.lookup.Lookups;

import usace.cwms.db.h2.CwmsDbTsH2;

/** Storing, reading and deleting time series through the factory and the DAOs on the H2 stand-in. */
public class OracleTimeSeriesDaoImplTest
{
	/**
	 * Fixed start of every data set and template window; every stored time is T0 plus a whole
	 * number of hours.
	 */
	private static final long T0 = 1_700_000_000_000L;
	private static final long HOUR = 3_600_000L;
	/**
	 * Stored in slots that reads are expected to skip, as the unit-conversion and extents tests
	 * show.
	 */
	private static final double MISSING = RMAConst.UNDEF_DOUBLE;
	/**
	 * Identifier, under office SWT, of the series most tests write.
	 */
	private static final String STAGE = "Keys.Stage.Inst.1Hour.0.Test";

	private OracleDirectDataAccessFactoryImpl _factory;
	private TimeSeriesDao _dao;

	@Before
	public void connect() throws Exception
	{
		// Rebuilt before each test and released in close(); the DAO is bound to one pooled
		// connection of this factory.
		_factory = OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		_factory.connect();
		_dao = _factory.getDao(TimeSeriesDao.class, _factory.getPooledConnection());
	}

	@After
	public void close() throws Exception
	{
		// The DAO is closed before the factory whose pooled connection it holds.
		_dao.close();
		_factory.close();
	}

	private static DataSetTxTemplate template(String tsId, String units)
	{
		// Office SWT, with a window from T0 to T0 + 10h that covers every data set stored here (at
		// most six values, ending at T0 + 5h); null units ask for the stored units.
		return new DataSetTxTemplate(new DescriptionTx("SWT", tsId), new Units(units), T0, T0 + 10 * HOUR);
	}

	/** Hourly values from T0, each with the quality. */
	private static DataSetTx dataSet(String tsId, String units, int quality, double... values) throws Exception
	{
		long[] times = new long[values.length];
		QualityTx qualityTx = new QualityTx(values.length);
		for (int i = 0; i < values.length; i++)
		{
			// For three values the times are T0, T0 + 1h and T0 + 2h; every slot gets the same
			// quality, which a test may change per slot afterwards through getQualityTx().
			times[i] = T0 + i * HOUR;
			qualityTx.setIntegerAt(quality, i);
		}
		return new DataSetTx(template(tsId, units), times, values, qualityTx, new Units(units));
	}

	private static DataSetTx elevation(String location, double datumElevation) throws Exception
	{
		// Datum document in feet whose elevation is the argument; the list test expects 615 to
		// read back as 187.452 in metres (615 × 0.3048).
		String xml = "<vertical-datum-info unit=\"ft\"><native-datum>NGVD-29</native-datum><elevation>"
				+ datumElevation + "</elevation></vertical-datum-info>";
		// Two values, 600 and 601 ft, at T0 and T0 + 1h, under the identifier location +
		// ".Elev.Inst.1Hour.0.Test".
		return new DataSetTxVertDatum(dataSet(location + ".Elev.Inst.1Hour.0.Test", "ft", 0, 600, 601),
				new VerticalDatumContainer(xml));
	}

	private void sql(String sql) throws Exception
	{
		// Runs one update on a separate pooled connection, so anything the DAO wrote must be
		// committed first for the statement to see it.
		Connection connection = _factory.getPooledConnection();
		try (Statement statement = connection.createStatement())
		{
			statement.executeUpdate(sql);
		}
		_factory.closeConnection(connection, true);
	}

	@Test
	public void storesOneSeriesAndReadsItBackInOtherUnits() throws Exception
	{
		Connection connection = _factory.getPooledConnection();
		// The DAO lookup registered under the factory's service path must hand out this package's
		// time series DAO implementation for a plain connection, which is given back at once
		// because the rest of the test uses _dao.
		DaoLookupFactory lookupFactory = Lookups.forPath(AbstractOracleDataAccessFactory.ORACLE_LOOKUP_DAO_FACTORY_SERVICE)
				.lookup(DaoLookupFactory.class);
		assertTrue(lookupFactory.getDao(connection, TimeSeriesDao.class) instanceof OracleTimeSeriesDaoImpl);
		_factory.closeConnection(connection, false);

		// The first slot is MISSING, so only T0 + 1h and T0 + 2h come back.
		assertTrue(_dao.storeTimeSeriesData(dataSet(STAGE, "ft", 3, MISSING, 10, 20), Const.REPLACE_ALL, false) != null);
		// In metres, 10 ft × 0.3048 = 3.048 and 20 ft gives 6.096; quality 3 stays on each value.
		DataSetTx inMetres = _dao.retrieveDataSetTx(template(STAGE, "m"));
		assertEquals("m", inMetres.getUnits().toString());
		assertArrayEquals(new long[]{T0 + HOUR, T0 + 2 * HOUR}, inMetres.getTimes());
		assertArrayEquals(new double[]{3.048, 6.096}, inMetres.getValues(), 1e-9);
		assertArrayEquals(new int[]{3, 3}, inMetres.getQualityTx().getIntQuality());
		// Null units return the values as stored, in feet.
		DataSetTx stored = _dao.retrieveDataSetTx(template(STAGE, null));
		assertEquals("ft", stored.getUnits().toString());
		assertArrayEquals(new double[]{10, 20}, stored.getValues(), 1e-9);
	}

	@Test
	public void errorPathsNoDataProtectedValuesAndUnknownIdentifier() throws Exception
	{
		// An identifier with no values: reading it throws the no-data subtype instead of returning
		// null.
		_dao.storeTimeSeriesIdentifier(new DescriptionTx("SWT", STAGE));
		try
		{
			_dao.retrieveDataSetTx(template(STAGE, null));
			fail("a series without data");
		}
		catch (DbNoDataFoundException expected)
		{
			// vendor code 1403
		}

		// A protected 10, then an unprotected 11 stored with the last argument false, leaves 10 in
		// place; with true, the 12 replaces it.
		_dao.storeTimeSeriesData(dataSet(STAGE, "ft", CwmsDbTsH2.PROTECTED, 10), Const.REPLACE_ALL, false);
		_dao.storeTimeSeriesData(dataSet(STAGE, "ft", 0, 11), Const.REPLACE_ALL, false);
		assertEquals(10, _dao.retrieveDataSetTx(template(STAGE, "ft")).getValues()[0], 0);
		_dao.storeTimeSeriesData(dataSet(STAGE, "ft", 0, 12), Const.REPLACE_ALL, true);
		assertEquals(12, _dao.retrieveDataSetTx(template(STAGE, "ft")).getValues()[0], 0);
		// The window starts at T0 + 5h and misses the only value at T0, so for a series that has
		// data elsewhere the read returns null instead of throwing.
		DataSetTxTemplate later = template(STAGE, "ft");
		later.setStartTime(T0 + 5 * HOUR);
		assertNull(_dao.retrieveDataSetTx(later));

		try
		{
			// A never-stored identifier fails with a DbIoException that is not the no-data
			// subtype, which lets callers tell an unknown series from an empty one.
			_dao.retrieveDataSetTx(template("Nowhere.Stage.Inst.1Hour.0.Test", "ft"));
			fail("an unknown identifier");
		}
		catch (DbIoException expected)
		{
			assertTrue(!(expected instanceof DbNoDataFoundException));
		}
	}

	@Test
	public void storesAListAndReadsListAndMapWithVerticalDatums() throws Exception
	{
		String flow = "Keys.Flow.Inst.1Hour.0.Test";
		// Two elevation series with vertical datums around a flow series in one call; the flow
		// data set carries no datum.
		_dao.storeTimeSeriesDataList(List.of(elevation("Keys", 615), dataSet(flow, "cfs", 0, 100, 200),
				elevation("Tulsa", 580)), Const.REPLACE_ALL, false);
		// the first template has no office: the session's; the third one's window has no data
		DataSetTxTemplate empty = template("Tulsa.Elev.Inst.1Hour.0.Test", "ft");
		// Starts after Tulsa's values at T0 and T0 + 1h, so this template finds nothing; the
		// fourth template reads Tulsa over the full window.
		empty.setStartTime(T0 + 5 * HOUR);
		List<DataSetTxTemplate> templates = List.of(new DataSetTxTemplate(new DescriptionTx(null,
				"Keys.Elev.Inst.1Hour.0.Test"), new Units("m"), T0, T0 + 10 * HOUR),
				template(flow, "cms"), empty, template("Tulsa.Elev.Inst.1Hour.0.Test", "ft"));

		// The same four-template read runs with a cursor limit above and then below the number of
		// templates; both passes must give identical results, including the null at index 2.
		for (String cursors : new String[]{"300", "2"})
		{
			System.setProperty(CwmsDbTsH2.MAX_OPEN_CURSORS, cursors);
			List<DataSetTx> list = _dao.retrieveDataSetTxList(templates);
			assertEquals(4, list.size());
			assertNull(list.get(2));
			// 100 and 200 cfs read as cms: 100 × 0.028316846592 = 2.8316846592.
			assertArrayEquals(new double[]{2.8316846592, 5.6633693184}, list.get(1).getValues(), 1e-9);
			// The datum document follows the template's units: 615 ft becomes 187.452 m.
			assertTrue(((DataSetTxVertDatum) list.get(0)).getVerticalDatumInfo().contains("<elevation>187.452"));
			assertTrue(((DataSetTxVertDatum) list.get(3)).getVerticalDatumInfo().contains("NGVD-29"));
		}
		// System properties are JVM-wide, so the limit is cleared before the map read and before
		// any later test.
		System.clearProperty(CwmsDbTsH2.MAX_OPEN_CURSORS);

		// Keyed by the template objects themselves; the empty-window template is present as a key
		// with a null value, and the flow entry is a plain data set.
		Map<DataSetTxTemplate, DataSetTx> map = _dao.retrieveDataSetTxMap(templates);
		assertArrayEquals(new double[]{600, 601}, map.get(templates.get(3)).getValues(), 0);
		assertTrue(((DataSetTxVertDatum) map.get(templates.get(3))).getVerticalDatumInfo().contains("NGVD-29"));
		assertTrue(!(map.get(templates.get(1)) instanceof DataSetTxVertDatum));
		assertTrue(map.containsKey(empty) && map.get(empty) == null);
	}

	@Test
	public void storesAndRetrievesInTheBackground() throws Exception
	{
		String flow = "Keys.Flow.Inst.1Hour.0.Test";
		// Both submit calls take the factory and return futures; get() waits for each store, so
		// the reads that follow find the values.
		assertTrue(_dao.submitStoreTimeSeriesData(_factory, dataSet(STAGE, "ft", 0, 1, 2), Const.REPLACE_ALL, false)
				.get() != null);
		assertTrue(_dao.submitStoreTimeSeriesData(_factory, List.of(dataSet(flow, "cfs", 0, 5)), Const.REPLACE_ALL,
				false).get() != null);
		// A retrieve can be submitted the same way; the flow stored in the background is read
		// directly through _dao.
		assertArrayEquals(new double[]{1, 2}, _dao.submitRetrieveDataSetTx(_factory, template(STAGE, "ft")).get()
				.getValues(), 0);
		assertArrayEquals(new double[]{5}, _dao.retrieveDataSetTx(template(flow, "cfs")).getValues(), 0);
	}

	@Test
	public void createsUpdatesRenamesAndDeletesIdentifiers() throws Exception
	{
		DescriptionTx stage = new DescriptionTx("SWT", STAGE);
		_dao.storeTimeSeriesIdentifier(stage);
		try
		{
			// Storing the same identifier a second time is refused.
			_dao.storeTimeSeriesIdentifier(stage);
			fail("the identifier exists");
		}
		catch (DbIoException expected)
		{
			// already exists
		}
		// The update changes the offset and active flag; the commit lets sql(), on another
		// connection, delete the row by those columns.
		stage.setUtcIntervalOffsetInMinutes(15);
		stage.setActive(false);
		_dao.updateTimeSeriesIdentifier(stage);
		_dao.commitConnection();
		// only the updated row is deleted, so creating the identifier again must succeed
		sql("DELETE FROM TS_ID WHERE UTC_OFFSET_MINUTES = 15 AND ACTIVE_FLAG = FALSE AND CWMS_TS_ID = '" + STAGE + "'");
		_dao.storeTimeSeriesIdentifier(stage);

		DescriptionTx renamed = new DescriptionTx("SWT", "Keys.Stage.Inst.1Hour.0.Rev");
		// Renaming carries the stored value 7 over to the new identifier.
		_dao.storeTimeSeriesData(dataSet(STAGE, "ft", 0, 7), Const.REPLACE_ALL, false);
		_dao.renameTimeSeriesIdentifier(stage, renamed);
		assertEquals(7, _dao.retrieveDataSetTx(template(renamed.toString(), "ft")).getValues()[0], 0);
		try
		{
			// An identifier that still has values cannot be deleted alone; either its data goes
			// first or the cascade delete is used.
			_dao.deleteTimeSeriesIdentifier(renamed);
			fail("an identifier with data is not deleted alone");
		}
		catch (DbIoException expected)
		{
			// still has values
		}
		// After the data delete the identifier remains (no-data subtype); after the identifier
		// delete it is unknown (plain DbIoException).
		_dao.deleteTimeSeriesData(renamed);
		assertGone(renamed, true);
		_dao.deleteTimeSeriesIdentifier(renamed);
		assertGone(renamed, false);
		_dao.storeTimeSeriesData(dataSet(STAGE, "ft", 0, 8), Const.REPLACE_ALL, false);
		// The cascade removes identifier and value together in one call.
		_dao.deleteTimeSeriesCascade(stage);
		assertGone(stage, false);
	}

	/** The series has no data, and with keptIdentifier false no identifier either. */
	private void assertGone(DescriptionTx description, boolean keptIdentifier) throws Exception
	{
		try
		{
			_dao.retrieveDataSetTx(template(description.toString(), "ft"));
			fail("deleted");
		}
		catch (DbIoException expected)
		{
			// keptIdentifier true expects the no-data subtype, false any other DbIoException,
			// matching the two read failures shown earlier.
			assertEquals(keptIdentifier, expected instanceof DbNoDataFoundException);
		}
	}

	@Test
	public void deletesValuesInsideTimeWindows() throws Exception
	{
		// Values 0 to 5 at T0 to T0 + 5h; index 2 (T0 + 2h) is then made protected.
		double[] values = {0, 1, 2, 3, 4, 5};
		DataSetTx dataSet = dataSet(STAGE, "ft", 0, values);
		dataSet.getQualityTx().setIntegerAt(CwmsDbTsH2.PROTECTED, 2);
		_dao.storeTimeSeriesData(dataSet, Const.REPLACE_ALL, false);
		// Committed because the deletes are given the factory rather than the DAO's connection.
		_dao.commitConnection();

		TimeWindowMap windows = new TimeWindowMap();
		// [T0 + 1h, T0 + 3h] inclusive covers indices 1 to 3; (T0 + 3h, T0 + 5h) exclusive adds
		// only index 4, so index 5 stays.
		windows.addTimeWindow(new Date(T0 + HOUR), true, new Date(T0 + 3 * HOUR), true);
		windows.addTimeWindow(new Date(T0 + 3 * HOUR), false, new Date(T0 + 5 * HOUR), false);
		Map<DescriptionTx, TimeWindowMap> deleteMap = Map.of(new DescriptionTx("SWT", STAGE), windows);
		try
		{
			// With OverrideProtection.Error the protected value in the first window fails the
			// whole call, and the count afterwards shows all six values remain.
			_dao.deleteTimeSeriesValues(_factory, "SWT", deleteMap, TimeSeriesDao.OverrideProtection.Error);
			fail("a protected value is in the window");
		}
		catch (DbIoException expected)
		{
			// nothing deleted
		}
		assertEquals(6, _dao.retrieveDataSetTx(template(STAGE, "ft")).getNumberValues());
		// a good window, then one of an unknown series in a later call: the good one is rolled back
		TimeWindowMap first = new TimeWindowMap();
		first.addTimeWindow(new Date(T0), true, new Date(T0 + HOUR), true);
		TimeWindowMap unknown = new TimeWindowMap();
		unknown.addTimeWindow(new Date(T0), true, new Date(T0 + HOUR), false);
		try
		{
			// A window on the real series together with one on an unknown series: the call fails
			// and the count shows none of the real series' values were removed.
			_dao.deleteTimeSeriesValues(_factory, "SWT", Map.of(new DescriptionTx("SWT", STAGE), first,
					new DescriptionTx("SWT", "Nowhere.Stage.Inst.1Hour.0.Test"), unknown), TimeSeriesDao.OverrideProtection.False);
			fail("an unknown series");
		}
		catch (DbIoException expected)
		{
			// nothing deleted
		}
		assertEquals(6, _dao.retrieveDataSetTx(template(STAGE, "ft")).getNumberValues());
		// With OverrideProtection.False the protected value is kept while the rest of the windows
		// go: indices 1, 3 and 4 are deleted, leaving 0, 2 and 5.
		_dao.deleteTimeSeriesValues(_factory, "SWT", deleteMap, TimeSeriesDao.OverrideProtection.False);
		assertArrayEquals(new double[]{0, 2, 5}, _dao.retrieveDataSetTx(template(STAGE, "ft")).getValues(), 0);
	}

	@Test
	public void findsTheFirstAndLastTimeOfASeries() throws Exception
	{
		// Missing values sit at both ends, T0 and T0 + 3h.
		_dao.storeTimeSeriesData(dataSet(STAGE, "ft", 0, MISSING, 1, 2, MISSING), Const.REPLACE_ALL, false);
		TimeZone utc = TimeZone.getTimeZone("UTC");
		// With the last argument false the extents include the missing slots, T0 to T0 + 3h; with
		// true they shrink to the first and last real values, T0 + 1h to T0 + 2h.
		assertArrayEquals(new Timestamp[]{new Timestamp(T0), new Timestamp(T0 + 3 * HOUR)},
				_dao.getTimeSeriesExtents("SWT", STAGE, utc, null, false));
		assertArrayEquals(new Timestamp[]{new Timestamp(T0 + HOUR), new Timestamp(T0 + 2 * HOUR)},
				_dao.getTimeSeriesExtents("SWT", STAGE, utc, null, true));
	}

	@Test
	public void listsTheSeriesAssignedToGroups() throws Exception
	{
		String flow = "Keys.Flow.Inst.1Hour.0.Test";
		_dao.storeTimeSeriesDataList(List.of(dataSet(STAGE, "ft", 0, 1), dataSet(flow, "cfs", 0, 2)),
				Const.REPLACE_ALL, false);
		// Committed so the group rows written through sql() on another connection can use both
		// TS_ID rows.
		_dao.commitConnection();
		sql("INSERT INTO TS_GROUP VALUES ('SWT', 'Agency Aliases', 'Keys', NULL)");
		// One assignment per TS_ID row, aliased 'KEYS-' plus its parameter, so the Stage series
		// gets KEYS-Stage.
		sql("INSERT INTO TS_GROUP_ASSIGN SELECT 'SWT', 'Agency Aliases', 'Keys', TS_CODE, 'KEYS-' || PARAMETER_ID, 1,"
				+ " NULL FROM TS_ID");
		// Nested by group category, then group; the expected order puts the Flow series before the
		// Stage series, as their identifiers sort.
		Map<String, Map<String, List<AssignedTimeSeries>>> assigned = _dao.retrieveAssignedTimeSeries();
		List<AssignedTimeSeries> keys = assigned.get("Agency Aliases").get("Keys");
		assertEquals(2, keys.size());
		assertEquals(flow, keys.get(0).getTimeSeriesId());
		assertEquals("KEYS-Stage", keys.get(1).getAliasId());
	}
}
