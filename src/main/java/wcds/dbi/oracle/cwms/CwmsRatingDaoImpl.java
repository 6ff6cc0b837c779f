/*
 * Stores, lists, deletes and evaluates hydrologic ratings by delegating each request to a
 * CwmsDbRating database wrapper, which is looked up again for every call. The catalog methods take
 * a result-set cursor from the wrapper and check its columns against fixed uppercase column lists.
 * They then turn each row into template or specification objects, collected in sorted sets or
 * maps. The rate methods unpack input objects into plain arrays, call the database rating routine,
 * and wrap the returned doubles as ParameterValues inside a RatingOutput. Most public methods run
 * under a metrics timer and convert SQLException into DbIoException, and the object-based methods
 * always pass the GMT time zone to the database.
 */
package wcds.dbi.oracle.cwms;

import hec.data.DataSetException;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.TimeWindow;
import hec.data.Version;
import hec.data.cwmsRating.RatingSpec;
import hec.data.cwmsRating.RatingTemplate;
import hec.data.location.LocationTemplate;
import hec.data.rating.IRatingExtents;
import hec.data.rating.IRatingSpecCatalog;
import hec.data.rating.IRatingSpecification;
import hec.data.rating.IRatingTemplate;
import hec.data.rating.JDomRatingSpecification;
import hec.data.rating.JDomRatingSpecificationCatalog;
import hec.data.rating.JDomRatingTemplate;
import hec.data.rating.ParameterValues;
import hec.data.rating.RatingExtents;
import hec.data.rating.RatingInput;
import hec.data.rating.RatingOutput;
import hec.data.rating.ReverseRatingInput;
import hec.db.DbIoException;
import hec.db.cwms.CwmsRatingDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import usace.cwms.db.dao.ifc.rating.CwmsDbRating;
import usace.cwms.db.dao.util.OracleTypeMap;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;
import usace.metrics.services.Timer;

import wcds.dbi.oracle.OracleRatingDaoImpl;

/**
 * CWMS oracle implementation of the RatingDao using the {@link CwmsDbRating} wrapper
 *
 */
public class CwmsRatingDaoImpl extends CwmsDaoImpl implements CwmsRatingDao {
    /** OFFICE_ID is used by retrieveRatingTemplates meta data */
    public static final String OFFICE_ID = "OFFICE_ID";
    /** TEMPLATE_ID is used by retrieveRatingTemplates meta data */
    public static final String TEMPLATE_ID = "TEMPLATE_ID";
    /** PARAMETERS_ID is used by retrieveRatingTemplates meta data */
    public static final String PARAMETERS_ID = "PARAMETERS_ID";
    /** VERSION is used by retrieveRatingTemplates meta data */
    public static final String VERSION = "VERSION";
    private static final Logger LOGGER = Logger.getLogger(OracleRatingDaoImpl.class.getName());
    /**
     * Expected column names for the template cursor, filled once by the static block as uppercase
     * and sorted, which gives OFFICE_ID, PARAMETERS_ID, TEMPLATE_ID, VERSION.
     */
    private static final List<String> RATING_TEMPLATE_COLUMNS_LIST;
    /**
     * Expected columns of the specification cursor; after uppercasing and sorting the order is
     * LOCATION_ID, OFFICE_ID, SPECIFICATION_ID, TEMPLATE_ID, VERSION.
     */
    private static final List<String> RATING_SPEC_COLUMNS_LIST;
    /**
     * Expected columns of the ratings cursor; after uppercasing and sorting the order is
     * CREATE_DATE, EFFECTIVE_DATE, OFFICE_ID, SPECIFICATION_ID.
     */
    private static final List<String> RATINGS_COLUMN_LIST;

