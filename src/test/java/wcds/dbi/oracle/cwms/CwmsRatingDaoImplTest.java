/*
 * Exercises the ratings DAO through a factory on a new database for each test. Each test stores
 * one template, one KEYS specification and ratings sent as XML. storeTwoRatings writes two
 * three-point ratings, effective at the start of 2020 and 2021. The tests read them back as XML,
 * catalog their dates, rate and reverse rate through the curve in effect, and report extents.
 * Deletes go from curves to spec to template, and DbIoException causes carry the checked messages.
 */
package wcds.dbi.oracle.cwms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.data.Parameter;
import hec.data.cwmsRating.RatingSpec;
import hec.data.cwmsRating.RatingTemplate;
import hec.data.rating.IRatingExtents;
import hec.data.rating.IRatingSpecification;
import hec.data.rating.JDomRatingSpecification;
import hec.data.rating.JDomRatingTemplate;
import hec.data.rating.ParameterValues;
import hec.data.rating.RatingInput;
import hec.data.rating.RatingOutput;
import hec.data.rating.ReverseRatingInput;
import hec.db.DbIoException;
import hec.db.cwms.CwmsRatingDao;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import wcds.dbi.oracle.OracleDirectDataAccessFactoryImpl;
import wcds.dbi.oracle.OracleDirectDataAccessFactoryTest;

/** The ratings DAO on the H2 stand-in, reached through the factory as the host reaches it. */
public class CwmsRatingDaoImplTest
{
	private static final String TEMPLATE = "Elev;Flow.Standard";
	/**
	 * Built by concatenation as "KEYS.Elev;Flow.Standard.Production".
	 */
	private static final String SPEC = "KEYS." + TEMPLATE + ".Production";
	/**
	 * Each date is UTC midnight; MID_2020 falls between the two effective dates.
	 */
	private static final Date Y2020 = date("2020-01-01"), MID_2020 = date("2020-06-01"), Y2021 = date("2021-01-01");

	private OracleDirectDataAccessFactoryImpl _factory;
	private Connection _connection;
	private CwmsRatingDao _dao;
	private IRatingSpecification _spec;

	private static Date date(String day)
	{
		return Date.from(Instant.parse(day + "T00:00:00Z"));
	}

	/** A rating of SPEC in the XML form of the stand-ins; points are ind, dep pairs. */
	private static String rating(String effective, double... points)
	{
		// Every rating is for office SWT in ft;cfs and becomes effective at UTC midnight of the
		// given day.
		StringBuilder xml = new StringBuilder("<simple-rating office-id=\"SWT\"><rating-spec-id>" + SPEC
				+ "</rating-spec-id><units-id>ft;cfs</units-id><effective-date>" + effective
				+ "T00:00:00Z</effective-date><rating-points>");
		// Points are read in pairs, so an odd count throws on points[i + 1].
		for (int i = 0; i < points.length; i += 2)
		{
			xml.append("<point><ind>").append(points[i]).append("</ind><dep>").append(points[i + 1]).append("</dep></point>");
		}
		return xml.append("</rating-points></simple-rating>").toString();
	}

