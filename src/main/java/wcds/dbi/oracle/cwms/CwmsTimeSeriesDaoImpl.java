/*
 * Gives time-series access to a CWMS Oracle schema: it deletes, renames, updates and creates
 * identifiers, stores one or many data sets, and retrieves one or many into DataSetTx objects.
 * Each operation gets a CwmsDbTs or CwmsDbLoc facade for the given connection and wraps its work
 * in a metrics timer. It turns the hec types into the arrays, lists and timestamps the database
 * calls take, and maps SQLException to DbIoException, or to DbNoDataFoundException for the no-data
 * code on retrieves. Retrieved rows go through buildDataSetTx, and elevation series carry vertical
 * datum XML unless the schema version is "2.1". The instance also caches the user's default office
 * and lazily builds the fixed thread pool that the submit methods run their tasks on.
 */
package wcds.dbi.oracle.cwms;

import static wcds.dbi.oracle.cwms.CwmsMetricsBuilder.newBuilder;

import hec.data.DataSetException;
import hec.data.IVerticalDatum;
import hec.data.TimeWindowMap;
import hec.data.Units;
import hec.data.VerticalDatumException;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DataSetTxVertDatum;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.db.DataAccessFactory;
import hec.db.DbConnectionException;
import hec.db.DbIoException;
import hec.db.DbNoDataFoundException;
import hec.db.TimeSeriesDao;
import hec.db.cwms.CwmsTimeSeriesDao;
import hec.io.VerticalDatumContainer;
import hec.lang.Const;
import hec.util.TextUtil;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import rma.util.RMAConst;
import rma.util.RMAIO;

import usace.cwms.db.dao.ifc.loc.CwmsDbLoc;
import usace.cwms.db.dao.ifc.sec.CwmsDbSec;
import usace.cwms.db.dao.ifc.ts.CwmsDbTs;
import usace.cwms.db.dao.util.TimeValueQuality;
import usace.cwms.db.dao.util.TimeWindow;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;
import usace.metrics.services.Timer;

import wcds.dbi.DbiProperties;
import wcds.dbi.oracle.RetrieveTsSubmitter;
import wcds.dbi.oracle.TimeSeriesListSubmitter;
import wcds.dbi.oracle.TimeSeriesSubmitter;

/**
 * Most public operations are synchronized on the instance, so calls through one DAO object run one
 * at a time. The submit methods, getTimeSeriesExtents and getCwmsTsDao take no lock.
 */
public class CwmsTimeSeriesDaoImpl extends CwmsDaoImpl implements CwmsTimeSeriesDao
{

    /**
     * System property name read by getExecutorService on every call; a positive integer there sets
     * the pool's thread count, but only while the pool has not been built yet.
     */
    public static final String CONNECTION_POOL_SIZE = "connection.pool.size";
    /**
     * Pool size used when the connection.pool.size property is absent, not positive, or read after
     * the pool already exists.
     */
    public static final int DEFAULT_THREAD_COUNT = 10;

	private static final Logger LOGGER = Logger.getLogger(CwmsTimeSeriesDaoImpl.class.getName());
    
	/**
	 * Operation label put into log messages for retrieves; package-visible, unlike the other
	 * labels.
	 */
	static final String RETRIEVE = "retrieve";

	/**
	 * Log timestamps are formatted in UTC through this zone, so "HHmm ddMMMyyyy z" prints the UTC
	 * zone name.
	 */
	private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("UTC");
	private static final String DELETE = "delete";
    private static final String STORE= "store";
    private static final String RENAME = "rename";
    private static final String UPDATE = "update";
    
    /**
     * Joins the per-elevation location and office values into the single delimited strings that
     * retrieveVerticalDatumSets sends in one vertical datum lookup.
     */
    private static final char FIELD_SEPARATOR = (char)0x1E;
    
    /**
     * A default-constructed Units; templates whose units equal it are treated as having no units
     * requested, and null is sent to the database in their place.
     */
    private static final Units _undefUnits = new Units();
    /**
     * Built lazily by getExecutorService and kept for the life of this DAO; the submit methods
     * share it.
     */
    private ExecutorService _executorService;
    /**
     * Thread count used when the pool is first created; changing it afterwards has no effect on an
     * existing pool.
     */
    private int _numThreads = DEFAULT_THREAD_COUNT;
    
    /**
     * Office of the connected user, fetched once and reused by every later call, even one made on
     * a different connection.
     */
    private String _defaultOffice =null;

    /**
     * Caps how many series one retrieveMulti call may carry, at seven-eighths of the connection's
     * open-cursor limit with integer division; for a limit of 300 the cap is 300*7/8 = 262. A
     * SQLException from the lookup becomes a DbIoException.
     */
    private int getMaxTimeseriesRetrieveCount(CwmsDbTs cwmsTsJdbc, Connection connection) throws DbIoException
    {
        try
        {
            return cwmsTsJdbc.getMaxOpenCursors(connection)*7/8;
        }
        catch (SQLException e)
        {
            throw new DbIoException(e);
        }
    }

	/**
	 * Builds a fresh CwmsDbTs bound to the given connection through the service lookup; every
	 * caller here builds a new one per call and nothing caches it.
	 */
	public CwmsDbTs getCwmsTsDao(Connection connection) throws SQLException
	{
		return CwmsDbServiceLookup.buildCwmsDb(CwmsDbTs.class, connection);

	}

	private CwmsDbLoc getCwmsLocDao(Connection connection) throws SQLException
	{
		return CwmsDbServiceLookup.buildCwmsDb(CwmsDbLoc.class, connection);
	}

	private CwmsDbSec getCwmsSecDao(Connection connection) throws SQLException
	{
		return CwmsDbServiceLookup.buildCwmsDb(CwmsDbSec.class, connection);
	}

	/**
	 * The first successful call stores the office returned for the connection's user; later calls
	 * return the cached value without querying. A failed lookup leaves the cache null, so the next
	 * call tries again.
	 */
	private String getDefaultOffice(Connection connection) throws DbIoException {
		if (_defaultOffice == null) {
			try {
				_defaultOffice = getCwmsSecDao(connection).getUserOfficeId(connection);
			} catch (SQLException e) {
				throw new DbIoException(e);
			}
		}
		return _defaultOffice;
	}

