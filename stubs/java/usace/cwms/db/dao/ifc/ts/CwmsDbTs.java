// Stand-in for the maker's usace.cwms.db.dao.ifc.ts.CwmsDbTs: the database's time series calls.
// Times are UTC milliseconds; a series with no data at all gives vendor code 1403.
package usace.cwms.db.dao.ifc.ts;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;

import usace.cwms.db.dao.util.TimeValueQuality;
import usace.cwms.db.dao.util.TimeWindow;

public interface CwmsDbTs
{
	int getMaxOpenCursors(Connection connection) throws SQLException;

	void deleteAll(Connection connection, String officeId, String tsId) throws SQLException;

	void deleteData(Connection connection, String officeId, String tsId) throws SQLException;

	void deleteKey(Connection connection, String officeId, String tsId) throws SQLException;

	/** Deletes the values inside every window of every series (keyed by full identifier). */
	void deleteTs(Connection connection, String officeId, NavigableMap<String, List<TimeWindow>> tsIdToWindows,
			boolean startInclusive, boolean endInclusive, Date versionDate, Boolean maxVersion, Integer tsItemMask,
			String overrideProtection) throws SQLException;

	void rename(Connection connection, String officeId, String oldTsId, String newTsId) throws SQLException;

	void updateTsId(Connection connection, String officeId, String tsId, Number utcOffsetMinutes,
			Number intervalForward, Number intervalBackward, boolean activeFlag) throws SQLException;

	/** Values of one series; the id and units holders are filled with the stored id and the units returned. */
	ResultSet retrieve(Connection connection, String officeId, String[] tsIdHolder, String[] unitsHolder,
			Timestamp versionDate, boolean maxVersion, Timestamp start, Timestamp end, Number inclusive, boolean trim,
			Timestamp[] transactionTimeOut) throws SQLException;

	List<TimeValueQuality> parseTimeSeriesResultSet(ResultSet resultSet) throws SQLException;

	/** One row per requested series, in request order: SEQUENCE (from 1), TSID, UNITS, DATA. */
	ResultSet retrieveMulti(Connection connection, String officeId, List<String> tsIds, List<String> units,
			List<Timestamp> starts, List<Timestamp> ends, String timeZone, boolean trim, boolean startInclusive,
			boolean endInclusive, boolean previousValue, boolean nextValue, Timestamp versionDate, boolean maxVersion)
			throws SQLException;

	ResultSet transformToResultSet(Object data) throws SQLException;

	/** Stores the values; returns the transaction time in milliseconds. */
	long store(Connection connection, String officeId, String tsId, String units, long[] times, double[] values,
			int[] qualities, int count, String storeRule, boolean overrideProtection, Timestamp versionDate)
			throws SQLException;

	long storeMulti(Connection connection, String officeId, List<String> tsIds, List<String> units,
			List<long[]> times, List<double[]> values, List<int[]> qualities, int[] counts, String storeRule,
			boolean overrideProtection, Timestamp versionDate) throws SQLException;

	BigInteger createTsCodeBigInteger(Connection connection, String officeId, String tsId, int utcOffsetMinutes,
			Number intervalForward, Number intervalBackward, boolean versioned, boolean activeFlag)
			throws SQLException;

	Timestamp[] getTsExtents(Connection connection, String officeId, String tsId, String timeZoneId,
			Timestamp versionDate, boolean ignoreNulls) throws SQLException;

	/** Time series group assignments: CATEGORY_ID, GROUP_ID, OFFICE_ID, TS_ID, ALIAS_ID, ATTRIBUTE, REF_TS_ID. */
	ResultSet retrieveTsGroupAssignments(Connection connection, String officeId) throws SQLException;
}