	private static ByteArrayInputStream stream(String xml)
	{
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void setUp() throws Exception
	{
		_factory = OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		_connection = _factory.getPooledConnection();
		_dao = _factory.getDao(CwmsRatingDao.class);
		_spec = new JDomRatingSpecification("SWT", SPEC);
	}

	@After
	public void tearDown() throws Exception
	{
		_factory.closeConnection(_connection, false);
	}

	private void storeTemplateAndSpec() throws Exception
	{
		// A true flag refuses an existing template, as the first test shows.
		_dao.storeRatingTemplate(_connection, new RatingTemplate("SWT", TEMPLATE, "elevation to flow"), true);
		_dao.storeRatingSpec(_connection, new RatingSpec("SWT", SPEC, "Keystone"), true);
	}

	private void storeTwoRatings() throws Exception
	{
		storeTemplateAndSpec();
		// The 2020 curve maps 700, 710, 720 ft to 0, 1000, 5000 cfs; the 2021 curve doubles 1000
		// to 2000 and raises 5000 to 6000.
		String xml = "<ratings>" + rating("2020-01-01", 700, 0, 710, 1000, 720, 5000)
				+ rating("2021-01-01", 700, 0, 710, 2000, 720, 6000) + "</ratings>";
		_dao.storeRatingsXml(_connection, stream(xml), true);
	}

	@Test
	public void storesTemplateAndSpecAndFindsThemByMask() throws Exception
	{
		storeTemplateAndSpec();
		// The masks ignore case and accept * and ?, so "elev;*" and "S?T" both match.
		assertEquals("[" + TEMPLATE + "]", _dao.retrieveRatingTemplates(_connection, "elev;*", "S?T").toString());
		assertTrue(_dao.retrieveRatingTemplates(_connection, "Stage*", null).isEmpty());
		// The wrapped connection records statements so that assertAllClosed can check every
		// statement was closed.
		OracleDirectDataAccessFactoryTest.StatementLog log = new OracleDirectDataAccessFactoryTest.StatementLog(_connection);
		assertEquals(1, _dao.retrieveRatingTemplates(log.connection, "*", null).size());
		log.assertAllClosed();
		assertEquals(Set.of(_spec), _dao.retrieveRatingSpecificationCatalog(_connection, "KEYS.*", "SWT")
				.getRatingSpecifications());
		assertEquals(0, _dao.retrieveRatingSpecificationCatalog(_connection, "KEYS.*", "NWD").size());

		// False overwrites the existing template without error.
		_dao.storeRatingTemplate(_connection, new RatingTemplate("SWT", TEMPLATE, "replaced"), false);
		try
		{
			_dao.storeRatingTemplate(_connection, new RatingTemplate("SWT", TEMPLATE, "again"), true);
			fail("an existing template with fail-if-exists must be refused");
		}
		catch (DbIoException e)
		{
			assertTrue(e.getCause().getMessage().contains("already exists"));
		}
	}

	@Test
	public void storesRatingXmlAndReadsItBack() throws Exception
	{
		storeTwoRatings();
		// MID_2020 starts the window, so only the 2021 rating returns; its parameters id comes
		// from the template.
		String xml = _dao.retrieveRatingsXml(_connection, "keys.*", MID_2020, null, "SWT");
		assertTrue(xml, xml.contains("<rating-spec-id>" + SPEC + "</rating-spec-id>")
				&& xml.contains("<parameters-id>Elev;Flow</parameters-id>") && xml.contains("<dep>6000.0</dep>"));
		assertTrue(xml, !xml.contains("2020-01-01T00:00:00Z") && xml.contains("2021-01-01T00:00:00Z"));

		// what comes back is stored as it is, in another database, and comes back the same
		OracleDirectDataAccessFactoryImpl other =
				OracleDirectDataAccessFactoryTest.demoFactory(OracleDirectDataAccessFactoryTest.newUrl());
		Connection connection = other.getPooledConnection();
		// The returned XML is stored into a second database and must read back unchanged.
		_dao.storeRatingsXml(connection, stream(xml), true);
		assertEquals(xml, _dao.retrieveRatingsXml(connection, "*", null, null, null));
		other.closeConnection(connection, false);
	}

	@Test
	public void catalogsRatingDatesInAWindow() throws Exception
	{
		storeTwoRatings();
		NavigableMap<IRatingSpecification, NavigableSet<Date>> dates =
				_dao.retrieveRatingDates(_connection, "KEYS*", "SWT", null, null);
		assertEquals(Set.of(_spec), dates.keySet());
		assertEquals(List.of(Y2020, Y2021), List.copyOf(dates.get(_spec)));
		assertEquals(List.of(Y2021), List.copyOf(
				_dao.retrieveRatingDates(_connection, "KEYS*", "SWT", MID_2020, null).get(_spec)));
		OracleDirectDataAccessFactoryTest.StatementLog log = new OracleDirectDataAccessFactoryTest.StatementLog(_connection);
		assertEquals(Set.of(_spec), _dao.retrieveRatingDates(log.connection, "*", null, null, null).keySet());
		log.assertAllClosed();
	}

	@Test
	public void ratesAndReverseRatesThroughTheCurveInEffect() throws Exception
	{
		storeTwoRatings();
		List<Date> mid2020 = Collections.nCopies(3, MID_2020);
		RatingInput input = new RatingInput(_spec, List.of(new ParameterValues(new Parameter("Elev"),
				new double[]{705, 715, 725})), mid2020, List.of("ft", "cfs"), false, null);
		ParameterValues flows = _dao.rate(_connection, input, null).getValues();
		assertEquals("Flow", flows.getParameter().toString());
		assertArrayEquals(new double[]{500, 3000, Double.NaN}, flows.getDoubleArray(), 1e-9);
		// At Y2021 the 2021 curve gives 705 ft as halfway to 2000, or 1000.
		assertArrayEquals(new double[]{1000}, _dao.rate(_connection, SPEC, "SWT", null, new double[][]{{705}},
				new long[]{Y2021.getTime()}, 0), 1e-9);

		ReverseRatingInput reverse = new ReverseRatingInput(_spec, new ParameterValues(new Parameter("Flow"),
				new double[]{500, 3000, 1000}), mid2020, null, false, null);
		ParameterValues elevations = _dao.reverseRateSimple(_connection, reverse, new RatingOutput()).getValues();
		assertEquals("Elev", elevations.getParameter().toString());
		assertArrayEquals(new double[]{705, 715, 710}, elevations.getDoubleArray(), 1e-9);

		// Null bounds delete every curve, so rating then fails with a message naming the spec.
		_dao.deleteRatingCurve(_connection, _spec, null, null);
		try
		{
			_dao.rate(_connection, input, null);
			fail("a spec with no rating cannot rate");
		}
		catch (DbIoException e)
		{
			assertTrue(e.getCause().getMessage().startsWith("No rating of " + SPEC));
		}
	}

	@Test
	public void givesTheExtentsOfTheRatingInEffect() throws Exception
	{
		storeTwoRatings();
		// The 2020 curve applies, so flow spans 0 to 5000; with no date, flow reaches 6000, the
		// top of the 2021 curve.
		IRatingExtents extents = _dao.getRatingExtents(_connection, _spec, MID_2020);
		assertArrayEquals(new double[]{700, 720}, extents.getParameterExtents(new Parameter("Elev")), 0);
		assertArrayEquals(new double[]{0, 5000}, extents.getParameterExtents(new Parameter("Flow")), 0);
		assertArrayEquals(new double[]{0, 6000},
				_dao.getRatingExtents(_connection, _spec, null).getParameterExtents(new Parameter("Flow")), 0);
	}

	@Test
	public void deletesCurvesInADateRangeThenSpecThenTemplate() throws Exception
	{
		storeTwoRatings();
		// Deleting from MID_2020 on, with no end, removes only the 2021 curve.
		_dao.deleteRatingCurve(_connection, _spec, MID_2020, null);
		assertEquals(Set.of(Y2020), _dao.retrieveRatingDates(_connection, "*", null, null, null).get(_spec));

		JDomRatingTemplate template = new JDomRatingTemplate("SWT", TEMPLATE);
		try
		{
			// The template is refused while the spec still uses it.
			_dao.deleteRatingTemplate(_connection, template, "DELETE_KEY");
			fail("a template in use is kept");
		}
		catch (DbIoException e)
		{
			assertTrue(e.getCause().getMessage().endsWith("is still in use"));
		}
		// DELETE_ALL removes the spec together with its remaining curve, which frees the template.
		_dao.deleteRatingSpecification(_connection, _spec, "DELETE_ALL");
		assertEquals(0, _dao.retrieveRatingSpecificationCatalog(_connection, "*", null).size());
		assertTrue(_dao.retrieveRatingDates(_connection, "*", null, null, null).isEmpty());
		_dao.deleteRatingTemplate(_connection, template, "DELETE_KEY");
		assertTrue(_dao.retrieveRatingTemplates(_connection, "*", null).isEmpty());
	}
}
