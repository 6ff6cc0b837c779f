package wcds.dbi.oracle;

import hec.data.DataSetException;
import hec.data.TimeWindowMap;
import hec.data.Units;
import hec.data.VerticalDatumException;
import hec.data.tx.AssignedTimeSeries;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DataSetTxVertDatum;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.db.DataAccessFactory;
import hec.db.DataAccessObject;
import hec.db.DbConnectionException;
import hec.db.DbIoException;
import hec.db.DbNoDataFoundException;
import hec.db.TimeSeriesDao;
import hec.db.cwms.CwmsTimeSeriesDao;
import hec.io.VerticalDatumContainer;
import hec.util.TextUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import rma.util.RMAConst;
import rma.util.RMAIO;

import usace.cwms.db.dao.ifc.loc.CwmsDbLoc;
import usace.cwms.db.dao.ifc.ts.CwmsDbTs;
import usace.cwms.db.dao.util.OracleTypeMap;
import usace.cwms.db.dao.util.TimeValueQuality;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.DbiProperties;
import wcds.dbi.oracle.cwms.CwmsTimeSeriesDaoImpl;
import wcds.dbi.oracle.cwms.CwmsTimeSeriesGroupDaoImpl;

/**
 * Data Access Object implementation for retrieving DataSetTx objects from an
 * Oracle database.
 */
public final class OracleTimeSeriesDaoImpl extends OracleCwmsDaoImpl implements TimeSeriesDao
{
	private static final Logger LOGGER = Logger.getLogger(OracleTimeSeriesDaoImpl.class.getName());
	/**
	 * This reference value is used to recognise undefined units in retrieval templates.
	 */
	private final Units _undefUnits = new Units();

    public static class OracleTimeSeriesDaoBuilder implements OracleDaoBuilder
    {
        @Override
        public boolean canBuild(Class<? extends DataAccessObject> daoType)
        {
            return Objects.equals(daoType, TimeSeriesDao.class );
        }

        @Override
        public <T extends DataAccessObject> T build(Connection c, Class<T> daoType)
        {
            // This unchecked cast holds only because canBuild accepts TimeSeriesDao alone.
            return (T) new OracleTimeSeriesDaoImpl(c);
        }
    }

    /**
     * The stateless DAO holds no connection. Every synchronized method hands it this object's
     * connection, so only one call uses that connection at a time.
     */
    private final CwmsTimeSeriesDao _statelessDao = new CwmsTimeSeriesDaoImpl();

    /**
     * Constructor.
     *
     * @param connection    The database connection.
     */
    public OracleTimeSeriesDaoImpl(Connection connection)
    {
        super(connection);
    }

	/**
	 * Delete this time series and all associated data.
	 *
	 * @param description  Description of the time series to delete, with
	 * database specific information.
	 *
	 * @exception DbIoException Problem in database.
	 */
	public synchronized void deleteTimeSeriesCascade(DescriptionTx description)
		throws DbIoException
	{
		_statelessDao.deleteTimeSeriesCascade(getConnection(), description);
	}

	/**
	 The data for this time series (not the identification information) is
	 * deleted.
	 *
	 * @param description  Description of the time series for which to delete
	 * the data.
	 *
	 * @exception DbIoException Problem in database.
	 */
	public synchronized void deleteTimeSeriesData(DescriptionTx description)
		throws DbIoException
	{
		_statelessDao.deleteTimeSeriesData(getConnection(), description);
	}

	/**
	 * Delete the identification information for this time series.
	 *
	 * @param description  Description of the time series for which to delete
	 * the identification information.
	 *
	 * @exception DbIoException Problem in database.
	 */
	public synchronized void deleteTimeSeriesIdentifier(DescriptionTx description)
		throws DbIoException
	{
		_statelessDao.deleteTimeSeriesIdentifier(getConnection(), description);

	}

	/**
	 * Delete data for multiple time series intervals.
	 *
	 * @param deleteMap map where the key is the tsid that has a Map value with the date interval of the data that needs deletion
	 * @param overrideProtection Whether to override protection on data before deleting.
	 * @exception DbIoException Problem in database
	 */
	@Override
	public synchronized void deleteTimeSeriesValues(DataAccessFactory dataAccessFactory, String officeId,
													Map<DescriptionTx, TimeWindowMap> deleteMap,
													OverrideProtection overrideProtection)
		throws DbIoException, DbConnectionException

