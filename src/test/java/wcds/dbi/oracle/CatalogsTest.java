/*
 * Exercises the factory's DAOs against a seeded database: catalogs of locations, time series ids,
 * aliases, groups and reference lists, then lookup tables, texts, properties and characteristic
 * types. Before each test, seed builds a factory on a URL from newUrl, borrows a pooled connection
 * and inserts the rows the assertions count on. After each test, release hands the connection
 * back. Each catalog assertion reads one named column through the column helper, so expected lists
 * follow the catalog's row order.
 */
package wcds.dbi.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.characteristic.ICharacteristicType;
import hec.data.characteristic.JDomCharacteristicType;
import hec.data.characteristic.JDomCharacteristicTypeRef;
import hec.data.lookup.ILookupType;
import hec.data.lookup.JDomLookupTypeImpl;
import hec.data.meta.Catalog;
import hec.db.CatalogDao;
import hec.db.CharacteristicDao;
import hec.db.DbIoException;
import hec.db.DbNoDataFoundException;
import hec.db.cwms.CwmsLookupDao;
import hec.db.cwms.CwmsPropertiesDao;
import hec.db.cwms.CwmsTextDao;
import hec.db.util.LookupCategoryPrefix;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Catalogs, lookup tables, texts, properties and characteristic types through the factory and its DAOs on the H2 stand-in. */
public class CatalogsTest
{
	/**
	 * Set anew before each test by seed, so no test depends on another's factory.
	 */
	private OracleDirectDataAccessFactoryImpl _factory;
	private Connection _connection;

	@Before
	public void seed() throws Exception
	{
		_factory = OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		_connection = _factory.getPooledConnection();
		try (Statement statement = _connection.createStatement())
		{
			// Three locations in two offices, one SWT location group holding KEYS under the alias
			// Keystone Dam, and three time series ids: codes 1 and 2 at KEYS for SWT, code 3 at
			// DALLAS for SWF. Also one time series group holding only code 2, and a read privilege
			// for the mask KEYS.Elev.*.
			for (String sql : new String[]{
					"INSERT INTO AT_LOCATION (OFFICE_ID, LOCATION_ID, ELEVATION, VERTICAL_DATUM) VALUES"
							+ " ('SWT', 'KEYS', 220, 'NGVD29'), ('SWT', 'TULSA', 200, NULL), ('SWF', 'DALLAS', 130, NULL)",
					"INSERT INTO AT_LOC_GROUP VALUES ('SWT', 'Basin', 'Arkansas', 'Arkansas River basin')",
					"INSERT INTO AT_LOC_GROUP_ASSIGNMENT VALUES ('SWT', 'Basin', 'Arkansas', 'KEYS', 'Keystone Dam')",
					"INSERT INTO TS_ID (TS_CODE, OFFICE_ID, CWMS_TS_ID, LOCATION_ID, PARAMETER_ID) VALUES"
							+ " (1, 'SWT', 'KEYS.Elev.Inst.1Hour.0.Ccp-Rev', 'KEYS', 'Elev'), (2, 'SWT',"
							+ " 'KEYS.Flow-Out.Ave.1Hour.1Hour.Ccp-Rev', 'KEYS', 'Flow-Out'),"
							+ " (3, 'SWF', 'DALLAS.Flow.Inst.15Minutes.0.raw', 'DALLAS', 'Flow')",
					"INSERT INTO TS_GROUP VALUES ('SWT', 'Agency Aliases', 'USGS', 'USGS ids')",
					"INSERT INTO TS_GROUP_ASSIGN (OFFICE_ID, CATEGORY_ID, GROUP_ID, TS_CODE) VALUES ('SWT', 'Agency Aliases', 'USGS', 2)",
					"INSERT INTO SEC_TS_PRIVILEGE VALUES ('CWMS_DEMO', 'SWT', 'KEYS.Elev.*', 'read')"})
			{
				statement.executeUpdate(sql);
			}
		}
	}

	@After
	public void release() throws Exception
	{
		// As an @After method this runs even when a test's assertion fails, so every borrowed
		// connection is given back.
		_factory.closeConnection(_connection, false);
	}

	/**
	 * Looks up the column index by name for each row and collects the string values in row order.
	 */
	private static List<String> column(Catalog catalog, String name)
	{
		List<String> values = new ArrayList<>();
		for (List<String> row : catalog.getRows())
		{
			values.add(row.get(catalog.getColumnIndex(name)));
		}
		return values;
	}