    /**
     * Delete metadata and parameters from a time series
     *
     * @param connection the connection managed by CWMS DAO
     * @param description Description of timeseries to delete
     * @throws DbIoException If a problem occurs with the SQL syntax
     */
	@Override
	public synchronized void deleteTimeSeriesCascade(Connection connection, DescriptionTx description)
			throws DbIoException {

		// The metrics timer covers the whole call; the outer catch handles a SQLException from
		// building the DAO, while the inner one logs a failure of the delete itself before
		// rethrowing.
		Timer timer = createMetrics("deleteTimeSeriesCascade", description.getTimeSeriesId()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String officeId = description.getOfficeId();
			// The database call receives the description's full string form, while the metrics
			// label uses getTimeSeriesId.
			String timeSeriesId = description.toString();
			newBuilder(timer).withOfficeId(officeId).withTimeSeriesId(timeSeriesId).setProperties();

			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			try {
				// Deletes the identifier together with all of its data. This method issues no
				// commit of its own, so committing is up to whoever owns the connection.
				cwmsTsJdbc.deleteAll(connection,
						officeId,
						timeSeriesId);
			} catch (SQLException sqlException) {
				logSQLException(DELETE, timeSeriesId, sqlException);
				throw new DbIoException(sqlException);
			}
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

    /**
     * Delete data from a time series
     *
     * @param connection the connection managed by CWMS DAO
     * @param description Description of timeseries to delete
     * @throws DbIoException If a problem occurs with the SQL syntax
     */
	@Override
	public synchronized void deleteTimeSeriesData(Connection connection, DescriptionTx description)
            throws DbIoException {

	    // Same shape as the cascade delete, but it removes only the stored values and keeps the
	    // identifier.
	    Timer timer = createMetrics("deleteTimeSeriesData", description.getTimeSeriesId()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String officeId = description.getOfficeId();
			String timeSeriesId = description.toString();
			newBuilder(timer).withTimeSeriesId(timeSeriesId).setProperties();

			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			try {
				cwmsTsJdbc.deleteData(connection,
						officeId,
						timeSeriesId);
				// Unlike the other single-connection deletes, this one commits on the caller's
				// connection once the data delete returns.
				connection.commit();
			} catch (SQLException sqlException) {
				logSQLException(DELETE, timeSeriesId, sqlException);
				throw new DbIoException(sqlException);
			}
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

    /**
     * Delete metadata and parameters from a time series
     *
     * @param connection The connection managed by the CWMSD DAO
     * @param description Description of timeseries to delete
     * @throws DbIoException If a problem occurs with the SQL syntax
     */
	@Override
	public synchronized void deleteTimeSeriesIdentifier(Connection connection, DescriptionTx description)
            throws DbIoException {
		Timer timer = createMetrics("deleteTimeSeriesIdentifier", description.getTimeSeriesId()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String officeId = description.getOfficeId();
			String timeSeriesId = description.toString();
			newBuilder(timer).withOfficeId(officeId).withTimeSeriesId(timeSeriesId).setProperties();

			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			try {
				// Removes only the identifier key; nothing here commits.
				cwmsTsJdbc.deleteKey(connection,
						officeId,
						timeSeriesId);
			} catch (SQLException sqlException) {
				logSQLException(DELETE, timeSeriesId, sqlException);
				throw new DbIoException(sqlException);
			}
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

	/**
	 * Builds a one-line label of series ids and windows for metrics. Example: one key "X" with
	 * windows A-B and C-D gives "{X:A-B;C-D}", and a second key adds " Y:..." before the closing
	 * brace. Dates print with Date.toString.
	 */
	private String parseTimeWindowMap(Map<DescriptionTx, TimeWindowMap> map) {
		return map.entrySet().stream()
				.map(entry -> {
					String timeWindows = entry.getValue().getTimeWindowSet().stream()
							.map(timeWindow -> timeWindow.getStartDate().toString()+'-'
									+timeWindow.getEndDate())
							.collect(Collectors.joining(";"));
					return entry.getKey().getTimeSeriesId()+':'+timeWindows;
				}).collect(Collectors.joining(" ", "{", "}"));
	}

    /**
     * Delete parts of a timeseries
     *
     * @param dataAccessFactory Factory to generate connections
     * @param officeId Office timeseries belongs to
     * @param deleteMap Time series and the portions to delete
     * @param overrideProtection only delete quality that isn't protected
     * @throws DbIoException If a problem occurs with the SQL syntax
     */
	@Override
	public synchronized void deleteTimeSeriesValues(DataAccessFactory dataAccessFactory,
													String officeId,
													Map<DescriptionTx, TimeWindowMap> deleteMap, TimeSeriesDao.OverrideProtection overrideProtection) throws DbIoException, DbConnectionException {
		// The label is built once, before the timer, and is reused both as the timer's label and
		// in the properties set later.
		String timeWindowMapParse = parseTimeWindowMap(deleteMap);
		Timer timer = createMetrics("deleteTimeSeriesValues", officeId, timeWindowMapParse, overrideProtection.toString()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			// This method owns the pooled connection: it opens it, sets a savepoint, and in
			// finally always hands it back with the chosen transaction control.
			Savepoint savePoint = null;
			DataAccessFactory.TransactionControl transactionControl = DataAccessFactory.TransactionControl.Commit;
			Connection connection = dataAccessFactory.getPooledConnection();
			Set<DescriptionTx> keySet = deleteMap.keySet();
			try {
				savePoint = connection.setSavepoint();

				CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
				// The same version date (null), max-version flag and item mask go to each of the
				// four deleteTs calls below.
				Date versionDate = null;
				Boolean maxVersion = Boolean.TRUE;
				Integer tsItemMask = -1;
				//TODO: What is tsItemMask?
				NavigableMap<String, List<TimeWindow>> inin = new TreeMap<>();
				NavigableMap<String, List<TimeWindow>> inex = new TreeMap<>();
				NavigableMap<String, List<TimeWindow>> exex = new TreeMap<>();
				NavigableMap<String, List<TimeWindow>> exin = new TreeMap<>();
				for (DescriptionTx descriptionTx : keySet) {
					String cwmsTsId = descriptionTx.toString();
					TimeWindowMap timeWindowMap = deleteMap.get(descriptionTx);
					Set<hec.data.TimeWindow> timeWindowSet = timeWindowMap.getTimeWindowSet();
					for (hec.data.TimeWindow timeWindow : timeWindowSet) {
						Date startTime = timeWindow.getStartDate();
						Date endTime = timeWindow.getEndDate();
						boolean startInclusive = timeWindow.isStartInclusive();
						boolean endInclusive = timeWindow.isEndInclusive();
						// The database TimeWindow carries only the two dates; the inclusivity
						// survives only through which of the four maps it is filed in.
						TimeWindow cwmsDbTimeWindow = new TimeWindow(startTime, endTime);
						NavigableMap<String,List<TimeWindow>> tsIdTimeWindowMap;
						// Example: a window that includes its start but excludes its end goes to
						// inex, and later reaches deleteTs with flags true, false.
						if (startInclusive && endInclusive) {
							tsIdTimeWindowMap = inin;
						} else if (startInclusive && !endInclusive) {
							tsIdTimeWindowMap = inex;
						} else if (!startInclusive && !endInclusive) {
							tsIdTimeWindowMap = exex;
						} else { //startExclusive && endInclusive
							tsIdTimeWindowMap = exin;
						}
						// A series may have several windows with the same inclusivity; they
						// collect in one list under its id.
						List<TimeWindow> cwmsDbTimeWindowList =tsIdTimeWindowMap
								.computeIfAbsent(cwmsTsId, k -> new ArrayList<>());
						cwmsDbTimeWindowList.add(cwmsDbTimeWindow);
					}
				}
				newBuilder(timer)
						.withOfficeId(officeId)
						.withTimeSeriesValueCount((long) inin.size() + inex.size() + exin.size() +exex.size())
						.withVersionDate(versionDate)
						.withTimeSeriesAndTimeWindow(timeWindowMapParse)
						.setProperties();
				// At most four delete calls, in the order inin, inex, exin, exex, and only for
				// non-empty groups. A SQLException at any of them skips the rest and sends the
				// whole batch to rollback.
				if (!inin.isEmpty()) {
					cwmsTsJdbc.deleteTs(connection,
							officeId,
							inin,
							true,
							true,
							versionDate,
							maxVersion,
							tsItemMask,
							overrideProtection.toString());
				}
				if (!inex.isEmpty()) {
					cwmsTsJdbc.deleteTs(connection,
							officeId,
							inex,
							true,
							false,
							versionDate,
							maxVersion,
							tsItemMask,
							overrideProtection.toString());
				}
				if (!exin.isEmpty()) {
					cwmsTsJdbc.deleteTs(connection,
							officeId,
							exin,
							false,
							true,
							versionDate,
							maxVersion,
							tsItemMask,
							overrideProtection.toString());
				}
				if (!exex.isEmpty()) {
					cwmsTsJdbc.deleteTs(connection,
							officeId,
							exex,
							false,
							false,
							versionDate,
							maxVersion,
							tsItemMask,
							overrideProtection.toString());
				}
			} catch (SQLException sqlException) {
				// Set before rethrowing so the finally block skips the commit and closeConnection
				// gets Rollback together with the savepoint.
				transactionControl = DataAccessFactory.TransactionControl.Rollback;
				logSQLException(deleteMap.keySet(), sqlException);
				throw new DbIoException(sqlException);
			} finally {
				// Commit is attempted only when every delete went through, so a failure rolls
				// back to the savepoint. A commit failure is only logged, so closeConnection still
				// runs.
				if (transactionControl == DataAccessFactory.TransactionControl.Commit) {
					try {
						connection.commit();
					} catch (SQLException commitException) {
						LOGGER.log(Level.SEVERE, "Error committing time series delete", commitException);
					}
				}
				dataAccessFactory.closeConnection(connection, transactionControl, savePoint);
			}
		}
	}

    /**
     * Rename a time series identifier.
     *
     * @param connection the connection managed by CWMS DAO
     * @param srcDescription Description of timeseries to rename
     * @param destDescription Description to rename time series to
     * @throws DbIoException If a problem occurs with the SQL syntax
     */
	@Override
	public synchronized void renameTimeSeriesIdentifier(Connection connection, DescriptionTx srcDescription, DescriptionTx destDescription)
            throws DbIoException {

		// The timer label records both the source and the destination id.
		Timer timer = createMetrics("renameTimeSeriesIdentifier",
				"from:"+srcDescription.getTimeSeriesId(),
				"to:"+destDescription.getTimeSeriesId()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String srcTimeSeriesId = srcDescription.toString();
			String destTimeSeriesId = destDescription.toString();

			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			String officeId = srcDescription.getOfficeId();
			newBuilder(timer)
					.withOfficeId(officeId)
					.setProperties();
			try {
				// The rename uses the source description's office; the destination's office is not
				// passed.
				cwmsTsJdbc.rename(connection,
						officeId,
						srcTimeSeriesId,
						destTimeSeriesId);
			} catch (SQLException sqlException) {
				logSQLException(RENAME, srcTimeSeriesId, sqlException);
				throw new DbIoException(sqlException);
			}
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

    /**
     * Update the interval offset and active flag of a time series identifier.
     *
     * @param connection the connection managed by CWMS DAO
     * @param description Description of timeseries to update
     * @throws DbIoException If a problem occurs with the SQL syntax
     */
	@Override
	public synchronized void updateTimeSeriesIdentifier(Connection connection, DescriptionTx description) throws DbIoException {
		Timer timer = createMetrics("updateTimeSeriesIdentifier", description.getTimeSeriesId()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String descTimeSeriesId = description.toString();
			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			try {
				String officeId = description.getOfficeId();
				// Only the UTC interval offset and the active flag come from the description; the
				// forward and backward interval values are sent as null.
				Number utcOffsetMinutes = description.getUtcIntervalOffsetInMinutes();
				Number intervalForward = null;
				Number intervalBackward = null;
				boolean activeFlag = description.getActive();
				newBuilder(timer).withOfficeId(officeId).withUtcOffsetMinutes(utcOffsetMinutes).setProperties();

				cwmsTsJdbc.updateTsId(connection, officeId, descTimeSeriesId,
						utcOffsetMinutes, intervalForward, intervalBackward, activeFlag);
			} catch (SQLException sqlException) {
				//TODO confirm this sqlException will occur if time series isn't active?

				logSQLException(UPDATE, descTimeSeriesId, sqlException);
				throw new DbIoException(sqlException);
			}
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

	/**
	 * 
	 * @param connection the connection managed by CWMS DAO
     * @param cwmsTsJdbc a reusable cwmsTsJdbc connection
	 * @param templ 
	 * @return
	 * @throws DbIoException
	 */
	public synchronized DataSetTx retrieveDataSetTx(Connection connection, CwmsDbTs cwmsTsJdbc, DataSetTxTemplate templ) throws DbIoException {
		// Delegates with trimming turned on.
		return retrieveDataSetTx(connection, cwmsTsJdbc, templ, true);
	}

	/**
	 * Gives each non-null template one window from its start to its end time, inclusive at both
	 * ends, then formats it with parseTimeWindowMap. Templates whose descriptions are equal as map
	 * keys keep only the last one.
	 */
	private String parseDataSetTxTemplate(Collection<? extends DataSetTxTemplate> templs) {
		Map<DescriptionTx, TimeWindowMap> map = new HashMap<>();
		templs.stream().filter(Objects::nonNull).forEach(templ ->{
			TimeWindowMap timeWindowMap = new TimeWindowMap();
			timeWindowMap.addTimeWindow(new Date(templ.getStartTime()), true,
					new Date(templ.getEndTime()), true);
			map.put(templ.getDescriptionTx(), timeWindowMap);
		});
		return parseTimeWindowMap(map);
	}


	/**
	 * 
	 * @param connection the connection managed by CWMS DAO
    * @param cwmsTsJdbc a reusable cwmsTsJdbc connection
	 * @param templ 
	 * @return
	 * @throws DbIoException
	 */
	public synchronized DataSetTx retrieveDataSetTx(Connection connection, CwmsDbTs cwmsTsJdbc, DataSetTxTemplate templ, boolean trim)
			throws DbIoException {

		// Metrics label built from the template's description and its time window as they are
		// before retrieval.
		Timer timer = createMetrics("retrieveDataSetTx", parseDataSetTxTemplate(Collections.singletonList(templ))).createTimer();
		try (Timer.Context ignored = timer.start()) {

			long t1 = System.currentTimeMillis();

			//JDBC needs null, so it is allowed as method argument
			DescriptionTx desctx = templ.getDescriptionTx();
			// The retrieve call takes arrays of ids and units, so this single series goes in as
			// one-element arrays.
			String[] timeSeriesDesc = {desctx.toString()};
			String officeId = desctx.getOfficeId();
			Units units = templ.getUnits();
			String[] strUnits = {units.toString()};
			// Undefined units are sent as null instead of the text of an empty Units; the same
			// null is later passed to buildDataSetTx as the retrieved units.
			if( units.equals(_undefUnits) ) {
				strUnits[0] = null;
			}

			// Template start and end times are epoch milliseconds and become JDBC timestamps
			// directly.
			Timestamp startTime = new Timestamp(templ.getStartTime());
			Timestamp endTime = new Timestamp(templ.getEndTime());
			boolean maxVersion = true;  //JDBC parameter
			Timestamp versionDate = null;  //JDBC will be interpreted as null
			// Passed as the numeric inclusive flag to the retrieve call.
			Number inclusive = 1;
			// One-element array handed to retrieve; this method does not read it after the call.
			Timestamp[] transactionTime = new Timestamp[1];
			try {
				// The call text is built only when FINEST is enabled. transactionTime[0] is still
				// null at this point, so that slot prints empty.
				if( LOGGER.isLoggable(Level.FINEST) ) {
					DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
					gmtDateFormat.setTimeZone(gmtTimeZone);
					StringBuilder sb = new StringBuilder();
					sb.append("cwmsTsJdbc.retrieve(officeId, timeSeriesDesc, strUnits,versionDate, maxVersion, startTime, endTime, versionDate, maxVersion, startTime, endTime, inclusive, trim, transactionTime);\n");
					sb.append("cmwsTsJdbc.retrieve(");
					sb.append(officeId);
					sb.append(", ");
					if( timeSeriesDesc[0] != null ) {
						sb.append(timeSeriesDesc[0]);
					}
					sb.append(", ");
					if( strUnits[0] != null ) {
						sb.append(strUnits[0]);
					}
					sb.append(", ");
					sb.append(versionDate);
					sb.append(", ");
					sb.append(maxVersion);
					sb.append(", ");
					sb.append(gmtDateFormat.format(startTime));
					sb.append(", ");
					sb.append(gmtDateFormat.format(endTime));					
					sb.append(", ");
					sb.append(inclusive);
					sb.append(", ");
					sb.append(trim);
					sb.append(", ");
					if( transactionTime[0] != null ) {
						sb.append(transactionTime[0].toString());
					}
					sb.append(");");
					String msg = sb.toString();
					LOGGER.log(Level.FINEST,msg);
				}
				// try-with-resources closes the result set whether building succeeds or throws.
				try (ResultSet rs = cwmsTsJdbc.retrieve(connection, 
						officeId,
						timeSeriesDesc,
						strUnits,
						versionDate, 
						maxVersion,
						startTime,
						endTime,
						inclusive,
						trim,
						transactionTime)){
					// Returns null when the result set has no rows; the null then skips the datum
					// step below and is returned as is.
					DataSetTx dstx = buildDataSetTx(cwmsTsJdbc, rs, templ, strUnits[0], trim);
					long t2 = System.currentTimeMillis();
					log(t1,t2,RETRIEVE,dstx);
					newBuilder(timer)
							.withTimeSeriesAndTimeWindow(parseDataSetTxTemplate(Collections.singletonList(templ)))
							.withTimeSeriesValueCount(dstx == null ? 0 : dstx.getNumberValues())
							.withOfficeId(officeId)
							.setProperties();

					// attach vertical datum info to elevations unless the schema version is 2.1
					if( dstx != null
							&& "Elev".equals(dstx.getDescriptionTx().getParameter().getBaseParameter())
							&& !CwmsDbConnectionPool.getInstance().getSchemaVersion(connection).equals("2.1")) {
						// Any SQLException from the datum lookup falls to the catch below and is
						// mapped like a retrieve failure.
						return getDataSetTxWithVerticalDatum(connection, dstx, officeId);
					}
					return dstx;

				}  //end try
			}  //end try
			catch (SQLException sqlException) {
				// The database's no-data code is reported as DbNoDataFoundException and logged as
				// a no-data message instead of an error; every other code becomes DbIoException.
				int noDataErrorCode = 1403;
				if( sqlException.getErrorCode() == noDataErrorCode ) {
					logNoDataFoundError(templ); //maybe log "No data available to retrieve: cwmsId"
					throw new DbNoDataFoundException(sqlException);
				} else {
					logSQLException(RETRIEVE, timeSeriesDesc[0], sqlException);
					throw new DbIoException(sqlException);
				}
			}  //catch( SQLException ex)
		}
	}

	/**
	 * Reads the datum XML for the series' location in the data set's units and wraps the data set
	 * with it. A VerticalDatumException is logged only at FINE and the unwrapped data set is
	 * returned; a SQLException propagates to the caller.
	 */
	private DataSetTx getDataSetTxWithVerticalDatum(Connection connection, DataSetTx dstx, String officeId) throws SQLException {
		Timer timer = createMetrics("getDataSetTxWithVerticalDatum", parseDataSetTxTemplate(Collections.singletonList(dstx))).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String elevId = dstx.getDescriptionTx().getLocationID().getLocation();
			String units = dstx.getUnits().toString();

			CwmsDbLoc cwmsDbLoc = getCwmsLocDao(connection);
			String verticalDatumInfo = cwmsDbLoc.getVerticalDatumInfo(connection, dstx.getOfficeId(), elevId, units);
			newBuilder(timer).withVerticalDatum(verticalDatumInfo).withOfficeId(officeId).setProperties();

			return new DataSetTxVertDatum(dstx, new VerticalDatumContainer(verticalDatumInfo));
		} catch (VerticalDatumException e) {
			logNonSQLException(RETRIEVE, dstx.getDescriptionTx().getTimeSeriesId(), e);
			return dstx;
		}
	}

	/**
	 * 
	 * @param connection the connection managed by CWMS DAO
	 * @param templ 
	 * @return
	 * @throws DbIoException
	 */
	public synchronized DataSetTx retrieveDataSetTx(Connection connection, DataSetTxTemplate templ, boolean trim) throws DbIoException {

		// Builds the DAO for the connection and forwards, passing the caller's trim flag.
		try {
			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			return retrieveDataSetTx(connection, cwmsTsJdbc, templ, trim);
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

	/**
	 * 
	 * @param connection the connection managed by CWMS DAO
	 * @param templ 
	 * @return
	 * @throws DbIoException
	 */
	@Override
	public synchronized DataSetTx retrieveDataSetTx(Connection connection, DataSetTxTemplate templ) throws DbIoException {

		// Builds the DAO and forwards to the overload that trims.
		try {
            CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			return retrieveDataSetTx(connection, cwmsTsJdbc, templ);
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

	/**
	 * 
	 * @param cwmsTsJdbc a reusable cwmsTsJdbc connection
	 * @param rs 
	 * @param templ 
	 * @return
	 * @throws DbIoException
	 */
	private DataSetTx buildDataSetTx(CwmsDbTs cwmsTsJdbc, ResultSet rs, DataSetTxTemplate templ, String retrievedUnits, boolean trim) throws DbIoException {
		// Turns one series' rows into arrays, widens the template to cover them and returns a
		// DataSetTx, or null when there are no rows. Parse failures become DbIoException after
		// logging.
		Timer timer = createMetrics("buildDataSetTx", parseDataSetTxTemplate(Collections.singletonList(templ))).createTimer();
		try (Timer.Context ignored = timer.start()) {
			List<TimeValueQuality> tvqList; 
			DescriptionTx desc = templ.getDescriptionTx();
			String timeSeriesId = desc.toString();
			try {
				LOGGER.log(Level.FINER, "Parsing timeseries: {0}.{1} Units: {2}",
						new Object[]{templ.getOfficeId(), timeSeriesId, retrievedUnits});
				tvqList = cwmsTsJdbc.parseTimeSeriesResultSet(rs);
			} catch (SQLException sqlException) {
				logSQLException(RETRIEVE, timeSeriesId, sqlException);
				throw new DbIoException(sqlException);
			}

			if( !tvqList.isEmpty() ) {
				long[] times = new long[tvqList.size()];
				double[] values = new double[tvqList.size()];
				QualityTx qualityTx = null;
				// Values and times are copied row by row. A missing value becomes the undefined
				// marker, so the arrays always keep one slot per row.
				for( int ii = 0; ii < times.length; ++ii) {
					TimeValueQuality tvq = tvqList.get(ii);
					times[ii] = tvq.getTime();
					Double d = tvq.getValue();
					if( d != null ) {
						values[ii] = d.doubleValue();
					} else {
						// undefined value marker
						values[ii] = RMAConst.UNDEF_DOUBLE;
					}
					Integer i = tvq.getQuality();
					if( i != null ) {
						// QualityTx is created only at the first row with a quality. Rows after
						// that with no quality get 0, and rows before it keep the initial
						// contents; for qualities [null, 5, null] index 0 is left as is, index 1
						// is 5 and index 2 is 0. With no qualities at all it stays null.
						if( qualityTx == null ) {
							qualityTx = new QualityTx(tvqList.size());
						}
						qualityTx.setIntegerAt(i.intValue(),ii);
					} else {
						if( qualityTx != null) {
							qualityTx.setIntegerAt(0,ii);
						}
					}
				}  //end for
				try {
					if( times.length > 0 ) {
						long templStartTime = templ.getStartTime();
						long templEndTime = templ.getEndTime();
						long firstTime = times[0];
						long lastTime = times[times.length-1];
						// The caller's template is changed in place: with a request of 10:00 to
						// 12:00 and a first row at 09:00, the start becomes 09:00. The first and
						// last rows are taken as the data's extent.
						if( firstTime < templStartTime ) {
							templ.setStartTime(firstTime);
						}
						if( lastTime > templEndTime ) {
							templ.setEndTime(lastTime);
						}
						LOGGER.log(Level.FINE,"Widening time window: "+templ.toString("UTC"));
					}
					// Value count includes undefined values, since every row is kept.
					newBuilder(timer).withOfficeId(templ.getOfficeId()).withTimeSeriesValueCount(values.length).setProperties();

					// The data set is built from the widened template, so its window covers every
					// returned time; units are the ones passed in, which may be null.
					DataSetTx dstx = new DataSetTx(templ,times,values,qualityTx, new Units(retrievedUnits));
					// Trimming happens only after the data set holds every row.
					if( trim ) {
						dstx.trim();
					}
					return dstx;					
				} catch(DataSetException dataSetException) {
					logThrowable(RETRIEVE, timeSeriesId, dataSetException);
					throw new DbIoException(dataSetException);
				}
					
			} else {
				return null;
			}  //returned rows
		}
	}  //end buildDataSetTx

	/**
	 * Logs with the stack trace when FINE is enabled; otherwise only the message goes out at INFO.
	 */
	private void logThrowable(String type, String timeSeriesId, Throwable t) {
		StringBuilder sb = new StringBuilder();
		sb.append("During ");
		sb.append(type);
		sb.append(" for ");
		sb.append(timeSeriesId);
		sb.append(" received Exception.");
		sb.append(" Error message is: ");
		sb.append(t.getMessage());
		if( LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, sb.toString(),t);
		} else {
			LOGGER.info(sb.toString());
		}
	}

	/**
	 * Logs nothing unless FINE is enabled; when it is, the message names the exception class and,
	 * when a stack trace exists, its top frame's method, file and line.
	 */
	static void logNonSQLException(String type, String timeSeriesId, Exception e) {
		if( LOGGER.isLoggable(Level.FINE) ) {
			StringBuilder sb = new StringBuilder();
			sb.append("During ").append(type);
			sb.append(" for ").append(timeSeriesId);
			sb.append(" received ").append(e.getClass().getName());
			if( e.getStackTrace().length > 0 ){
				sb.append(" in ").append(e.getStackTrace()[0].getMethodName());
				sb.append(" at ").append(e.getStackTrace()[0].getFileName());
				sb.append(" : ").append(e.getStackTrace()[0].getLineNumber());
			}
			sb.append(". Error message is: ").append( e.getMessage() );
			LOGGER.log(Level.FINE,sb.toString(),e);
		}
	}
	
	/**
	 * Used for the batch delete, where the whole key set is printed in place of one id; the full
	 * exception is logged at FINE, or just the message as a warning otherwise.
	 */
	void logSQLException(Set<DescriptionTx> keySet, SQLException e)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("During ");
		sb.append(DELETE);
		sb.append(" for ");
		sb.append(keySet);
		sb.append(" received SQL Exception from database.");
		sb.append(" Error Code is: ");
		sb.append(e.getErrorCode());
		sb.append(". Error message is: ");
		sb.append(e.getMessage());
		if( LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE,sb.toString(),e);
		} else {
			LOGGER.warning(sb.toString());
		}
	}
	
	/**
	 * Detail builds up with the message level: 1 adds a count summary with timing, 2 adds
	 * description and units, 3 adds the current UTC time, 4 or more adds values. At level 0 the
	 * buffer stays empty and nothing is logged. A DataSetTx also matches the template branch, so
	 * level 2 prints its description.
	 */
	private void log(long t1, long t2, String type, Object o)
	{
		StringBuilder sb = new StringBuilder();
		if( DbiProperties.getMessageLevel() >= 1 ) {
			if( o instanceof DataSetTx ) {
				int numvals = ((DataSetTx)o).getNumberValues();
				sb.append("1 time series (");
				sb.append(numvals);
				sb.append(" values), ");
			} else if( o instanceof List) {
				@SuppressWarnings("unchecked")
				List<DataSetTx> list = (List<DataSetTx>)o;
				int size = list.size(); 
				int numvals = 0;
				for(Object listObj : list) {
					if( listObj instanceof DataSetTx ) {
						numvals += ((DataSetTx)listObj).getNumberValues();
					}
				}
				sb.append(size);
				sb.append(" time series (");
				sb.append(numvals);
				sb.append(" values), ");
			}
			sb.append(type);
			sb.append(", ");
			sb.append(t2 - t1);
			sb.append(" ms.\n");
		}
		if( DbiProperties.getMessageLevel() >= 2 ) {
			if( o instanceof DataSetTxTemplate ) {
				DataSetTxTemplate templ = (DataSetTxTemplate)o;
				sb.append("  ");
				sb.append(templ.getDescriptionTx().toString());
				sb.append(", Units=");
				sb.append(templ.getUnits().toString());
				sb.append("\n");
			} else if( o instanceof List ) {
				@SuppressWarnings("unchecked")
				List<Object> l = (List<Object>)o;
				for(Object lo : l ) {
					if( lo instanceof DataSetTxTemplate ) {
						DataSetTxTemplate ts = (DataSetTxTemplate)lo;
						sb.append("  ");
						sb.append(ts.getDescriptionTx().toString());
						sb.append(", Units=");
						sb.append(ts.getUnits().toString());
						sb.append("\n");
					}
				}
			}
		}
		DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");

		gmtDateFormat.setTimeZone(gmtTimeZone);
		if( DbiProperties.getMessageLevel() >= 3 ) {
			Date date = new Date(t2);
			String d = gmtDateFormat.format(date);
			if( d != null ) {
				sb.append("  Current Time:");
				sb.append(d);
				sb.append("\n");
			}
		}
		if( DbiProperties.getMessageLevel() >= 4) {
			if( o instanceof List ) {
				@SuppressWarnings("unchecked")
				List<Object> l = (List<Object>)o;
				for(Object lo : l ) {
					if( lo instanceof DataSetTx ) {
						DataSetTx ts = (DataSetTx)lo;
						sb.append("  ");
						sb.append(ts.getDescriptionTx().toString());
						sb.append(", Units=");
						sb.append(ts.getUnits().toString());
						sb.append("\n");
						logDataSet(sb, ts, gmtDateFormat);
						sb.append("\n");
					}
				} 
			} else if( o instanceof DataSetTx ) {
				DataSetTx ts = (DataSetTx)o;
				logDataSet(sb, ts, gmtDateFormat);
				sb.append("\n");
			}
		}		
		if( sb.length() > 0 ) {
			// Every section above ends with a newline, so dropping the last one removes only the
			// trailing break.
			sb.setLength(sb.length() - "\n".length() );  //remove new line
			LOGGER.info(sb.toString());
		}
	}
	/**
	 * Appends "time  value" pairs, skipping invalid values. At message level 4 only the first 10
	 * slots are looked at, counting invalid ones, while higher levels scan all of them. A new
	 * indented line starts once about 50 characters have been written since the last break.
	 */
	private void logDataSet(StringBuilder sb, DataSetTx ts, DateFormat gmtDateFormat) {
		double[] vals = ts.getValues();
		long[] times = ts.getTimes();
		if( vals != null && times != null ) {
			sb.append("  ");
			int stopAt = vals.length;
			int breakAt = vals.length;
			if( DbiProperties.getMessageLevel() == 4) {
				breakAt = 10;
			}
			boolean first = true;
			int count = 0;
			for(int ii = 0; ii < breakAt && ii < stopAt; ++ii) {
				if( RMAConst.isValidValue(vals[ii]) ) {
					if( !first ) {
						sb.append(", ");
					}
					if( count >= 50 ) {
						count = 0;
						sb.append("\n  ");
					}
					if( first ) {
						first = false;
					}
					int oldl = sb.length();
					sb.append(gmtDateFormat.format(new Date(times[ii])));
					sb.append("  ");
					sb.append(RMAIO.toTable(vals[ii]));
					int newl = sb.length();
					count += (newl - oldl);
				}
			}				
		}		
	}

	/**
	 * 
	 * @param connection the connection managed by CWMS DAO
	 * @param dataset 
	 * @param storeRule 
	 * @param overrideProtection 
	 * @throws DbIoException
	 */
	@Override
	public synchronized Timestamp storeTimeSeriesData(Connection connection,
							DataSetTx dataset, int storeRule,
							boolean overrideProtection) throws DbIoException {
		// Builds the DAO and forwards.
		try {
			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);

			return storeTimeSeriesData(connection, cwmsTsJdbc, dataset, storeRule, overrideProtection);
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}
	/**
	 * 
	 * @param connection the connection managed by CWMS DAO
	 * @param cwmsTsJdbc a reusable cwmsTsJdbc connection
	 * @param dataSet 
	 * @param storeRule 
	 * @param overrideProtection 
	 * @throws DbIoException
	 */
	Timestamp storeTimeSeriesData(Connection connection, CwmsDbTs cwmsTsJdbc, DataSetTx dataSet, int storeRule, boolean overrideProtection)
			throws DbIoException {
		// Stores one data set and returns the database's transaction time; the value count in
		// metrics is the length of the value array.
		Timer timer = createMetrics("storeTimeSeriesData", parseDataSetTxTemplate(Collections.singletonList(dataSet))).createTimer();
		try (Timer.Context ignored = timer.start()){

			long t1 = System.currentTimeMillis();
			DescriptionTx desc = dataSet.getDescriptionTx();
			String timeSeriesDesc = desc.toString();
			String officeId = desc.getOfficeId();
			String units = dataSet.getUnits().toString();
			long[] times = dataSet.getTimes();
			double[] values = dataSet.getValues();
			QualityTx qualityTx = dataSet.getQualityTx();
			// Quality stays null when the data set has no QualityTx, and null is what the store
			// call then receives.
			int[] quality = null;
			if (qualityTx != null) {
				quality = qualityTx.getIntQuality();
			}

			Timestamp versionDate = null;
			// Turns the integer store rule into the rule string the database call expects.
			String strStoreRule = Const.getRule(storeRule);

			newBuilder(timer)
					.withOfficeId(officeId)
					.withTimeSeriesId(timeSeriesDesc)
					.withTimeSeriesValueCount(values.length)
					.setProperties();
			try {
				// The returned millisecond value becomes the Timestamp handed back to the caller.
				long msTime = cwmsTsJdbc.store(connection, officeId, timeSeriesDesc, units, times, values, quality, times.length,
						strStoreRule, overrideProtection, versionDate);

				// Datum info is written after the values, on the same connection. A failure here
				// raises SQLException and is logged as a store failure; this method issues no
				// rollback of the values already sent.
				if (dataSet instanceof IVerticalDatum &&
						!CwmsDbConnectionPool.getInstance().getSchemaVersion(connection).equals("2.1") ) {
					storeVerticalDatumInfo(connection, (IVerticalDatum)dataSet, desc, officeId);
				}

				Timestamp transactionTime = new Timestamp(msTime);
				long t2 = System.currentTimeMillis();
				log(t1, t2, STORE, dataSet);

				return transactionTime;
			} catch (SQLException sqlException) {
				logSQLException(STORE, timeSeriesDesc, sqlException);
				throw new DbIoException(sqlException);
			}
		}
	}

	/**
	 * Writes the data set's datum XML for its location. A VerticalDatumException is logged at FINE
	 * and rethrown wrapped in SQLException, so the caller's SQL handling covers it.
	 */
	private void storeVerticalDatumInfo(Connection connection, IVerticalDatum dataset, DescriptionTx desc, String officeId) throws SQLException {
		Timer timer = createMetrics("storeTimeSeriesData", desc.getTimeSeriesId()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String verticalDatumInfo = dataset.getVerticalDatumInfo();
			newBuilder(timer).withOfficeId(officeId).withVerticalDatum(verticalDatumInfo).setProperties();

			CwmsDbLoc cwmsDbLoc = getCwmsLocDao(connection);
			cwmsDbLoc.setVerticalDatumInfo(connection, officeId, desc.getLocationID().getLocation(), verticalDatumInfo,
					false);
		} catch (VerticalDatumException e) {
			logNonSQLException(STORE, desc.getTimeSeriesId(), e);
			throw new SQLException(e);
		}
	}

	@Override
	public Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory,
													   DataSetTx dataSetTx, int storeRule,
							boolean overrideProtection) {
		// Only the factory, data set and options go to the task; no connection from here is
		// passed. The returned Future gives the transaction time or the task's failure.
		ExecutorService executorService = getExecutorService();
		TimeSeriesSubmitter ts = new TimeSeriesSubmitter(dataAccessFactory, dataSetTx, storeRule, overrideProtection);
		return executorService.submit(ts);
	}

	@Override
	public Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory,
													   List<DataSetTx> dataSetTxList, int storeRule,
							boolean overrideProtection) {
		// Same as the single-set version, but the task receives the whole list.
		ExecutorService executorService = getExecutorService();
		TimeSeriesListSubmitter ts = new TimeSeriesListSubmitter(dataAccessFactory, dataSetTxList, storeRule,
				overrideProtection);
		return executorService.submit(ts);
	}
	/**
	 * 
	 * @param connection the connection managed by CWMS DAO
     * @param desc 
	 * @throws DbIoException
	 */
	@Override
	public synchronized void storeTimeSeriesIdentifier(Connection connection, DescriptionTx desc) throws DbIoException {
		// Creates the identifier with the description's UTC offset, as not versioned and active,
		// with null interval values. A returned code below 1 is treated as a failure and thrown as
		// DbIoException.
		Timer timer = createMetrics("storeTimeSeriesIdentifier", desc.getTimeSeriesId()).createTimer();
		try (Timer.Context ignored = timer.start()) {
			String timeseriesId = desc.toString();
			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);
			String officeId = desc.getOfficeId();
			int minsUtcOffset = desc.getUtcIntervalOffsetInMinutes();
			Number intervalForward = null;
			Number intervalBackward = null;
			boolean versioned = false;
			boolean activeFlag = true;

			newBuilder(timer).withOfficeId(officeId).withTimeSeriesId(timeseriesId).setProperties();
			try {
				BigInteger code = cwmsTsJdbc.createTsCodeBigInteger(connection, officeId, timeseriesId,
						minsUtcOffset, intervalForward, intervalBackward, versioned, activeFlag);

				if (code.longValue() < 1) {
					DbIoException invalidCodeException = new DbIoException(
							"Oracle database returned an invalid time series code for time series identifier, "
									+ timeseriesId);
					logThrowable(STORE, timeseriesId, invalidCodeException);
					throw invalidCodeException;
				}
			} catch (SQLException sqlException) {
				logSQLException(STORE, timeseriesId, sqlException);
				throw new DbIoException(sqlException);
			}
		} catch (SQLException e) {
			throw new DbIoException(e);
		}
	}

	/**
	 * Builds its message by message level like log; with a non-template argument such as "multi",
	 * level 2 adds nothing. Nothing is logged at level 0.
	 */
	private void logNoDataFoundError(Object o) {
		StringBuilder sb = new StringBuilder();
		if( DbiProperties.getMessageLevel() >= 1 ) {
			sb.append("No data available for requested ");
			sb.append(RETRIEVE);
			sb.append(" time window.");
		}
		if( DbiProperties.getMessageLevel() >= 2 ) {
			if( o instanceof DataSetTxTemplate ) {
				DataSetTxTemplate templ = (DataSetTxTemplate)o;
				sb.append("  ");
				sb.append(templ.getDescriptionTx().toString());				
				sb.append(", Units=");
				sb.append(templ.getUnits().toString());				
			}
		}
		if( DbiProperties.getMessageLevel() >= 3 ) {
			DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
			gmtDateFormat.setTimeZone(gmtTimeZone);
			String d = gmtDateFormat.format(new Date(System.currentTimeMillis()));
			sb.append("  Current Time:");
			sb.append(d);
		}
		if( sb.length() > 0 ) {
			LOGGER.info(sb.toString());
		}		
	}

	/**
	 * 
	 *
	 * @param connection the connection managed by CWMS DAO
	 * @param datasetList 
	 * @param storeRule 
	 * @param overrideProtection 
	 * @throws DbIoException
	 */
	@Override
	public synchronized Timestamp storeTimeSeriesDataList(Connection connection, List<DataSetTx> datasetList,
							int storeRule, boolean overrideProtection)
			throws DbIoException {
		// Builds the DAO and forwards.
		try {
			CwmsDbTs cwmsTsJdbc = getCwmsTsDao(connection);

			return storeTimeSeriesDataList(connection, cwmsTsJdbc, datasetList, storeRule, overrideProtection);
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}
	
	/**
	 * 
	 *
	 * @param connection the connection managed by CWMS DAO
	 * @param cwmsDbTs a reusable cwmsTsJdbc connection
	 * @param dataSetList 
	 * @param storeRule 
	 * @param overrideProtection 
	 * @throws DbIoException
	 */
	Timestamp storeTimeSeriesDataList(Connection connection, CwmsDbTs cwmsDbTs, List<DataSetTx> dataSetList,
									  int storeRule, boolean overrideProtection)
			throws DbIoException {
        // Flattens the list into parallel lists indexed like the input, plus a per-series value
        // count, and stores them in one storeMulti call. Only DataSetTxVertDatum entries are
        // collected for the datum step.
        String parseDataSetTxTemplate = parseDataSetTxTemplate(dataSetList);
		Timer timer = createMetrics("storeTimeSeriesDataList", parseDataSetTxTemplate).createTimer();
		try (Timer.Context ignored = timer.start()){
			long t1 = System.currentTimeMillis();
			// Still null when storeMulti and the first metrics call run; it is filled from the
			// user's default office only afterwards, for the datum XML.
			String officeId = null;
			int listSize = dataSetList.size();
			List<String> timeseriesDescList = new ArrayList<>(listSize);
			List<String> unitsList = new ArrayList<>(listSize);
			List<long[]> timeArrayList = new ArrayList<>(listSize);
			List<double[]> valueArrayList = new ArrayList<>(listSize);
			List<int[]> qualityArrayList = new ArrayList<>(listSize);
			List<DataSetTxVertDatum> vertDatumList = new ArrayList<>();
			int[] valueCount = new int[listSize];

			for (int ii = 0; ii < listSize; ++ii) {
				DataSetTx dataset = dataSetList.get(ii);
				String timeSeriesDesc = dataset.getDescriptionTx().toString();
				String units = dataset.getUnits().toString();
				long[] times = dataset.getTimes();
				double[] values = dataset.getValues();
				QualityTx qualityTx = dataset.getQualityTx();
				int[] quality = null;
				if (qualityTx != null) {
					quality = qualityTx.getIntQuality();
				}
				timeseriesDescList.add(timeSeriesDesc);
				unitsList.add(units);
				timeArrayList.add(times);
				valueArrayList.add(values);
				qualityArrayList.add(quality);
				valueCount[ii] = values.length;
				if (dataset instanceof DataSetTxVertDatum) {
					vertDatumList.add((DataSetTxVertDatum)dataset);
				}
			}
			String strStoreRule = Const.getRule(storeRule);

			Timestamp versionDate = null;
			try {
				newBuilder(timer).withTimeSeriesAndTimeWindow(parseDataSetTxTemplate).withOfficeId(officeId).setProperties();
				long msTime = cwmsDbTs.storeMulti(connection, officeId, timeseriesDescList, unitsList, timeArrayList, valueArrayList,
						qualityArrayList, valueCount,
						strStoreRule, overrideProtection, versionDate);

				// The cached default office, not each data set's own office, is written into every
				// datum element below.
				officeId = getDefaultOffice(connection);
				if ( !vertDatumList.isEmpty() &&
						!CwmsDbConnectionPool.getInstance().getSchemaVersion(connection).equals("2.1")) {
					StringBuilder sb = new StringBuilder();
					sb.append("<vertical-datum-info-set>\n");
					for(DataSetTxVertDatum dstx : vertDatumList ) {
						try {
							String verticalDatumInfo = dstx.getVerticalDatumInfo();
							String locationId = dstx.getDescriptionTx().getLocationID().getLocation();
							// Adds an office attribute and a location element to each datum
							// document before it joins the set. Example: "<vertical-datum-info
							// unit=\"ft\">" followed by its children becomes "<vertical-datum-info
							// unit=\"ft\" office=\"O\">", a new line, "<location>L</location>" and
							// then the original children.
							sb.append(TextUtil.replace(verticalDatumInfo, ">", " office=\""+officeId+"\">\n  <location>"+locationId+"</location>",1));
							newBuilder(timer)
									.withOfficeId(officeId)
									.withVerticalDatum(verticalDatumInfo)
									.setProperties();
						} catch(VerticalDatumException verticalDatumException) {
							// An entry whose datum info can't be read is logged and left out; the
							// rest of the set is still sent.
							logNonSQLException(STORE, dstx.getDescriptionTx().getTimeSeriesId(), verticalDatumException);
						}
					}
					sb.append("</vertical-datum-info-set>");
					CwmsDbLoc cwmsDbLoc = getCwmsLocDao(connection);
					// All collected datum entries go to the database in one call as a single set
					// document.
					cwmsDbLoc.setVerticalDatumInfo(connection, sb.toString(), false);
				}

				Timestamp transactionTime = new Timestamp(msTime);
				long t2 = System.currentTimeMillis();
				log(t1, t2, STORE, dataSetList);

				return transactionTime;
			} catch (SQLException sqlException) {
				// "multi" stands in for the id in the log, since the failure can't be tied to one
				// series.
				logSQLException(STORE, "multi", sqlException);
				throw new DbIoException(sqlException);
			}
		}
	}

    /**
     *
     *
     * @param connection the connection managed by CWMS DAO
	 * @param dataAccessFactory
	 * @param template
	 * @return
	 */
	@Override
	public Future<DataSetTx> submitRetrieveDataSetTx(Connection connection, DataAccessFactory dataAccessFactory, DataSetTxTemplate template)
	{
		// Only the factory and template go to the task; the returned Future yields the data set or
		// the task's failure.
		ExecutorService executorService = getExecutorService();
		RetrieveTsSubmitter ts = new RetrieveTsSubmitter(dataAccessFactory, template);
		return executorService.submit(ts);
	}

    /**
     * 
     *
     * @param connection the connection managed by CWMS DAO
     * @param templateList
     * @param startTimeInclusive
	 * @param endTimeInclusive
	 * @param getPreviousValue
	 * @param getNextValue
	 * @param versionDate
	 * @param maxVersion
	 * @return
	 */
	@Override
	public synchronized Map<DataSetTxTemplate,DataSetTx> retrieveDataSetTxMap(Connection connection,
			List<DataSetTxTemplate> templateList,
			boolean startTimeInclusive, 
			boolean endTimeInclusive,
			boolean getPreviousValue,
			boolean getNextValue,
			Timestamp versionDate,
			boolean maxVersion) throws DbIoException {
		// Delegates with trimming turned on.
		return retrieveDataSetTxMap(connection, templateList, startTimeInclusive, endTimeInclusive, getPreviousValue, getNextValue, versionDate,
				maxVersion, true);
	}

	/**
	 * 
	 *
	 * @param connection the connection managed by CWMS DAO
     * @param templateList
     * @param startTimeInclusive
	 * @param endTimeInclusive
	 * @param getPreviousValue
	 * @param getNextValue
	 * @param versionDate
	 * @param maxVersion
	 * @return
	 */
	public synchronized Map<DataSetTxTemplate,DataSetTx> retrieveDataSetTxMap(Connection connection,
			List<DataSetTxTemplate> templateList,
			boolean startTimeInclusive, 
			boolean endTimeInclusive,
			boolean getPreviousValue,
			boolean getNextValue,
			Timestamp versionDate,
			boolean maxVersion, boolean trim) throws DbIoException {

		// Retrieves many series in one retrieveMulti call and returns them keyed by their request
		// template; a series with no rows maps to null. Larger requests are split into chunks
		// first.
		Timer timer = createMetrics("retrieveDataSetTxMap", parseDataSetTxTemplate(templateList)).createTimer();
		try (Timer.Context ignored = timer.start()) {

			long t1 = System.currentTimeMillis();

            CwmsDbTs cwmsDbTs = getCwmsTsDao(connection);
            int maxTimeseriesRetrieveCount = getMaxTimeseriesRetrieveCount(cwmsDbTs, connection);
            int size = templateList.size();
            // Example: with a cap of 262 and 600 templates, count = 599/262 + 1 = 3, giving chunks
            // 0-262, 262-524 and 524-600. Each chunk fits the cap, so every recursive call takes
            // the single-call path, and each recomputes the cap and records its own metrics.
            if (size > maxTimeseriesRetrieveCount) { // maximum number of open cursors for a given oracle connection
                // retrieve in chunks that stay below the cursor limit
                int count = (size - 1)/maxTimeseriesRetrieveCount + 1;
                Map<DataSetTxTemplate, DataSetTx> dstxMap = new HashMap<>();
                for(int i = 0; i < count; ++i) {
                    int start = i*maxTimeseriesRetrieveCount;
                    int end = Math.min(start + maxTimeseriesRetrieveCount, size);
                    ArrayList<DataSetTxTemplate> innerList = new ArrayList<>(end - start);
                    for(int j = start; j < end; ++j) {
                        innerList.add(templateList.get(j));
                    }
                    // Chunk results are merged into one map; a template repeated in two chunks
                    // keeps the later chunk's result.
                    dstxMap.putAll(retrieveDataSetTxMap(connection, innerList, startTimeInclusive, endTimeInclusive,
                            getPreviousValue, getNextValue, versionDate, maxVersion, trim));
                }
				return dstxMap;
            }
			List<String> timeseriesDescList = new ArrayList<>(size);
			List<String> unitList = new ArrayList<>(size);
			List<Timestamp> startTimeList = new ArrayList<>(size);
			List<Timestamp> endTimeList = new ArrayList<>(size);
			// Collects the requested elevation series so their datum info can be fetched in one
			// lookup after the data.
			List<ElevationList> elevList = new ArrayList<>();

			buildLowLevelTypes(templateList, timeseriesDescList, unitList, startTimeList, endTimeList, elevList);
			logRetrieveDataSetTxMap(templateList, size);
			// Both go to retrieveMulti as null; the office passed here stays null through the rest
			// of the method.
			String timeZone = null;
			//JDBC needs null, so it is allowed as method argument
			String officeId = null;

			try (ResultSet rs = cwmsDbTs.retrieveMulti(connection, officeId, timeseriesDescList, unitList, startTimeList,
					endTimeList, timeZone, trim, startTimeInclusive, endTimeInclusive, getPreviousValue, getNextValue,
					versionDate, maxVersion)) {
				Map<DataSetTxTemplate, DataSetTx> dstxMap = new HashMap<>();
				// Each row is one series. SEQUENCE is a 1-based position in templateList, which
				// the parallel lists keep aligned, so sequence 3 maps to templateList.get(2).
				while (rs.next()) {
					int sequence = rs.getInt("SEQUENCE");
					String units = rs.getString("UNITS");
					// The DATA column holds that series' values and is turned into its own result
					// set by a freshly built DAO; try-with-resources closes it per row.
					try (ResultSet dataResultSet = (getCwmsTsDao(connection)
							.transformToResultSet(rs.getObject("DATA"))))
					{
						DataSetTxTemplate requestTemplate = templateList.get(sequence - 1);
						// buildDataSetTx may widen the template in place before it becomes the map
						// key, and that same object is what elevList holds.
						DataSetTx dstx = buildDataSetTx(cwmsDbTs, dataResultSet, requestTemplate, units, trim);

						if (dstx != null) {
							long t2 = System.currentTimeMillis();
							log(t1, t2, RETRIEVE, dstx);
						}
						// A null result is stored too, so a requested series that returns no rows
						// still appears as a key with a null value.
						dstxMap.put(requestTemplate, dstx);
					}
                }
				if( !elevList.isEmpty() && // attach vertical datum info unless the schema version is 2.1
						!CwmsDbConnectionPool.getInstance().getSchemaVersion(connection).equals("2.1")) {
					// Datum sets are fetched in one call; its failures are logged inside and never
					// fail the retrieve.
					retrieveVerticalDatumSets(connection, officeId, elevList, dstxMap);
				}
				// The value count skips null entries and sums the values of the rest.
				newBuilder(timer)
						.withOfficeId(officeId)
						.withTimeSeriesAndTimeWindow(parseDataSetTxTemplate(dstxMap.values()))
						.withTimeSeriesValueCount(dstxMap.values().stream()
								.filter(Objects::nonNull)
								.mapToLong(DataSetTx::getNumberValues)
								.sum())
						.setProperties();
				return dstxMap;
			} catch (SQLException sqlException) {
				int noDataErrorCode = 1403; // no data found
				if (sqlException.getErrorCode() == noDataErrorCode) {
					logNoDataFoundError("multi"); // maybe log "No data available for ...
					throw new DbNoDataFoundException(sqlException);
				} else {
					logSQLException(RETRIEVE, "multi", sqlException);
					throw new DbIoException(sqlException);
				}
			} // catch( SQLException ex)
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}
	/**
	 * At FINER it logs only the series count; at FINEST it also lists every requested id, one per
	 * line.
	 */
	public void logRetrieveDataSetTxMap(List<DataSetTxTemplate> templateList, int size)
	{
		if( LOGGER.isLoggable(Level.FINER)) {
			DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
			gmtDateFormat.setTimeZone(gmtTimeZone);
			String msg = "Calling cwmsTsJdbc.retrieveMulti(...) for "+size+" time series\n";
			LOGGER.log(Level.FINER,msg);
		}
		if( LOGGER.isLoggable(Level.FINEST)) {
			DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
			gmtDateFormat.setTimeZone(gmtTimeZone);
			StringBuilder sb = new StringBuilder();
			sb.append("Calling cwmsTsJdbc.retrieveMulti(...) for the following time series:\n");
			for(DataSetTxTemplate templ : templateList) {
				DescriptionTx desc = templ.getDescriptionTx();
				String tsid = desc.toString();
				sb.append("\t").append(tsid).append("\n");
			}
			String msg = sb.toString();
			LOGGER.log(Level.FINEST,msg);					
		}
	}

	/**
	 * Joins every elevation's location and office into two separator-delimited strings, makes one
	 * datum lookup in the first elevation's units, and matches the n-th returned datum element to
	 * the n-th elevation. Any failure, including a count mismatch, is logged at FINE only, and map
	 * entries replaced before it stay replaced.
	 */
	private void retrieveVerticalDatumSets(Connection connection, String officeId, List<ElevationList> elevList,
										   Map<DataSetTxTemplate, DataSetTx> dstxMap) {
		Timer timer = createMetrics("retrieveVerticalDatumSets", parseDataSetTxTemplate(dstxMap.keySet())).createTimer();
		try (Timer.Context ignored = timer.start()) {
			boolean officeFound = false;

			StringBuilder sbLocations;
			// The caller passes a non-empty list, so index 0 exists. A leading "?" is dropped from
			// a location before it goes into the lookup string.
			if (elevList.get(0)._location != null) {
				if (elevList.get(0)._location.startsWith("?")) {
					sbLocations = new StringBuilder(elevList.get(0)._location.substring(1));
				} else {
					sbLocations = new StringBuilder(elevList.get(0)._location);
				}
			} else {
				sbLocations = new StringBuilder();
			}

			StringBuilder sbOffices;
			if (elevList.get(0)._officeId != null) {
				sbOffices = new StringBuilder(elevList.get(0)._officeId);
				officeFound = true;
			} else {
				sbOffices = new StringBuilder();
			}

			// remaining entries are appended after the first, separated by FIELD_SEPARATOR
			for (ElevationList anElevList : elevList.subList(1, elevList.size())) {
				sbLocations.append(FIELD_SEPARATOR);
				if (anElevList._location != null) {
					if (anElevList._location.startsWith("?")) {
						sbLocations.append(anElevList._location.substring(1));
					} else {
						sbLocations.append(anElevList._location);
					}
				}
				if (anElevList._officeId != null) {
					sbOffices.append(FIELD_SEPARATOR).append(anElevList._officeId);
					officeFound = true;
				} else {
					sbOffices.append(FIELD_SEPARATOR);
				}
			}
			// Sent as null when no elevation has an office; otherwise the delimited string goes as
			// is, empty slots included.
			String officeStr = officeFound ? sbOffices.toString() : null;

			CwmsDbLoc cwmsDbLoc = getCwmsLocDao(connection);
			String verticalDatumInfo = cwmsDbLoc.getVerticalDatumInfo(connection, officeStr, sbLocations.toString(),
					elevList.get(0)._units);

			newBuilder(timer).withOfficeId(officeId).setProperties();
			SAXBuilder saxBuilder = new SAXBuilder();
			// Turns off external general and parameter entities, so the parser does not load
			// entity content referenced from the returned XML.
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = saxBuilder.build(new StringReader(verticalDatumInfo));
			Element root = doc.getRootElement();
			List<Element> elements = new ArrayList<>();
			// The reply is either a set holding one element per location or a single element; any
			// other root leaves the list empty, and the count check below then fails.
			if ("vertical-datum-info-set".equals(root.getName())) {
				for (Object obj : root.getChildren("vertical-datum-info")) {
					elements.add((Element) obj);
				}
			} else if ("vertical-datum-info".equals(root.getName())) {
				elements.add(root);
			}
			// Matching works only by position, so differing counts stop the whole step.
			if (elements.size() != elevList.size()) {
				throw new VerticalDatumException(
						"Number of vertical datum info sets received doesn't match number of elevations");
			}
			XMLOutputter outp = new XMLOutputter();
			for (int i = 0; i < elevList.size(); ++i) {
				DataSetTxTemplate templ = elevList.get(i)._templ;
				// Each element is serialized back to XML text on its own to serve as that series'
				// datum container.
				String xmlStr = outp.outputString(elements.get(i));
				// Each elevation's data set in the map is replaced by a wrapper that carries its
				// vertical datum XML. One that came back empty stays null.
				if (dstxMap.get(templ) != null) {
					dstxMap.put(templ, new DataSetTxVertDatum(dstxMap.get(templ),
							new VerticalDatumContainer(xmlStr)));
				}
			}
		} catch (RuntimeException | VerticalDatumException | JDOMException | IOException | SQLException e) {
			logNonSQLException(RETRIEVE, "multi", e);
		}
	}

	/**
	 * Fills the lists so index i matches templateList index i, which is what lets SEQUENCE map
	 * rows back. Undefined units are sent as null, but the parameter's own unit string is kept for
	 * the elevation entry. An "ELEV" base parameter, in any case, adds an elevation entry.
	 */
	private void buildLowLevelTypes(List<DataSetTxTemplate> templateList, List<String> timeseriesDescList, List<String> unitList, List<Timestamp> startTimeList, List<Timestamp> endTimeList, List<ElevationList> elevList) {
		for(DataSetTxTemplate templ : templateList) {
			DescriptionTx desc = templ.getDescriptionTx();
			String tsid = desc.toString();
			timeseriesDescList.add(tsid);
			Units units = templ.getUnits();
			String strUnits = units.toString();			
			if( units.equals(_undefUnits) ) {
				strUnits = desc.getParameter().getUnitsString();
				unitList.add(null);
			} else {
				unitList.add(strUnits);
			}
			
			long startTime = templ.getStartTime();
			Timestamp startTimestamp = new Timestamp(startTime);
			startTimeList.add(startTimestamp);
			long endTime = templ.getEndTime();
			Timestamp endTimestamp = new Timestamp(endTime);
			endTimeList.add(endTimestamp);
			if( "ELEV".equalsIgnoreCase(desc.getParameter().getBaseParameter()) ) {
				elevList.add(new ElevationList(desc.getLocationID().getLocation(), 
						desc.getOfficeId(), 
						strUnits, 
						templ));
			}
		}
	}

    /**
     * 
     *
     * @param connection the connection managed by CWMS DAO
     * @param templateList 
	 * @return
	 */
	@Override
	public synchronized Map<DataSetTxTemplate,DataSetTx> retrieveDataSetTxMap(Connection connection,
			List<DataSetTxTemplate> templateList) throws DbIoException
	{
		// Defaults are both ends inclusive, no previous or next value, null version date and max
		// version.
		boolean startTimeInclusive = true;
		boolean endTimeInclusive = true;
		boolean getPreviousValue = false;
		boolean getNextValue = false;
		Timestamp versionDate = null;
		boolean maxVersion = true;
		return retrieveDataSetTxMap(connection,
				templateList,
				startTimeInclusive, 
				endTimeInclusive,
				getPreviousValue,
				getNextValue,
				versionDate,
				maxVersion);
	}


	@Override
	public Timestamp[] getTimeSeriesExtents(Connection connection, String officeId, String timeSeriesDesc, TimeZone timeZone, Long versionDate, boolean ignoreNulls)
			throws DbIoException
	{
		// Returns the extents the database reports for the series; a null version date is sent as
		// null, and the zone goes as its ID string. Failures are wrapped without being logged.
		Timer timer = createMetrics("getTimeSeriesExtents", officeId, timeSeriesDesc).createTimer();
		try (Timer.Context ignored = timer.start()) {
			Timestamp version = versionDate == null ? null : new Timestamp(versionDate);
			try {
				newBuilder(timer).withOfficeId(officeId).withTimeSeriesId(timeSeriesDesc).setProperties();
				return getCwmsTsDao(connection).getTsExtents(connection, officeId, timeSeriesDesc, timeZone.getID(),
						version,
						ignoreNulls);
			} catch (SQLException sqlException) {
				throw new DbIoException(sqlException);
			}
		}
	}

	/**
	 * Reads the pool-size property on every call but applies it only while _numThreads still
	 * equals the default. The pool is built once with whatever count is set then; for example,
	 * property "4" before the first submit gives 4 threads. The inner block locks the same monitor
	 * the method already holds.
	 */
	private synchronized ExecutorService getExecutorService()
	{
		int threadCnt = RMAIO.parseInt(System.getProperty(CONNECTION_POOL_SIZE, "-1" ));
		if( threadCnt > 0 && _numThreads == DEFAULT_THREAD_COUNT ) {
			_numThreads = threadCnt;
		}
		if( _executorService == null ) {
			synchronized( this ) {
				if( _executorService == null) {
					_executorService = Executors.newFixedThreadPool(_numThreads);
				}			
			}
		}
		return _executorService;
	}

	/**
	 * One requested elevation series: its location, office, units for the datum lookup, and the
	 * template used to find its entry in the result map.
	 */
	private static final class ElevationList
	{
		private final String _location;
		private final String _officeId;
		private final String _units;
		private final DataSetTxTemplate _templ;
		private ElevationList(String location, String officeId, String strUnits, DataSetTxTemplate templ)
		{
			_location = location;
			_officeId = officeId;
			_units = strUnits;
			_templ = templ;
		}
	}


}