    static {
        // Names are given in mixed case, so each one is uppercased in place before sorting; the
        // list is built with Arrays.asList, which wraps the array and cannot change size.
        String[] cols = {"location_id", "office_id", "SPECIFICATION_ID", "TEMPLATE_ID", "VERSION"};
        for (int ii = 0; ii < cols.length; ii++) {
            cols[ii] = cols[ii].toUpperCase();
        }
        Arrays.sort(cols);
        RATING_SPEC_COLUMNS_LIST = Arrays.asList(cols);

        cols = new String[]{OFFICE_ID, TEMPLATE_ID, PARAMETERS_ID, VERSION};
        for (int ii = 0; ii < cols.length; ii++) {
            cols[ii] = cols[ii].toUpperCase();
        }
        Arrays.sort(cols);
        RATING_TEMPLATE_COLUMNS_LIST = Arrays.asList(cols);

        // The trailing comma in this array literal is legal Java and adds no element, so this list
        // has four names.
        cols = new String[]{"office_id", "SPECIFICATION_ID", "effective_date", "create_date",};
        for (int ii = 0; ii < cols.length; ii++) {
            cols[ii] = cols[ii].toUpperCase();
        }
        Arrays.sort(cols);
        RATINGS_COLUMN_LIST = Arrays.asList(cols);
    }