	@Test
	public void catalogsLocationsByCategoryGroupAndOffice() throws Exception
	{
		CatalogDao dao = _factory.getDao(CatalogDao.class, _connection);
		// The unfiltered catalog spans both offices and is expected in id order, not insertion
		// order.
		assertEquals(Arrays.asList("DALLAS", "KEYS", "TULSA"), column(dao.getLocationCatalog(), "location_id"));
		Catalog inGroup = dao.getLocationCatalog("Basin", "Arkansas");
		assertEquals(Arrays.asList("KEYS"), column(inGroup, "location_id"));
		// The stored elevation 220 comes back as the string 220.0, with m as its unit.
		assertEquals("220.0", column(inGroup, "elevation").get(0));
		assertEquals("m", column(inGroup, "elev_unit_id").get(0));
		assertEquals(Arrays.asList("DALLAS"), column(dao.getLocationCatalog(null, null, "SWF"), "location_id"));
		Catalog location2 = dao.getLocation2Catalog("Basin", "Arkansas", "SWT");
		assertEquals(Arrays.asList("NGVD29"), column(location2, "vertical_datum"));
		// The Arkansas group belongs to SWT, so asking for it under SWF yields no rows.
		assertEquals(0, dao.getLocation2Catalog("Basin", "Arkansas", "SWF").size());
	}

	@Test
	public void catalogsTimeSeriesIdsByMaskWithPrivileges() throws Exception
	{
		CatalogDao dao = _factory.getDao(CatalogDao.class, _connection);
		// The lowercase mask keys.* still matches the uppercase KEYS ids.
		Catalog keys = dao.getTimeSeriesCatalog("keys.*", null, null, null, null, null);
		assertEquals(Arrays.asList("KEYS.Elev.Inst.1Hour.0.Ccp-Rev", "KEYS.Flow-Out.Ave.1Hour.1Hour.Ccp-Rev"),
				column(keys, "cwms_ts_id"));
		assertEquals(Arrays.asList("Elev", "Flow-Out"), column(keys, "parameter_id"));
		// Only the Elev series matches the seeded KEYS.Elev.* privilege, so it reads read and the
		// Flow-Out series reads none.
		assertEquals(Arrays.asList("read", "none"), column(keys, "user_privileges"));
		// The Arkansas group holds KEYS, so both KEYS series are listed.
		assertEquals(2, dao.getTimeSeriesCatalog(null, "Basin", "Arkansas", null, null, null).size());
		assertEquals(Arrays.asList("KEYS.Flow-Out.Ave.1Hour.1Hour.Ccp-Rev"),
				column(dao.getTimeSeriesCatalog(null, null, null, "Agency Aliases", "USGS", "SWT"), "cwms_ts_id"));
		// The Flow segment must match exactly, so KEYS.Flow-Out is left out and only the DALLAS id
		// remains.
		assertEquals(Arrays.asList("DALLAS.Flow.Inst.15Minutes.0.raw"),
				column(dao.getTimeSeriesCatalog("*.Flow.*", null, null, null, null, null), "cwms_ts_id"));
		// a mask that matches nothing gives an empty catalog, not an error
		assertEquals(0, dao.getTimeSeriesCatalog("NOPE*", null, null, null, null, null).size());
		// With no arguments, all three ids from both offices are listed.
		assertEquals(3, dao.getTimeSeriesCatalog().size());
	}

	@Test
	public void catalogsLocationAliases() throws Exception
	{
		CatalogDao dao = _factory.getDao(CatalogDao.class, _connection);
		// The ? in k?ys stands for one character, matched without regard to case.
		assertEquals(Arrays.asList("Keystone Dam"), column(dao.getLocationAliasCatalog("SWT", "k?ys"), "alias_id"));
		assertEquals(0, dao.getLocationAliasCatalog("SWT", "TULSA").size());
	}

	@Test
	public void catalogsReferenceLists() throws Exception
	{
		CatalogDao dao = _factory.getDao(CatalogDao.class, _connection);
		// These reference lists are not seeded here, so the test expects the database to hold them
		// already.
		assertTrue(column(dao.getStateCatalog(), "state_name").contains("Oklahoma"));
		Catalog counties = dao.getCountyCatalog();
		// Finds the row of the county Tulsa and reads the state initial from that same row.
		assertEquals("OK", column(counties, "state_initial").get(column(counties, "county_name").indexOf("Tulsa")));
		assertTrue(column(dao.getTimeZoneCatalog(), "time_zone_name").contains("US/Central"));
		assertTrue(column(dao.getParameterCatalog(), "parameter_id").contains("Flow-In"));
		assertEquals(Arrays.asList("PROJECT"), column(dao.getLocationKindCatalog(null, "pro*"), "location_kind_id"));
	}