	{
		_statelessDao.deleteTimeSeriesValues(dataAccessFactory, officeId, deleteMap, overrideProtection);
	}


	/**
	 * Rename the identification information for this time series.
	 *
	 * @param oldDescription Time series to be renamed
	 * @param newDescription New description for the time series.
	 *
	 * @exception DbIoException         Problem in database.
	 */
	public synchronized void renameTimeSeriesIdentifier(DescriptionTx oldDescription,
														DescriptionTx newDescription)
		throws DbIoException
	{
		_statelessDao.renameTimeSeriesIdentifier(getConnection(), oldDescription, newDescription);
	}

	/**
	 * Update attributes of an existing time series identifier.
	 *
	 * @param description    The description of the time series
	 *
	 * @exception DbIoException  Problem in database.
	 */
	public synchronized void updateTimeSeriesIdentifier(DescriptionTx description)
		throws DbIoException
	{
		_statelessDao.updateTimeSeriesIdentifier(getConnection(), description);
	}

	/**
	 Retrieve time series data known about from the supplied template.
	 *
	 * @param template  A DataSetTxTemplate holding at least the full description
	 *                     and the time window to retrieve.
	 *
	 * @return A DataSetTx holding the data.
	 *
	 * @exception DbIoException Problem in database.
	 */
	public synchronized DataSetTx retrieveDataSetTx(DataSetTxTemplate template)
	throws DbIoException
	{
		return _statelessDao.retrieveDataSetTx(getConnection(), template);
	}

	/**
	 * Store data at intervals specified by data set.
	 *
	 * @param dsTx  DataSetTx with times, values and quality codes to store in database
	 * @param storeRule the store rule to apply.
	 *
	 * @exception DbIoException         Problem in database
	 */
	public synchronized Timestamp storeTimeSeriesData(DataSetTx dsTx, int storeRule, boolean overrideProtection)
		throws DbIoException
	{
		return _statelessDao.storeTimeSeriesData(getConnection(), dsTx, storeRule, overrideProtection);
	}