    /**
     * A fresh wrapper is looked up on every operation, so this class keeps no per-connection
     * state, and each method works only with the connection the caller passes in.
     */
    private CwmsDbRating buildCwmsDbRating(Connection connection) throws SQLException {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbRating.class, connection);
    }

    @Override
    public NavigableSet<IRatingTemplate> retrieveRatingTemplates(Connection connection, String templateIdMask,
                                                                 String officeIdMask) throws DbIoException, DataSetException {
        // Stays an empty set when the wrapper returns no cursor; in that case the metrics
        // properties are never set.
        NavigableSet<IRatingTemplate> retval;
        final Timer timer = createMetrics("retrieveRatingTemplates", templateIdMask, officeIdMask)
            .createTimer();
        // The timer context is closed on every exit path, including when a DbIoException or
        // DataSetException leaves the method.
        try (final Timer.Context timerContext = timer.start(); ) {
            retval = new TreeSet<>();

            // The cursor is closed by try-with-resources even when building the catalog fails
            // partway through; any SQLException from the query, the cursor or the close becomes a
            // DbIoException.
            try (ResultSet resultSet = buildCwmsDbRating(connection).catTemplateIds(connection,
                    templateIdMask, officeIdMask)) {
                if (resultSet != null) {
                    // DataSetException thrown while building a template is not caught here, so it
                    // reaches the caller unwrapped.
                    buildTemplateIdCatalog(resultSet, retval);
                    CwmsMetricsBuilder.newBuilder(timer).withOfficeId(officeIdMask).withTemplateIdMask(templateIdMask)
                        .withReturnedRows(retval.size()).setProperties();
                }
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
        return retval;
    }

    /**
     * Fills retval with one template per cursor row, using only the office and template id
     * columns. The set is a TreeSet with natural ordering, so rows that compare equal are kept
     * only once, and the returned size can be smaller than the row count.
     */
    private void buildTemplateIdCatalog(ResultSet rs, NavigableSet<IRatingTemplate> retval)
        throws SQLException, DataSetException {
        final Timer timer = createMetrics("buildTemplateIdCatalog").createTimer();
        try (final Timer.Context timerContext = timer.start()) {
            // Checks the cursor's metadata against the expected template columns before any row is
            // read, so a cursor with the wrong shape is rejected before anything is added.
            OracleTypeMap.checkMetaData(rs.getMetaData(), RATING_TEMPLATE_COLUMNS_LIST,
                "Rating Templates");

            while (rs.next()) {
                String officeId = rs.getString(OFFICE_ID);
                String templateId = rs.getString(TEMPLATE_ID);
                JDomRatingTemplate template = new JDomRatingTemplate(officeId, templateId);
                retval.add(template);
            }
            CwmsMetricsBuilder.newBuilder(timer).withReturnedRows(retval.size()).setProperties();
        }
    }

    @Override
    public IRatingSpecCatalog retrieveRatingSpecificationCatalog(Connection connection, String specIdMask,
                                                                 String officeIdMask) throws DbIoException,
                                                                                             DataSetException {
        // The timer label includes both masks, so calls with different masks can be told apart in
        // the metrics.
        final Timer timer = createMetrics("retrieveRatingSpecificationCatalog", specIdMask, officeIdMask).createTimer();
        final JDomRatingSpecificationCatalog specCatalog;
        try (final Timer.Context timerContext = timer.start()) {
            specCatalog = new JDomRatingSpecificationCatalog();

            // As with templates, an empty catalog is returned when the wrapper gives no cursor.
            // The cursor is always closed, and SQL failures are wrapped in DbIoException.
            try (ResultSet resultSet = buildCwmsDbRating(connection).catSpecIds(connection, specIdMask,
                officeIdMask)) {
                if (resultSet != null) {
                    buildSpecIdCatalog(resultSet, specCatalog);
                    CwmsMetricsBuilder.newBuilder(timer).withOfficeId(officeIdMask).withSpecIdMask(specIdMask)
                        .withReturnedRows(specCatalog.size()).setProperties();
                }
            } catch (SQLException e) {
                throw new DbIoException(e);
            }

        }
        return specCatalog;
    }

    /**
     * Builds each specification from its parts, not from the SPECIFICATION_ID column. The office
     * and template id give a JDomRatingTemplate, the office and location id give a
     * LocationTemplate, and the VERSION column gives a Version.
     */
    private void buildSpecIdCatalog(ResultSet rs, JDomRatingSpecificationCatalog specCatalog) throws SQLException,
                                                                                                     DataSetException {
        final Timer timer = createMetrics("buildSpecIdCatalog")
            .createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            OracleTypeMap.checkMetaData(rs.getMetaData(), RATING_SPEC_COLUMNS_LIST, "Rating Specifications");
            while (rs.next()) {
                // Literal column names are uppercased to match the uppercase names that the
                // metadata check was given.
                String officeId = rs.getString("office_id".toUpperCase());
                String locationId = rs.getString("location_id".toUpperCase());
                String templateId = rs.getString(TEMPLATE_ID.toUpperCase());
                String version = rs.getString(VERSION.toUpperCase());

                JDomRatingTemplate template = new JDomRatingTemplate(officeId, templateId);
                LocationTemplate locRef = new LocationTemplate(officeId, locationId);
                Version specVersion = new Version(version);
                JDomRatingSpecification spec = new JDomRatingSpecification(locRef, template, specVersion);
                // An exception from any of the constructors above stops the loop and leaves the
                // rows added so far in the caller's catalog.
                specCatalog.add(spec);
            }
            CwmsMetricsBuilder.newBuilder(timer).withReturnedRows(specCatalog.size()).setProperties();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeRatingsXml(Connection connection, InputStream xmlInput, boolean failIfExists) throws DbIoException {
        // Delegates with replaceBase set to true, so callers of this overload always replace the
        // base.
        storeRatingsXml(connection, xmlInput, failIfExists, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void storeRatingsXml(Connection connection, InputStream xmlInput, boolean failIfExists,
                                boolean replaceBase) throws DbIoException {
        final Timer timer = createMetrics("storeRatingsXml").createTimer();
        try (final Timer.Context timerContext = timer.start();) {
            // Read the stream into a string
            int bufferSize = 1024;
            // The stream is read in 1024-character chunks; a chunk can be only partly filled, so
            // only the first rsz characters of each read are appended.
            char[] buffer = new char[bufferSize];
            StringBuilder out = new StringBuilder();
            // The bytes are decoded as UTF-8. Closing the reader at the end of the try also closes
            // the caller's xmlInput stream.
            try (Reader in = new InputStreamReader(xmlInput, "UTF-8")) {
                int rsz  = 0;

                // The loop ends only when read returns -1 at end of stream. For example, 2500
                // characters take reads of 1024, 1024 and 452 characters before that final -1.
                while( (rsz = in.read(buffer, 0, buffer.length)) >= 0) {
                    out.append(buffer, 0, rsz);
                }

                String ratingXml = out.toString();
                // The whole document is sent to the database in one call, so a large input is held
                // fully in memory as a single String.
                buildCwmsDbRating(connection).storeRatingsXml(connection, ratingXml, failIfExists, replaceBase);
                CwmsMetricsBuilder.newBuilder(timer).withRatingsXmlSize(ratingXml).setProperties();
            } catch(RuntimeException | SQLException | IOException e) {
                throw new DbIoException(e);
            }
        }
    }

    /**
     * The String form of the store skips stream decoding and, unlike the stream form, records no
     * metrics timer.
     */
    public void storeRatingsXml(Connection connection, String xmlInput, boolean failIfExists) throws DbIoException {
        storeRatingsXml(connection, xmlInput, failIfExists, true);
    }

    /**
     * Sends the XML text to the wrapper unchanged. Both SQLException and RuntimeException are
     * wrapped in DbIoException.
     */
    public void storeRatingsXml(Connection connection, String xmlInput, boolean failIfExists, boolean replaceBase)
                                                                                                      throws DbIoException {
        try {
            buildCwmsDbRating(connection).storeRatingsXml(connection, xmlInput,
                failIfExists, replaceBase);
        } catch(RuntimeException | SQLException e) {
            throw new DbIoException(e);
        }
    }

    /**
     * Retrieves rating(s) XML from the specID pattern.
     *
     * @param specIdMask Rating spec identifier or mask.
     * @param effectiveDateStart  Start date range to retrieve rating(s).
     * @param effectiveDateEnd  End date range to retrieve rating(s).
     * @param officeIdMask Office identifier or mask.
     * @return An XML format rating or set of ratings.
     * @throws DbIoException
     */
    @Override
    public String retrieveRatingsXml(Connection connection, String specIdMask, Date effectiveDateStart,
                                     Date effectiveDateEnd, String officeIdMask) throws DbIoException {
        final Timer timer = createMetrics("retrieveRatingsXml", specIdMask).createTimer();
        try (final Timer.Context timerContext = timer.start();) {
            // Metrics properties are set before the query runs, so they are recorded even when the
            // call fails.
            CwmsMetricsBuilder.newBuilder(timer).withOfficeId(officeIdMask).withSpecIdMask(specIdMask)
                .withStartDate(effectiveDateStart).withEndDate(effectiveDateEnd).setProperties();
            final String xmlString;
            try {
                // Dates are sent with the GMT time zone, so the effective date range is read in
                // GMT.
                xmlString = buildCwmsDbRating(connection).retrieveRatingsXml(connection,
                    specIdMask, effectiveDateStart, effectiveDateEnd,
                    OracleTypeMap.getGmtTimeZone(), officeIdMask);
                // A null result is logged at INFO and returned to the caller as null; it is not
                // turned into an empty string or an exception.
                if (xmlString == null) {
                    LOGGER.log(Level.INFO, "Null ratings clob returned");
                }
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
            return xmlString;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RatingOutput rate(Connection connection, RatingInput ratingInput, RatingOutput ratingOutput)
        throws  DbIoException, DataSetException {
        // The timer label uses the specification string, so every rating of the same specification
        // is grouped together in the metrics.
        final Timer timer = createMetrics("rate", ratingInput.getRatingSpecification().toString()).createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            // Validation runs before any database work, so invalid input fails without contacting
            // the database.
            ratingInput.validate();
            // A caller may pass null to get a new output object, or pass an existing one to have
            // it filled and returned.
            if (ratingOutput == null) {
                ratingOutput = new RatingOutput();
            }

            // The input is attached first, because parseRateResults reads the dependent parameter
            // back through ratingOutput.getRatingInput().
            ratingOutput.setInput(ratingInput);

            final IRatingSpecification ratingSpecification = ratingInput.getRatingSpecification();
            final List<String> unitList = ratingInput.getUnitList();
            final boolean round = ratingInput.getRoundOutput();
            // The office passed to the database comes from the specification's location, not from
            // a separate argument.
            final String officeId = ratingSpecification.getLocationRef().getOfficeId();
            final TimeZone timeZone = OracleTypeMap.getGmtTimeZone();
            final Date ratingTime = ratingInput.getRatingTime();
            final List<Date> inputDates = ratingInput.getIndependentDates();
            final List<ParameterValues> inputValues = ratingInput.getIndependentValues();

            try {
                // Builds one row per independent parameter entry. For example, two entries holding
                // three values each give a 2 by 3 array whose row i is entry i's values.
                final double[][] valueArr = new double[inputValues.size()][];
                for (int i = 0; i < inputValues.size(); i++) {
                    valueArr[i] = inputValues.get(i).getDoubleArray();
                }

                // t1 and t2 bracket the database call, and t3 and t4 bracket the parsing, so
                // logDbTime can report the two times separately.
                final long t1 = System.currentTimeMillis();
                final double[] results = buildCwmsDbRating(connection).rate(connection,
                    ratingSpecification.toString(), valueArr, unitList, round,
                    inputDates, ratingTime, timeZone, officeId);
                final long t2 = System.currentTimeMillis();
                final long t3;
                final long t4;

                t3 = System.currentTimeMillis();
                // When the database returns null, the output's values are left as they were, which
                // is null for a new RatingOutput.
                if (results != null) {
                    parseRateResults(results, ratingOutput);
                }
                t4 = System.currentTimeMillis();

                logDbTime("cwms_rating:rate()", t1, t2, t3, t4);
                // The input count recorded is valueArr.length, which is the number of independent
                // entries, not the number of values.
                CwmsMetricsBuilder.newBuilder(timer).withOfficeId(officeId).withRatingSpec(ratingSpecification.toString())
                    .withRatingInputCount(valueArr.length).withRatingOutputCount(ratingOutput.getValues().getDoubleArray().length)
                    .setProperties();
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
        return ratingOutput;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RatingOutput reverseRateSimple(Connection connection, ReverseRatingInput reverseRatingInput,
                                          RatingOutput ratingOutput) throws DbIoException, DataSetException {
        final Timer timer = createMetrics("reverseRateSimple",
            reverseRatingInput.getRatingSpecification().toString()).createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            // As in rate, the input is validated before the database is used.
            reverseRatingInput.validate();
            if (ratingOutput == null) {
                ratingOutput = new RatingOutput();
            }

            // Attached before parsing, because parseReverseRateResults finds the independent
            // parameter through this input.
            ratingOutput.setInput(reverseRatingInput);

            final IRatingSpecification ratingSpecification = reverseRatingInput.getRatingSpecification();
            final ParameterValues inputValues = reverseRatingInput.getDependentValues();
            final List<String> unitList = reverseRatingInput.getUnitList();
            final boolean round = reverseRatingInput.getRoundOutput();
            final List<Date> inputDates = reverseRatingInput.getDependentDates();
            String officeId = ratingSpecification.getLocationRef().getOfficeId();
            final TimeZone timeZone = OracleTypeMap.getGmtTimeZone();
            final Date ratingTime = reverseRatingInput.getRatingTime();

            try {
                final long t1 = System.currentTimeMillis();
                // A reverse rating takes one array of dependent values and returns values for the
                // independent side.
                final double[] results = buildCwmsDbRating(connection).reverseRate(connection,
                    ratingSpecification.toString(), officeId, unitList,
                    inputValues.getDoubleArray(), inputDates, ratingTime, round, timeZone);
                final long t2 = System.currentTimeMillis();
                final long t3;
                final long t4;

                t3 = System.currentTimeMillis();
                if (results != null) {
                    // A null result leaves the output's values unchanged.
                    parseReverseRateResults(results, ratingOutput);
                }
                t4 = System.currentTimeMillis();

                logDbTime("cwms_rating:reverse_rate()", t1, t2, t3, t4);

                CwmsMetricsBuilder.newBuilder(timer).withOfficeId(officeId)
                    .withRatingSpec(ratingSpecification.toString())
                    .withRatingInputCount(inputValues.getDoubleArray().length)
                    .withRatingOutputCount(ratingOutput.getValues().getDoubleArray().length)
                    .setProperties();
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
        return ratingOutput;
    }

    /**
     * Wraps the database results under the template's dependent parameter and stores them as the
     * output's values.
     */
    private void parseRateResults(double[] vals, RatingOutput ratingOutput) {
        final Timer timer = createMetrics("parseRateResults").createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            final Parameter depParam = ratingOutput.getRatingInput().getRatingSpecification().getTemplate().getDependentParameter();
            final ParameterValues depValues = buildParamValuesList(depParam, vals);
            ratingOutput.setValues(depValues);
            CwmsMetricsBuilder.newBuilder(timer).withReturnedRows(depValues.getDoubleArray().length)
                .setProperties();
        }
    }

    private void parseReverseRateResults(double[] vals, RatingOutput ratingOutput) {
        final Timer timer = createMetrics("parseReverseRateResults").createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            // The results are labelled with the first independent parameter of the template. The
            // list entry is cast to Parameter, so any other element type there would fail with
            // ClassCastException.
            final Parameter indepParam = (Parameter) ratingOutput.getRatingInput().getRatingSpecification().getTemplate().getIndependentParameterList().get(0);
            final ParameterValues indepValues = buildParamValuesList(indepParam, vals);
            ratingOutput.setValues(indepValues);
            CwmsMetricsBuilder.newBuilder(timer).withReturnedRows(indepValues.getDoubleArray().length)
                .setProperties();
        }
    }

    /**
     * The array is handed to the ParameterValues constructor as it is.
     */
    private ParameterValues buildParamValuesList(Parameter parameter, double[] vals) {
        return new ParameterValues(parameter, vals);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NavigableMap<IRatingSpecification, NavigableSet<Date>> retrieveRatingDates(Connection connection, String specIdMask,
                                                            String officeIdMask, Date effDateStart,
                                                            Date effDateEnd) throws DbIoException {
        // The timer label includes the date window, formatted by parseTimeWindow.
        final Timer timer = createMetrics("retrieveRatingDates", specIdMask, officeIdMask, parseTimeWindow(effDateStart,
            effDateEnd)).createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            final NavigableMap<IRatingSpecification, NavigableSet<Date>> specDateMap;
            // A TreeMap keyed by specification, so each specification appears once and its dates
            // are kept in sorted order.
            specDateMap = new TreeMap<>();
            try (ResultSet resultSet = buildCwmsDbRating(connection).catRatings(connection, specIdMask,
                    effDateStart, effDateEnd, OracleTypeMap.getGmtTimeZone(), officeIdMask)) {
                if (resultSet != null) {
                    // The GMT calendar is passed on so that effective-date timestamps are read as
                    // GMT and not in the JVM's default zone.
                    final Calendar gmtCalendar = OracleTypeMap.getInstance().getGmtCalendar();
                    buildRatingsCatalog(resultSet, specDateMap, gmtCalendar);
                    // The returned-rows metric is the number of distinct specifications in the
                    // map, not the number of cursor rows.
                    CwmsMetricsBuilder.newBuilder(timer).withStartDate(effDateStart).withEndDate(effDateEnd)
                        .withReturnedRows(specDateMap.size()).setProperties();
                }
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
            return specDateMap;
        }
    }

    /**
     * Groups cursor rows by specification and collects each one's effective dates. For example,
     * three rows for spec A at two distinct dates and one row for spec B give A mapped to two
     * dates and B mapped to one. Equal dates are merged by the TreeSet.
     */
    private void buildRatingsCatalog(ResultSet rs, NavigableMap<IRatingSpecification, NavigableSet<Date>> specDateMap,
                                     Calendar gmtCalendar) throws SQLException {
        final Timer timer = createMetrics("buildRatingsCatalog").createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            OracleTypeMap.checkMetaData(rs.getMetaData(), RATINGS_COLUMN_LIST,
                "Ratings");

            while (rs.next()) {
                String officeId = rs.getString("office_id".toUpperCase());
                String specId = rs.getString("SPECIFICATION_ID".toUpperCase());
                // The timestamp is read with the GMT calendar and then turned into a Date through
                // its epoch milliseconds.
                Timestamp timestamp = rs.getTimestamp("effective_date".toUpperCase(), gmtCalendar);
                Date date = new Date(timestamp.getTime());
                try {
                    // A row whose specification id cannot be parsed is logged at SEVERE and
                    // skipped, so one bad row does not stop the rest of the catalog.
                    JDomRatingSpecification spec = new JDomRatingSpecification(officeId, specId);
                    // Creates the date set the first time a specification is seen, and reuses it
                    // for later rows of the same specification.
                    NavigableSet<Date> dateList = specDateMap.computeIfAbsent(spec, k -> new TreeSet<>());
                    dateList.add(date);
                } catch (DataSetException e) {
                    LOGGER.log(Level.SEVERE, "Error building rating specification from cat_ratings. Specification is: " + specId, e);
                }
            }
            CwmsMetricsBuilder.newBuilder(timer).withReturnedRows(specDateMap.size()).setProperties();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRatingExtents getRatingExtents(Connection connection, IRatingSpecification ratingSpecification, Date ratingTime)
        throws DbIoException {
        final Timer timer = createMetrics("getRatingExtents", ratingSpecification.toString(), "Rating Time:" + ratingTime).createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {
            try {
                // Both lists start empty and are handed to the wrapper. buildRatingExtents then
                // walks parameters, so the names it uses are whatever the call leaves in that
                // list; if the list stays empty, the extents hold no parameters.
                final List<String> parameters = new ArrayList<>();
                final List<String> units = new ArrayList<>();
                // The value false is passed as the native-units flag for the extents query.
                final boolean nativeUnits = false;
                final TimeZone gmtTimeZone = OracleTypeMap.getGmtTimeZone();
                final String officeId = ratingSpecification.getLocationRef().getOfficeId();

                final double[][] values = buildCwmsDbRating(connection).getRatingExtents(
                    connection, parameters, units,
                    ratingSpecification.toString(), nativeUnits, ratingTime, gmtTimeZone, officeId);
                // DataSetIllegalArgumentException from building the extents is wrapped in
                // DbIoException together with SQL errors.
                return buildRatingExtents(ratingSpecification, ratingTime, values, parameters);
            } catch (SQLException|DataSetIllegalArgumentException e) {
                throw new DbIoException(e);
            }
        }
    }

    /**
     * Row 0 of listDvals holds minimums and row 1 holds maximums, with column ii matching
     * paramList entry ii. For example, [Stage, Flow] with [[0, 10], [30, 5000]] gives Stage 0 to
     * 30 and Flow 10 to 5000. listDvals needs at least two rows, each at least as long as
     * paramList.
     */
    private IRatingExtents buildRatingExtents(IRatingSpecification ratingSpecification, Date ratingTime,
                                              double[][] listDvals, List<String> paramList)
        throws DataSetIllegalArgumentException {
        final Timer timer = createMetrics("buildRatingExtents", ratingSpecification.toString()).createTimer();
        try (final Timer.Context timerContext = timer.start(); ) {

            IRatingExtents extents = new RatingExtents(ratingSpecification, ratingTime);

            final double[] minValsList = listDvals[0];
            final double[] maxValsList = listDvals[1];
            for (int ii = 0; ii < paramList.size(); ii++) {
                // Each parameter is rebuilt from its name string before its extents are set.
                final Parameter p = new Parameter(paramList.get(ii));
                final double minval = minValsList[ii];
                final double maxval = maxValsList[ii];
                extents.setParameterExtents(p, minval, maxval);
            }

            return extents;
        }
    }

    /**
     * Call time is t2 minus t1 and parse time is t4 minus t3, both in milliseconds. A call time
     * under 1000 ms is logged at FINEST, anything longer at FINE. For example, a 1500 ms call with
     * 3 ms of parsing is logged at FINE.
     */
    private void logDbTime(String callName, long t1, long t2, long t3, long t4) {
        final long callTime = t2 - t1;
        final long parseTime = t4 - t3;

        if (callTime < 1000) {
            LOGGER.log(Level.FINEST, "{0} call time(ms): {1}  parse time(ms): {2}",
                new Object[] {callName, callTime, parseTime});
        } else {
            LOGGER.log(Level.FINE, "{0} call time(ms): {1}  parse time(ms): {2}",
                new Object[] {callName, callTime, parseTime});
        }
    }

    @Override
    public void storeRatingTemplate(Connection connection, RatingTemplate ratingTemplate, boolean failIfExists) throws DbIoException {
        final Timer timer = createMetrics("storeRatingTemplate", ratingTemplate.getTemplateId()).createTimer();
        try (final Timer.Context timerContext = timer.start()) {
            try {
                // The template is sent to the database as XML text produced by toXmlString.
                String xmlString = ratingTemplate.toXmlString("  ", 0);
                // failIfExists is passed through to the database call unchanged.
                buildCwmsDbRating(connection).storeTemplates(connection, xmlString, failIfExists);
                CwmsMetricsBuilder.newBuilder(timer).withTemplateId(ratingTemplate.getTemplateId())
                    .setProperties();
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
    }

    @Override
    public void storeRatingSpec(Connection connection, RatingSpec ratingSpec, boolean failIfExists) throws DbIoException {
        final Timer timer = createMetrics("storeRatingSpec", ratingSpec.getRatingSpecId()).createTimer();
        try (final Timer.Context timerContext = timer.start()) {
            try {
                // Like templates, the specification is serialized to XML before storeSpecs sends
                // it, and failIfExists is passed through.
                String xmlString = ratingSpec.toXmlString("  ", 0);
                buildCwmsDbRating(connection).storeSpecs(connection, xmlString, failIfExists);
                CwmsMetricsBuilder.newBuilder(timer).withRatingSpec(ratingSpec.getRatingSpecId()).setProperties();
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
    }

    @Override
    public void deleteRatingTemplate(Connection connection, IRatingTemplate iRatingTemplate, String deleteAction)
        throws DbIoException {
        final Timer timer = createMetrics("deleteRatingTemplate", iRatingTemplate.toString()).createTimer();
        try (final Timer.Context timerContext = timer.start();) {
            try {
                // The template id sent for deletion is the template's toString value, and the
                // office comes from its office object.
                final String templateId = iRatingTemplate.toString();
                final String officeId = iRatingTemplate.getOfficeId().getOfficeId();

                // deleteAction is passed to the database as given; this method neither checks nor
                // changes it.
                buildCwmsDbRating(connection).deleteTemplates(connection, templateId,
                    deleteAction, officeId);
                CwmsMetricsBuilder.newBuilder(timer).withTemplateId(templateId)
                    .withDeleteAction(deleteAction).setProperties();
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
    }

    @Override
    public void deleteRatingSpecification(Connection connection, IRatingSpecification iRatingSpecification, String deleteAction)
                                                                                                               throws DbIoException {
        final Timer timer = createMetrics("deleteRatingSpecification", iRatingSpecification.toString()).createTimer();
        try (final Timer.Context timerContext = timer.start()) {
            try {
                // The specification id is its toString value, and the office comes from its
                // location reference, as in rate.
                final String specificationId = iRatingSpecification.toString();
                final String officeId = iRatingSpecification.getLocationRef().getOfficeId();

                buildCwmsDbRating(connection).deleteSpecs(connection, specificationId,
                    deleteAction, officeId);
                CwmsMetricsBuilder.newBuilder(timer).withRatingSpec(specificationId)
                    .withDeleteAction(deleteAction).setProperties();
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
    }

    @Override
    public void deleteRatingCurve(Connection connection, IRatingSpecification iRatingSpecification, Date effectiveDateStart,
                                  Date effectiveDateEnd) throws DbIoException {
        final Timer timer = createMetrics("deleteRatingCurve", iRatingSpecification.toString(),
            parseTimeWindow(effectiveDateStart, effectiveDateEnd)).createTimer();
        try (final Timer.Context timerContext = timer.start()) {
            try {
                // Deletes the ratings of one specification, with the effective date range sent in
                // GMT.
                final String specificationId = iRatingSpecification.toString();
                final String officeId = iRatingSpecification.getLocationRef().getOfficeId();
                final TimeZone gmtTimeZone = OracleTypeMap.getGmtTimeZone();
                buildCwmsDbRating(connection).deleteRatings(connection, specificationId,
                    effectiveDateStart, effectiveDateEnd, gmtTimeZone, officeId);
                CwmsMetricsBuilder.newBuilder(timer).withStartDate(effectiveDateStart)
                    .withEndDate(effectiveDateEnd).setProperties();
            } catch (SQLException e) {
                throw new DbIoException(e);
            }
        }
    }

    /**
     * Builds a label for metrics only: the dates are placed in a TimeWindow with both ends marked
     * inclusive and then printed as a string.
     */
    private String parseTimeWindow(Date startDate, Date endDate) {
        final TimeWindow timeWindow = new TimeWindow(startDate, true, endDate, true);
        return "{Start Date: " + timeWindow.getStartDate() + ";End Date:" + timeWindow.getEndDate() + "}";
    }

    /**
     * Pass-through overload for callers that already hold arrays; it records no metrics and lets
     * SQLException reach the caller unwrapped.
     */
    @Override
    public double[] rate(Connection connection, String ratingSpecId, double[][] values, List<String> units, boolean round,
                         List<Date> dates, Date ratingTime, TimeZone timeZone, String officeId) throws SQLException {
        return buildCwmsDbRating(connection).rate(connection, ratingSpecId, values,
            units, round, dates, ratingTime, timeZone, officeId);
    }

    /**
     * A second array-based pass-through, with times given as long values and units as an array;
     * SQLException is likewise not wrapped.
     */
    @Override
    public double[] rate(Connection connection, String ratingSpecId, String officeId, String[] units, double[][] indVals,
                         long[] valTimes, long ratingTime) throws SQLException {
        return buildCwmsDbRating(connection).rate(connection, ratingSpecId, officeId,
            units, indVals, valTimes, ratingTime);
    }

}