	@Test
	public void catalogsLocationAndTsGroups() throws Exception
	{
		CatalogDao dao = _factory.getDao(CatalogDao.class, _connection);
		assertEquals(Arrays.asList("Arkansas"), column(dao.getLocationGroupCatalog("SWT"), "group_id"));
		assertEquals(0, dao.getLocationGroupCatalog("SWF").size());
		assertEquals(Arrays.asList("USGS ids"), column(dao.getTsGroupCatalog(), "group_desc"));
	}

	@Test
	public void readsStoresAndDeletesALookupTable() throws Exception
	{
		// Unlike the catalog DAO, this one is not bound to a connection, so each call passes it.
		CwmsLookupDao dao = _factory.getDao(CwmsLookupDao.class);
		LookupCategoryPrefix table = new LookupCategoryPrefix("AT_GATE_RELEASE_REASON", "RELEASE_REASON");
		ILookupType flood = new JDomLookupTypeImpl("SWT", "F", "Flood control", true);
		ILookupType water = new JDomLookupTypeImpl("SWT", "W", "Water supply", false);
		dao.storeList(_connection, table, Arrays.asList(flood, water));
		// Stores entry X under a null prefix. The next assertion shows that retrieving under
		// RELEASE_REASON leaves X out.
		dao.storeList(_connection, new LookupCategoryPrefix("AT_GATE_RELEASE_REASON", null),
				Arrays.asList(new JDomLookupTypeImpl("SWT", "X", null, true)));
		assertEquals(Arrays.asList(flood, water), dao.retrieveList(_connection, table, "SWT"));
		// A null office still gives SWT's two entries.
		assertEquals(Arrays.asList(flood, water), dao.retrieveList(_connection, table, null));
		assertTrue(dao.retrieveList(_connection, table, "SWF").isEmpty());
		// Only the given entry is removed; water stays.
		dao.deleteList(_connection, table, Arrays.asList(flood));
		assertEquals(Arrays.asList(water), dao.retrieveList(_connection, table, "SWT"));
		// a table without a category is refused as a database error
		LookupCategoryPrefix noCategory = new LookupCategoryPrefix(null, "RELEASE_REASON");
		// A null category is refused for reads and stores alike.
		assertThrows(DbIoException.class, () -> dao.retrieveList(_connection, noCategory, "SWT"));
		assertThrows(DbIoException.class, () -> dao.storeList(_connection, noCategory, Arrays.asList(water)));
	}

	@Test
	public void storesReadsUpdatesFindsAndDeletesText() throws Exception
	{
		CwmsTextDao dao = _factory.getDao(CwmsTextDao.class);
		long code = dao.storeText(_connection, "/notes/keys", "first", "Keystone notes");
		// Storing under an existing id returns the same code and replaces the text.
		assertEquals(code, dao.storeText(_connection, "/notes/keys", "second"));
		dao.storeText(_connection, "/notes/dallas", "other office", null, true, "SWF");
		try
		{
			// The uppercase id counts as the existing one, so ids compare without case. The
			// refusal leaves the stored text at second.
			dao.storeText(_connection, "/NOTES/KEYS", "again", null, true);
			fail("failIfExists must refuse an existing id");
		}
		catch (hec.db.DbIoException expected)
		{
			assertEquals("second", dao.retrieveText(_connection, "/notes/keys", "SWT"));
		}
		// A null text with a new description leaves the stored text unchanged.
		dao.updateText(_connection, "/notes/keys", null, "new description");
		assertEquals("second", dao.retrieveText(_connection, "/notes/keys"));
		dao.updateText(_connection, "/notes/keys", "third");
		assertEquals("third", dao.retrieveText(_connection, "/notes/keys"));
		// Each row is an id and its office. A null office matches both offices, and the SWF id is
		// expected first.
		String[][] ids = dao.getMatchingIds(_connection, "/notes/*", null);
		assertEquals("/notes/dallas", ids[0][0]);
		assertEquals("SWF", ids[0][1]);
		assertEquals(1, dao.getMatchingIds(_connection, "/notes/*", "SWT").length);
		dao.deleteText(_connection, "/notes/keys");
		try
		{
			dao.retrieveText(_connection, "/notes/keys");
			fail("a deleted text must be missing");
		}
		catch (DbNoDataFoundException expected)
		{
			// The missing-data exception is expected to carry an SQLException cause with error
			// code 1403.
			assertEquals(1403, ((java.sql.SQLException) expected.getCause()).getErrorCode());
		}
	}