	/**
	 * The submit methods are not synchronized. They pass the DataAccessFactory through so the work
	 * can run on another connection.
	 */
	@Override
	public Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory,
													   DataSetTx dsTx, int storeRule, boolean overrideProtection)
	{
		return _statelessDao.submitStoreTimeSeriesData(dataAccessFactory, dsTx, storeRule, overrideProtection);
	}

	@Override
	public Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory,
													   List<DataSetTx> dsTxList, int storeRule, boolean overrideProtection)
	{
		return _statelessDao.submitStoreTimeSeriesData(dataAccessFactory, dsTxList, storeRule, overrideProtection);
	}

	/**
	 * Store the identification information for this time series.
	 *
	 * @param description  Time series identification information to be stored.
	 *
	 * @exception DbIoException Problem in database.
	 */
	public synchronized void storeTimeSeriesIdentifier(DescriptionTx description)
		throws DbIoException
	{
		_statelessDao.storeTimeSeriesIdentifier(getConnection(), description);
	}

	/**
	 * Returns the number of series that may be requested in one retrieveMulti call. A SQLException
	 * is wrapped as DbIoException.
	 */
	private int getMaxTimeseriesRetrieveCount(CwmsDbTs cwmsDbTs, Connection connection) throws DbIoException
	{
		try
		{
			// keep some headroom below the database's open cursor limit
			return (cwmsDbTs.getMaxOpenCursors(connection) * 7) / 8;
		}
		catch(SQLException e)
		{
			throw new DbIoException(e);
		}
	}

	/**
	 * Retrieve data for all time series for the supplied selections.
	 *
	 * @param templateList  List of DataSetTxTemplate objects.
	 *
	 * @return List of DataSetTx objects for the supplied templates
	 *
	 * @exception DbIoException Problem in database.
	 */
	@Override
	public synchronized List<DataSetTx> retrieveDataSetTxList(List<DataSetTxTemplate> templateList)
		throws DbIoException
	{
		long t1 = System.currentTimeMillis();
		Connection connection = getConnection();
		CwmsDbTs cwmsTsJdbc;

		try
		{
			cwmsTsJdbc = CwmsDbServiceLookup.buildCwmsDb(CwmsDbTs.class, connection);
		}
		catch(SQLException ex)
		{
			throw new DbIoException(ex);
		}

		int maxTimeseriesRetrieveCount = getMaxTimeseriesRetrieveCount(cwmsTsJdbc, connection);
		int size = templateList.size();

		if(size > maxTimeseriesRetrieveCount)
		{
			// This is ceiling division for the number of batches. For example, 250 templates with
			// a limit of 100 give (249 / 100) + 1 = 3 batches: 0-99, 100-199 and 200-249. Results
			// are appended in batch order, so the output order matches templateList.
			int count = ((size - 1) / maxTimeseriesRetrieveCount) + 1;
			List<DataSetTxTemplate>[] templateLists = new ArrayList[count];
			List<DataSetTx> dstxList = new ArrayList<>(size);

			for(int i = 0; i < count; i++)
			{
				int start = i * maxTimeseriesRetrieveCount;
				int end = Math.min(start + maxTimeseriesRetrieveCount, size);
				templateLists[i] = new ArrayList<>(end - start);

				for(int j = start; j < end; j++)
				{
					templateLists[i].add(templateList.get(j));
				}
			    // Each batch is at most the limit, so the recursive call takes the single-query
			    // path below. Re-entering this synchronized method is allowed because the same
			    // thread already holds the monitor.
			    dstxList.addAll(retrieveDataSetTxList(templateLists[i]));
			}
            return dstxList;
		}

		List<String> timeseriesDescList = new ArrayList<>(size);
		List<String> unitList = new ArrayList<>(size);
		List<Timestamp> startTimeList = new ArrayList<>(size);
		List<Timestamp> endTimeList = new ArrayList<>(size);
		// The same fixed options apply to every series in the call: no office or time zone,
		// trimmed, both ends inclusive, no previous or next value, and the latest version.
		String timeZone = null;
		boolean trim = true;
		boolean startTimeInclusive = true;
		boolean endTimeInclusive = true;
		boolean getPreviousValue = false;
		boolean getNextValue = false;
		Timestamp versionDate = null;
		boolean maxVersion = true;
		String officeId = null;

		// populate arrays
		for(DataSetTxTemplate templ : templateList)
		{
			DescriptionTx desc = templ.getDescriptionTx();
			String tsid = desc.toString();
			timeseriesDescList.add(tsid);

			// undefined units are passed as null
			Units units = templ.getUnits();
			String strUnits = units.toString();

			// Units equal to a default-constructed Units are sent as null, meaning no conversion
			// is requested.
			if(units.equals(_undefUnits))
			{
				unitList.add(null);
			}
			else
			{
				unitList.add(strUnits);
			}

			long startTime = templ.getStartTime();
			Timestamp startTimestamp = new Timestamp(startTime);
			startTimeList.add(startTimestamp);

			long endTime = templ.getEndTime();
			Timestamp endTimestamp = new Timestamp(endTime);
			endTimeList.add(endTimestamp);
		}

		ResultSet rs;

		try
		{
			// log
			Logger logger = Logger.getLogger(getClass().getName());

			if(logger.isLoggable(Level.FINER))
			{
				DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
				gmtDateFormat.setTimeZone(OracleTypeMap.GMT_TIME_ZONE);
				String msg = "Calling cwmsTsJdbc.retrieveMulti(...) for " + size + " time series\n";
				logger.log(Level.FINER, msg);
			}

			if(logger.isLoggable(Level.FINEST))
			{
				DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
				gmtDateFormat.setTimeZone(OracleTypeMap.GMT_TIME_ZONE);
				StringBuilder sb = new StringBuilder();
				sb.append("Calling cwmsTsJdbc.retrieveMulti(...) for the following time series:\n");

				for(DataSetTxTemplate templ : templateList)
				{
					DescriptionTx desc = templ.getDescriptionTx();
					String tsid = desc.toString();
					sb.append("\t").append(tsid).append("\n");
				}

				String msg = sb.toString();
				logger.log(Level.FINEST, msg);
			}

			rs = cwmsTsJdbc.retrieveMulti(connection, officeId, timeseriesDescList, unitList,
												startTimeList, endTimeList, timeZone, trim, startTimeInclusive,
												endTimeInclusive, getPreviousValue, getNextValue, versionDate, maxVersion);
		}
		catch(SQLException e)
		{
			// no data found
			int noDataErrorCode = 1403;

			if(e.getErrorCode() == noDataErrorCode)
			{
				logNoDataFoundError("multi");
				throw new DbNoDataFoundException(e);
			}
			else
			{
				logSQLException("retrieve", "multi", e);
				throw new DbIoException(e);
			}
		}

		try(rs)
		{
			List<DataSetTx> dstxList = new ArrayList<>(timeseriesDescList.size());
			List<String[]> elevList = null;

			while(rs.next())
			{
				int sequence = rs.getInt("SEQUENCE");
				String timeseriesDesc = rs.getString("TSID");
				String units = rs.getString("UNITS");
				try(ResultSet dataResultSet = cwmsTsJdbc.transformToResultSet(rs.getObject("DATA")))
				{
					// The tsid is split on "." with the location first and the parameter second. A
					// parameter beginning with "ELEV" in any case marks an elevation series.
					String[] parts = TextUtil.split(timeseriesDesc, ".");
					String location = parts[0];
					String parameter = parts[1];

					// save elevation time series for later vertical datum lookup
					if(parameter.toUpperCase().startsWith("ELEV"))
					{
						if(elevList == null)
						{
							elevList = new ArrayList<>();
						}

						// SEQUENCE is 1-based, so sequence - 1 is the index of the requesting
						// template. That index is kept as the fourth field and later used as an index
						// into dstxList. This works only while rows arrive in template order with
						// exactly one row per template.
						elevList.add(new String[]{location, templateList.get(sequence - 1).getOfficeId(), units, Integer.toString(sequence - 1)});
					}

					DataSetTxTemplate requestTemplate = templateList.get(sequence - 1);
					DataSetTx dstx = buildDataSetTx(cwmsTsJdbc, dataResultSet, requestTemplate, units);
					// Each series' nested DATA result set is closed as soon as it is parsed. The batch
					// size above is bounded by the open cursor limit.
					dataResultSet.close();
					// t1 is taken once at the start of the call, so each logged time is cumulative
					// from the start rather than per series.
					long t2 = System.currentTimeMillis();
					log(t1, t2, "retrieve", dstx);
					// A null from buildDataSetTx is still added, so positions in dstxList stay aligned
					// with the template indexes stored in elevList.
					dstxList.add(dstx);
				}
			}

			rs.close();

			// look up vertical datum for elevation time series unless the schema version is 2.1
			if(elevList != null && !CwmsDbConnectionPool.getInstance().getSchemaVersion(connection).equals("2.1"))
			{
				extractVerticalDatumContainer(connection, dstxList, elevList);
			}

			return dstxList;
		}
		catch(SQLException e)
		{
			logSQLException("retrieve", "multi", e);
			throw new DbIoException(e);
		}
	}

	/**
	 * Query the Time Series - Get Vertical Datum Info
	 *
	 * @param connection A connection to the database.
	 * @param dstxList   A List of DataSetTx objects to which vertical datum data will be added, a list element will be replaced with the object in a different class
	 * @param elevList   A List of arrays of string containing the elevation location, the elevation SQL office id,
	 *                   the location unit name, and the index of the matching element in the DataSetTx list.
	 * @throws SQLException SQL exception.
	 */
	private void extractVerticalDatumContainer(Connection connection, List<DataSetTx> dstxList, List<String[]> elevList) throws SQLException
	{
		try
		{
			StringBuilder sbLocations = new StringBuilder(elevList.get(0)[0]);
			StringBuilder sbOffices = new StringBuilder(Objects.toString(elevList.get(0)[1], ""));

			for(String[] anElevList : elevList.subList(1, elevList.size()))
			{
				// Location and office lists are joined with the '\036' record separator character.
				// A null office gives an empty field, so the positions stay aligned.
				sbLocations.append('\036').append(anElevList[0]);
				sbOffices.append('\036').append(Objects.toString(anElevList[1], ""));
			}
			// With no office at all, null is passed for the whole office list.
			String offices = elevList.stream().anyMatch(elev -> elev[1] != null) ? sbOffices.toString() : null;

			String verticalDatumInfo = CwmsDbServiceLookup.buildCwmsDb(CwmsDbLoc.class, connection).getVerticalDatumInfo(connection, offices, sbLocations.toString(),
																														elevList.get(0)[2]);
			SAXBuilder builder = new SAXBuilder();
			// External general and parameter entities are turned off, so parsing the XML text
			// returned by the database never resolves outside resources.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new StringReader(verticalDatumInfo));
			Element root = doc.getRootElement();
			List<Element> elements = new ArrayList<>();

			// The reply may be a set of info elements or a single one. Any other root name yields
			// zero elements, and the count check below then rejects it.
			if("vertical-datum-info-set".equals(root.getName()))
			{
				for(Object obj : root.getChildren("vertical-datum-info"))
				{
					elements.add((Element)obj);
				}
			}
			else if("vertical-datum-info".equals(root.getName()))
			{
				elements.add(root);
			}

			// Vertical datum elements are matched to elevList purely by position. A count mismatch
			// would attach a datum to the wrong series, so the whole lookup is abandoned instead.
			if(elements.size() != elevList.size())
			{
				throw new VerticalDatumException("Number of vertical datum info sets received doesn't match number of elevations");
			}

			for(int i = 0; i < elevList.size(); i++)
			{
				int item = Integer.parseInt(elevList.get(i)[3]);
				// The entry is replaced by a DataSetTxVertDatum wrapping the original, so callers
				// may receive the subclass at these positions. One that came back empty stays null.
				if(dstxList.get(item) != null)
				{
					dstxList.set(item, new DataSetTxVertDatum(dstxList.get(item), new VerticalDatumContainer(new XMLOutputter().outputString(elements.get(i)))));
				}
			}
		}
		catch(RuntimeException | VerticalDatumException | JDOMException | IOException e)
		{
			logNonSQLException("retrieve", "multi", e);
		}
	}

	private void logNoDataFoundError(Object o)
	{
		StringBuilder sb = new StringBuilder();

		// Level 1 gives the basic message, and level 2 adds the template description and the
		// current GMT time. Below level 1 nothing is logged.
		if(DbiProperties.getMessageLevel() >= 1)
		{
			sb.append("No data available for requested ");
			sb.append("retrieve");
			sb.append(" time window.");
		}

		if(DbiProperties.getMessageLevel() >= 2)
		{
			if(o instanceof DataSetTxTemplate)
			{
				DataSetTxTemplate templ = (DataSetTxTemplate) o;
				sb.append("  ");
				sb.append(templ.getDescriptionTx().toString());
				sb.append(", Units=");
				sb.append(templ.getUnits().toString());
			}
		}

		if(DbiProperties.getMessageLevel() >= 2)
		{
			DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
			gmtDateFormat.setTimeZone(OracleTypeMap.GMT_TIME_ZONE);
			String d = gmtDateFormat.format(new Date(System.currentTimeMillis()));

			if(d != null)
			{
				sb.append("  Current Time:");
				sb.append(d);
			}
		}

		if(sb.length() > 0)
		{
			LOGGER.info(sb.toString());
		}
	}

	private DataSetTx buildDataSetTx(CwmsDbTs cwmsTsJdbc, ResultSet rs, DataSetTxTemplate templ, String retrievedUnits)
		throws DbIoException
	{
		List<TimeValueQuality> tvqList;
		DescriptionTx desc = templ.getDescriptionTx();
		String timeSeriesId = desc.toString();

		try
		{
			tvqList = cwmsTsJdbc.parseTimeSeriesResultSet(rs);
		}
		catch(SQLException e)
		{
			logSQLException("retrieve", timeSeriesId, e);
			throw new DbIoException(e);
		}

		// An empty or missing parse result yields null rather than an empty data set.
		if(tvqList == null || tvqList.isEmpty())
		{
			return null;
		}

		// build times, values and quality codes arrays
		long[] times = new long[tvqList.size()];
		double[] values = new double[tvqList.size()];
		QualityTx qualityTx = null;

		for(int ii = 0; ii < times.length; ii++)
		{
			TimeValueQuality tvq = tvqList.get(ii);
			times[ii] = tvq.getTime();
			Double d = tvq.getValue();

			if(d != null)
			{
				values[ii] = d.doubleValue();
			}
			else
			{
				// A null value from the database is written as this constant, so the values array
				// still has one entry per time.
				values[ii] = RMAConst.UNDEF_DOUBLE;
			}

			Integer i = tvq.getQuality();

			if(i != null)
			{
				// QualityTx is created only when the first non-null quality appears. Later null
				// qualities are then written as 0. If no quality is ever present, the data set
				// gets a null QualityTx.
				if(qualityTx == null)
				{
					qualityTx = new QualityTx(tvqList.size());
				}

				qualityTx.setIntegerAt(i.intValue(), ii);
			}
			else if(qualityTx != null)
			{
				qualityTx.setIntegerAt(0, ii);
			}
		}

		// create data set
		try
		{
			// call setStartTime and setEndTime if we get data outside the requested window
			if(times != null && times.length > 0)
			{
				long templStartTime = templ.getStartTime();
				long templEndTime = templ.getEndTime();
				long firstTime = times[0];
				long lastTime = times[times.length - 1];

				if(firstTime < templStartTime)
				{
					templ.setStartTime(firstTime);
				}

				if(lastTime > templEndTime)
				{
					templ.setEndTime(lastTime);
				}

				LOGGER.log(Level.FINE, "Widening time window: " + templ.toString("UTC"));
			}

			return new DataSetTx(templ, times, values, qualityTx, new Units(retrievedUnits));
		}
		catch(DataSetException e)
		{
			logThrowable("retrieve", timeSeriesId, e);
			throw new DbIoException(e);
		}
	}

	@Override
	public synchronized Timestamp storeTimeSeriesDataList(List<DataSetTx> datasetList, int storeRule, boolean overrideProtection) throws DbIoException
	{
		return _statelessDao.storeTimeSeriesDataList(getConnection(), datasetList, storeRule, overrideProtection);
	}

	@Override
	public synchronized void refreshTimeSeriesCatalog() throws DbIoException
	{
	}

	/**
	 * Retrieve time series data from the {@link DataAccessFactory} using a separate connection
	 * @param dataAccessFactory {@link DataAccessFactory} to use for making connection
	 * @param templ A DataSetTxTemplate holding at least the full description
	 * @return {@link Future} of a DataSetTx
	 */
	@Override
	public Future<DataSetTx> submitRetrieveDataSetTx(DataAccessFactory dataAccessFactory, DataSetTxTemplate templ)
	{
		return _statelessDao.submitRetrieveDataSetTx(getConnection(), dataAccessFactory, templ);
	}

	@Override
	public synchronized Map<DataSetTxTemplate, DataSetTx> retrieveDataSetTxMap(List<DataSetTxTemplate> templList, boolean startTimeInclusive, boolean endTimeInclusive, boolean getPreviousValue, boolean getNextValue, Timestamp versionDate, boolean maxVersion) throws DbIoException
	{
		return _statelessDao.retrieveDataSetTxMap(getConnection(), templList, startTimeInclusive, endTimeInclusive, getPreviousValue, getNextValue, versionDate, maxVersion);
	}

	@Override
	public synchronized Map<DataSetTxTemplate, DataSetTx> retrieveDataSetTxMap(List<DataSetTxTemplate> templList) throws DbIoException
	{
		return _statelessDao.retrieveDataSetTxMap(getConnection(), templList);
	}

	@Override
	public Map<String, Map<String, List<AssignedTimeSeries>>> retrieveAssignedTimeSeries() throws DbIoException
	{
		return new CwmsTimeSeriesGroupDaoImpl().retrieveAssignedTimeSeries(getConnection());
	}

	/**
	 * Shuts down the executor service if running, then closes the internal connection
	 * regardless of whether the executor service was shut down or not.
	 *
	 * @throws DbIoException when an error occurs closing the internal database
	 *                       connection
	 */
	@Override
	public void closeConnection() throws DbIoException
	{
		try
		{
			// The executor is waited on for up to 10 seconds. If that wait is interrupted, the
			// event is logged and the connection is still closed.
			shutdownExecutorService(false, true, 10, TimeUnit.SECONDS);
		}
		catch(InterruptedException e)
		{
			LOGGER.log(Level.INFO, "Error terminating time series executor service.", e);
		}

		super.closeConnection();
	}

	/**
	 * @param officeId     The office
	 * @param tsId         The time series identifier
	 * @param timeZone     The time zone to display the times in
	 * @param versionDate  The version date to use
	 * @param ignoreNulls  Finds extents based on non-null values only
	 * @return Timestamp[first,last]
	 * @throws DbIoException Problem in database.
	 */
	@Override
	public Timestamp[] getTimeSeriesExtents(String officeId, String tsId, TimeZone timeZone, Long versionDate, boolean ignoreNulls) throws DbIoException
	{
		return _statelessDao.getTimeSeriesExtents(getConnection(), officeId, tsId, timeZone, versionDate, ignoreNulls);
	}

	/**
	 * This overload logs only when FINE is enabled. The keySet overload below falls back to
	 * WARNING.
	 */
	void logSQLException(String type, String timeSeriesId, SQLException e)
	{
		if(LOGGER.isLoggable(Level.FINE))
		{
			String sb = "During " +
						type +
						" for " +
						timeSeriesId +
						" received SQL Exception from database. Error Code is: " +
						e.getErrorCode() +
						". Error message is: " +
						e.getMessage();

			LOGGER.log(Level.FINE, sb, e);
		}
	}

	void logNonSQLException(String type, String timeSeriesId, Exception e)
	{
		if(LOGGER.isLoggable(Level.FINE))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("During ").append(type);
			sb.append(" for ").append(timeSeriesId);
			sb.append(" received ").append(e.getClass().getName());

			// The first stack frame is reported only when one exists, since a stack trace may be
			// empty.
			if(e.getStackTrace().length > 0)
			{
				sb.append(" in ").append(e.getStackTrace()[0].getMethodName());
				sb.append(" at ").append(e.getStackTrace()[0].getFileName());
				sb.append(" : ").append(e.getStackTrace()[0].getLineNumber());
			}

			sb.append(". Error message is: ").append(e.getMessage());

			LOGGER.log(Level.FINE, sb.toString(), e);
		}
	}

	void logSQLException(Set<DescriptionTx> keySet, SQLException e)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("During ");
		sb.append("delete");
		sb.append(" for ");
		sb.append(keySet);
		sb.append(" received SQL Exception from database.");
		sb.append(" Error Code is: ");
		sb.append(e.getErrorCode());
		sb.append(". Error message is: ");
		sb.append(e.getMessage());

		if(LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.log(Level.FINE, sb.toString(), e);
		}
		else
		{
			LOGGER.warning(sb.toString());
		}
	}

	private void log(long t1, long t2, String type, Object o)
	{
		StringBuilder sb = new StringBuilder();

		if(DbiProperties.getMessageLevel() >= 1)
		{
			if(o instanceof DataSetTx)
			{
				DataSetTx dstx = (DataSetTx) o;
				int numvals = dstx.getNumberValues();
				sb.append("1 time series (");
				sb.append(numvals);
				sb.append(" values), ");
			}
			else if(o instanceof List)
			{
				List<?> list = (List<?>) o;
				int size = list.size();
				int numvals = 0;

				// get total values
				for(Object listObj : list)
				{
					if(listObj instanceof DataSetTx)
					{
						numvals += ((DataSetTx) listObj).getNumberValues();
					}
				}

				sb.append(size);
				sb.append(" time series (");
				sb.append(numvals);
				sb.append(" values), ");
			}

			sb.append(type);
			sb.append(", ");
			sb.append((t2 - t1));
			sb.append(" ms.\n");
		}

		if(DbiProperties.getMessageLevel() >= 2)
		{
			if(o instanceof DataSetTxTemplate)
			{
				DataSetTxTemplate templ = (DataSetTxTemplate) o;
				sb.append("  ");
				sb.append(templ.getDescriptionTx().toString());
				sb.append(", Units=");
				sb.append(templ.getUnits().toString());
				sb.append("\n");
			}
			else
			{
				if(o instanceof List)
				{
					List<?> l = (List<?>) o;
					for(Object lo : l)
					{
						if(lo instanceof DataSetTxTemplate)
						{
							DataSetTxTemplate ts = (DataSetTxTemplate) lo;
							sb.append("  ");
							sb.append(ts.getDescriptionTx().toString());
							sb.append(", Units=");
							sb.append(ts.getUnits().toString());
							sb.append("\n");
						}
					}
				}
			}
		}

		DateFormat gmtDateFormat = new SimpleDateFormat("HHmm ddMMMyyyy z");
		gmtDateFormat.setTimeZone(OracleTypeMap.GMT_TIME_ZONE);

		if(DbiProperties.getMessageLevel() >= 3)
		{

			String d = gmtDateFormat.format(new Date(t2));
			if(d != null)
			{
				sb.append("  Current Time:");
				sb.append(d);
				sb.append("\n");
			}

		}

		if(DbiProperties.getMessageLevel() >= 4)
		{
			if(o instanceof List)
			{
				List<?> l = (List<?>) o;
				for(Object lo : l)
				{
					if(lo instanceof DataSetTx)
					{
						DataSetTx ts = (DataSetTx) lo;
						sb.append("  ");
						sb.append(ts.getDescriptionTx().toString());
						sb.append(", Units=");
						sb.append(ts.getUnits().toString());
						sb.append("\n");
						logDataSet(sb, ts, gmtDateFormat);
						sb.append("\n");
					}
				}
			}
			else if(o instanceof DataSetTx)
			{
				DataSetTx ts = (DataSetTx) o;
				logDataSet(sb, ts, gmtDateFormat);
				sb.append("\n");
			}
		}

		if(sb.length() > 0)
		{
			if(LOGGER.isLoggable(Level.INFO))
			{
				// Drops the newline that ends the last appended section before logging.
				sb.setLength(sb.length() - "\n".length());
				LOGGER.info(sb.toString());
			}
		}
	}

	private void logDataSet(StringBuilder sb, DataSetTx ts, DateFormat gmtDateFormat)
	{
		double[] vals = ts.getValues();
		long[] times = ts.getTimes();

		if(vals != null && times != null)
		{
			sb.append("  ");
			int stopAt = vals.length;
			int breakAt = vals.length;

			// At message level 4 only the first 10 entries are examined, while higher levels
			// examine all of them. Invalid values are skipped but still count toward the 10.
			if(DbiProperties.getMessageLevel() == 4)
			{
				breakAt = 10;
			}

			boolean first = true;
			int count = 0;

			for(int ii = 0; ii < breakAt && ii < stopAt; ++ii)
			{
				if(RMAConst.isValidValue(vals[ii]))
				{
					if(!first)
					{
						sb.append(", ");
					}

					// A line break is inserted once about 50 characters of time and value text
					// have been written since the last break.
					if(count >= 50)
					{
						count = 0;
						sb.append("\n  ");
					}

					if(first)
					{
						first = false;
					}

					int oldl = sb.length();
					sb.append(gmtDateFormat.format(new Date(times[ii])));
					sb.append("  ");
					sb.append(RMAIO.toTable(vals[ii]));
					int newl = sb.length();
					count += newl - oldl;
				}
			}
		}
	}
	private static void logThrowable(String type, String timeSeriesId, Throwable t)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("During ");
		sb.append(type);
		sb.append(" for ");
		sb.append(timeSeriesId);
		sb.append(" received Exception.");
		sb.append(" Error message is: ");
		sb.append(t.getMessage());

		// Full details with the throwable go to FINE when it is enabled. Otherwise only the
		// message is logged at INFO.
		if(LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.log(Level.FINE, sb.toString(), t);
		}
		else
		{
			LOGGER.info(sb.toString());
		}
	}
}