	@Test
	public void readsListsSetsAndDeletesProperties() throws Exception
	{
		CwmsPropertiesDao dao = _factory.getDao(CwmsPropertiesDao.class);
		// Before any property is set, the given default comes back.
		assertEquals("dflt", dao.getProperty(_connection, "CWMSDB", "timeout", "dflt", "SWT"));
		dao.setProperty(_connection, "CWMSDB", "timeout", "30", "seconds", null);
		// The test expects this call, with the name in other case and office SWT, to replace the
		// value of the call above while that call's comment stays. Both therefore refer to one
		// property.
		dao.setProperty(_connection, "CWMSDB", "TIMEOUT", "60", "SWT");
		dao.setProperty(_connection, "CWMSDB", "retries", "3", "SWF");
		String[] comment = new String[1];
		// The single-element array receives the property's comment, here seconds.
		assertEquals("60", dao.getProperty(_connection, comment, "cwmsdb", "timeout", "dflt", "SWT"));
		assertEquals("seconds", comment[0]);
		assertEquals(2, dao.getProperties(_connection, "CWMS*", "*").size());
		// Rows are maps keyed by column name, and re?ries matches retries.
		List<java.util.Map<String, String>> swf = dao.getProperties(_connection, "CWMSDB", "re?ries", "SWF");
		assertEquals("3", swf.get(0).get("value"));
		dao.deleteProperty(_connection, "CWMSDB", "timeout", "SWT");
		// After deleting the SWT property, a null office falls back to the default, which shows
		// the null office above resolved to the same property.
		assertEquals("dflt", dao.getProperty(_connection, "CWMSDB", "timeout", "dflt", null));
	}

	@Test
	public void storesReadsListsAndDeletesCharacteristicTypes() throws Exception
	{
		CharacteristicDao dao = _factory.getDao(CharacteristicDao.class, _connection);
		JDomCharacteristicTypeRef ref = new JDomCharacteristicTypeRef("SWT", "Outlet", "Tainter Gate");
		JDomCharacteristicType gate = new JDomCharacteristicType(ref);
		// Name, value and comment. The comment is read back later through getPropertyComment.
		gate.setProperty("width", "12.2", "m");
		dao.storeCharacteristicType(gate);
		JDomCharacteristicType sluice = new JDomCharacteristicType(new JDomCharacteristicTypeRef("SWT", "Outlet", "Sluice"));
		sluice.setProperty("height", "3", null);
		JDomCharacteristicType turbine = new JDomCharacteristicType(new JDomCharacteristicTypeRef("SWT", "Turbine", "Kaplan"));
		turbine.setProperty("blades", "5", null);
		dao.storeCharacteristicTypeList(Arrays.asList(sluice, turbine));

		JDomCharacteristicType read = (JDomCharacteristicType) dao.retrieveCharacteristicType(ref);
		assertEquals("12.2", read.getPropertyValue("width"));
		assertEquals("m", read.getProperties().get(0).getPropertyComment());
		// Tainter Gate and Sluice share the Outlet category, while Kaplan is under Turbine and is
		// left out.
		List<ICharacteristicType> outlets = dao.retrieveCharacteristicTypeList("SWT", "Outlet");
		assertEquals(2, outlets.size());
		dao.deleteCharacteristicType(read);
		assertEquals(1, dao.retrieveCharacteristicTypeList("SWT", "Outlet").size());
		// Retrieving a deleted type is expected to return an object without the width rather than
		// throw.
		assertNull(((JDomCharacteristicType) dao.retrieveCharacteristicType(ref)).getPropertyValue("width"));
		try
		{
			dao.storeCharacteristicType(new JDomCharacteristicType());
			fail("a type without office and category cannot be stored");
		}
		catch (hec.db.DbIoException expected)
		{
			// A type with no office or category is refused with a DbIoException that wraps the
			// model's JDomDataObjectException.
			assertTrue(expected.getCause() instanceof hec.data.JDomDataObjectException);
		}
	}
}
