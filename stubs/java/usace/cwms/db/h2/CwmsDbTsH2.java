// Stand-in for the database behind usace.cwms.db.dao.ifc.ts.CwmsDbTs: parameterised SQL on the time
// series tables of cwms-h2-schema.sql (TS_ID, TS_VALUE, UNIT_CONV, TS_GROUP_ASSIGN) that does what
// the stored procedures would: identifiers per office, store rules, protection (bit 31 of the
// quality code), versions, windows with inclusive ends, trim, previous and next values and unit
// conversion. A series without any value gives vendor code 1403; an unknown identifier 20001.
package usace.cwms.db.h2;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import org.h2.tools.SimpleResultSet;

import rma.util.RMAConst;

import usace.cwms.db.dao.ifc.ts.CwmsDbTs;
import usace.cwms.db.dao.util.TimeValueQuality;
import usace.cwms.db.dao.util.TimeWindow;

/**
 * Works only on H2 tables with plain SQL and keeps no state of its own between calls. Each public
 * method looks up the identifier row for the office, reads that series' values in time order,
 * filters them in Java and writes back one row per statement. The library's implementation calls
 * the database's time series routines instead.
 */
public class CwmsDbTsH2 implements CwmsDbTs
{
	/** System property: the open cursor limit reported (default 300). */
	public static final String MAX_OPEN_CURSORS = "cwms.h2.maxOpenCursors";
	/** Quality bit of a protected value. */
	public static final int PROTECTED = 0x80000000;

	/** A stored identifier. */
	private record Ts(long code, String officeId, String tsId, String unit)
	{
	}

	/** A stored value. */
	private record Row(long time, long version, Double value, int quality)
	{
		boolean isProtected()
		{
			return (quality & PROTECTED) != 0;
		}
	}

	@Override
	public int getMaxOpenCursors(Connection connection)
	{
		return Integer.getInteger(MAX_OPEN_CURSORS, 300);
	}

	private static Ts find(Connection connection, String officeId, String tsId) throws SQLException
	{
		try (PreparedStatement ps = connection.prepareStatement("SELECT TS_CODE, OFFICE_ID, CWMS_TS_ID, UNIT_ID FROM TS_ID"
				+ " WHERE OFFICE_ID = ? AND UPPER_TS_ID = UPPER(?)"))
		{
			ps.setString(1, H2Support.office(connection, officeId));
			ps.setString(2, tsId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new Ts(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null;
			}
		}
	}

	private static Ts require(Connection connection, String officeId, String tsId) throws SQLException
	{
		Ts ts = find(connection, officeId, tsId);
		if (ts == null)
		{
			throw H2Support.error(H2Support.NOT_FOUND, "TS_ID_NOT_FOUND: " + tsId);
		}
		return ts;
	}

	private static String[] parts(String tsId) throws SQLException
	{
		String[] parts = tsId == null ? new String[0] : tsId.split("\\.", -1);
		if (parts.length != 6)
		{
			throw H2Support.error(H2Support.INVALID, "Invalid time series identifier: " + tsId);
		}
		return parts;
	}

	private static int update(Connection connection, String sql, Object... values) throws SQLException
	{
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}

	private static long create(Connection connection, String officeId, String tsId, String unit, Number utcOffset,
			Number forward, Number backward, boolean versioned, boolean active) throws SQLException
	{
		String[] parts = parts(tsId);
		if (find(connection, officeId, tsId) != null)
		{
			throw H2Support.error(H2Support.ALREADY_EXISTS, "TS_ALREADY_EXISTS: " + tsId);
		}
		long code;
		try (PreparedStatement ps = connection.prepareStatement("SELECT NEXT VALUE FOR TS_CODE_SEQ");
			 ResultSet rs = ps.executeQuery())
		{
			rs.next();
			code = rs.getLong(1);
		}
		update(connection, "INSERT INTO TS_ID (TS_CODE, OFFICE_ID, CWMS_TS_ID, LOCATION_ID, PARAMETER_ID, UNIT_ID,"
				+ " UTC_OFFSET_MINUTES, INTERVAL_FORWARD, INTERVAL_BACKWARD, VERSIONED, ACTIVE_FLAG)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", code, H2Support.office(connection, officeId), tsId,
				parts[0], parts[1], unit, utcOffset, forward, backward, versioned, active);
		return code;
	}

	@Override
	public BigInteger createTsCodeBigInteger(Connection connection, String officeId, String tsId, int utcOffsetMinutes,
			Number intervalForward, Number intervalBackward, boolean versioned, boolean activeFlag) throws SQLException
	{
		return BigInteger.valueOf(create(connection, officeId, tsId, null, utcOffsetMinutes, intervalForward,
				intervalBackward, versioned, activeFlag));
	}

	@Override
	public void updateTsId(Connection connection, String officeId, String tsId, Number utcOffsetMinutes,
			Number intervalForward, Number intervalBackward, boolean activeFlag) throws SQLException
	{
		Ts ts = require(connection, officeId, tsId);
		update(connection, "UPDATE TS_ID SET UTC_OFFSET_MINUTES = COALESCE(?, UTC_OFFSET_MINUTES),"
				+ " INTERVAL_FORWARD = COALESCE(?, INTERVAL_FORWARD), INTERVAL_BACKWARD = COALESCE(?, INTERVAL_BACKWARD),"
				+ " ACTIVE_FLAG = ? WHERE TS_CODE = ?", utcOffsetMinutes, intervalForward, intervalBackward, activeFlag,
				ts.code());
	}

	@Override
	public void rename(Connection connection, String officeId, String oldTsId, String newTsId) throws SQLException
	{
		Ts ts = require(connection, officeId, oldTsId);
		String[] parts = parts(newTsId);
		Ts other = find(connection, officeId, newTsId);
		if (other != null && other.code() != ts.code())
		{
			throw H2Support.error(H2Support.ALREADY_EXISTS, "TS_ALREADY_EXISTS: " + newTsId);
		}
		update(connection, "UPDATE TS_ID SET CWMS_TS_ID = ?, LOCATION_ID = ?, PARAMETER_ID = ? WHERE TS_CODE = ?",
				newTsId, parts[0], parts[1], ts.code());
	}

	@Override
	public void deleteAll(Connection connection, String officeId, String tsId) throws SQLException
	{
		update(connection, "DELETE FROM TS_ID WHERE TS_CODE = ?", require(connection, officeId, tsId).code());
	}

	@Override
	public void deleteData(Connection connection, String officeId, String tsId) throws SQLException
	{
		update(connection, "DELETE FROM TS_VALUE WHERE TS_CODE = ?", require(connection, officeId, tsId).code());
	}

	/** Deletes the identifier only; one that still has values is refused. */
	@Override
	public void deleteKey(Connection connection, String officeId, String tsId) throws SQLException
	{
		Ts ts = require(connection, officeId, tsId);
		if (!rows(connection, ts, null, true).isEmpty())
		{
			throw H2Support.error(H2Support.INVALID, "TS_ID has data and cannot be deleted alone: " + tsId);
		}
		update(connection, "DELETE FROM TS_ID WHERE TS_CODE = ?", ts.code());
	}

	/**
	 * The values of the series in time order: of the given version, or per time the latest
	 * (maxVersion) or earliest version.
	 */
	private static List<Row> rows(Connection connection, Ts ts, Date versionDate, boolean maxVersion) throws SQLException
	{
		String sql = "SELECT DATE_TIME, VERSION_DATE, NUM_VALUE, QUALITY_CODE FROM TS_VALUE v WHERE TS_CODE = ? AND "
				+ (versionDate != null ? "VERSION_DATE = ?"
				: "VERSION_DATE = (SELECT " + (maxVersion ? "MAX" : "MIN")
				+ "(VERSION_DATE) FROM TS_VALUE w WHERE w.TS_CODE = v.TS_CODE AND w.DATE_TIME = v.DATE_TIME)")
				+ " ORDER BY DATE_TIME";
		List<Row> rows = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			ps.setLong(1, ts.code());
			if (versionDate != null)
			{
				ps.setLong(2, versionDate.getTime());
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Double value = rs.getDouble(3);
					if (rs.wasNull())
					{
						value = null;
					}
					rows.add(new Row(rs.getLong(1), rs.getLong(2), value, rs.getInt(4)));
				}
			}
		}
		return rows;
	}

	private static boolean inWindow(long time, long start, long end, boolean startInclusive, boolean endInclusive)
	{
		return (startInclusive ? time >= start : time > start) && (endInclusive ? time <= end : time < end);
	}

	/** The rows inside the window, with the one before and after it when asked, trimmed when asked, in the unit. */
	private static List<TimeValueQuality> select(Connection connection, Ts ts, String unit, Timestamp start,
			Timestamp end, boolean startInclusive, boolean endInclusive, boolean previous, boolean next, boolean trim,
			Timestamp versionDate, boolean maxVersion) throws SQLException
	{
		double[] conversion = H2Support.conversion(connection, ts.unit(), unit);
		List<Row> all = rows(connection, ts, versionDate, maxVersion);
		int first = 0;
		while (first < all.size() && (startInclusive ? all.get(first).time() < start.getTime()
				: all.get(first).time() <= start.getTime()))
		{
			first++;
		}
		int last = first;
		while (last < all.size() && inWindow(all.get(last).time(), start.getTime(), end.getTime(), startInclusive, endInclusive))
		{
			last++;
		}
		List<Row> window = new ArrayList<>(all.subList(previous ? Math.max(first - 1, 0) : first,
				next ? Math.min(last + 1, all.size()) : last));
		while (trim && !window.isEmpty() && window.get(0).value() == null)
		{
			window.remove(0);
		}
		while (trim && !window.isEmpty() && window.get(window.size() - 1).value() == null)
		{
			window.remove(window.size() - 1);
		}
		List<TimeValueQuality> values = new ArrayList<>(window.size());
		for (Row row : window)
		{
			values.add(new TimeValueQuality(row.time(),
					row.value() == null ? null : row.value() * conversion[0] + conversion[1], row.quality()));
		}
		return values;
	}

	@Override
	public ResultSet retrieve(Connection connection, String officeId, String[] tsIdHolder, String[] unitsHolder,
			Timestamp versionDate, boolean maxVersion, Timestamp start, Timestamp end, Number inclusive, boolean trim,
			Timestamp[] transactionTimeOut) throws SQLException
	{
		Ts ts = require(connection, officeId, tsIdHolder[0]);
		if (rows(connection, ts, versionDate, maxVersion).isEmpty())
		{
			throw H2Support.error(H2Support.NO_DATA, "No data for " + ts.tsId());
		}
		if (unitsHolder[0] == null)
		{
			unitsHolder[0] = ts.unit();
		}
		tsIdHolder[0] = ts.tsId();
		boolean inclusiveEnds = inclusive == null || inclusive.intValue() != 0;
		List<TimeValueQuality> values = select(connection, ts, unitsHolder[0], start, end, inclusiveEnds, inclusiveEnds,
				false, false, trim, versionDate, maxVersion);
		if (transactionTimeOut != null && transactionTimeOut.length > 0)
		{
			transactionTimeOut[0] = new Timestamp(System.currentTimeMillis());
		}
		return transformToResultSet(values);
	}

	@Override
	public ResultSet retrieveMulti(Connection connection, String officeId, List<String> tsIds, List<String> units,
			List<Timestamp> starts, List<Timestamp> ends, String timeZone, boolean trim, boolean startInclusive,
			boolean endInclusive, boolean previousValue, boolean nextValue, Timestamp versionDate, boolean maxVersion)
			throws SQLException
	{
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("SEQUENCE", Types.INTEGER, 10, 0);
		result.addColumn("TSID", Types.VARCHAR, 191, 0);
		result.addColumn("UNITS", Types.VARCHAR, 16, 0);
		result.addColumn("DATA", Types.JAVA_OBJECT, 0, 0);
		for (int i = 0; i < tsIds.size(); i++)
		{
			Ts ts = require(connection, officeId, tsIds.get(i));
			String unit = units == null || units.get(i) == null ? ts.unit() : units.get(i);
			result.addRow(i + 1, ts.tsId(), unit, select(connection, ts, unit, starts.get(i), ends.get(i), startInclusive,
					endInclusive, previousValue, nextValue, trim, versionDate, maxVersion));
		}
		return result;
	}

	/** The DATA of a retrieveMulti row (a list of values) as rows DATE_TIME, VALUE, QUALITY_CODE. */
	@Override
	public ResultSet transformToResultSet(Object data) throws SQLException
	{
		if (data instanceof ResultSet)
		{
			return (ResultSet) data;
		}
		if (!(data instanceof List))
		{
			throw H2Support.error(H2Support.INVALID, "Not time series data: " + data);
		}
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("DATE_TIME", Types.BIGINT, 19, 0);
		result.addColumn("VALUE", Types.DOUBLE, 17, 0);
		result.addColumn("QUALITY_CODE", Types.INTEGER, 10, 0);
		for (Object row : (List<?>) data)
		{
			TimeValueQuality tvq = (TimeValueQuality) row;
			result.addRow(tvq.getTime(), tvq.getValue(), tvq.getQuality());
		}
		return result;
	}

	@Override
	public List<TimeValueQuality> parseTimeSeriesResultSet(ResultSet resultSet) throws SQLException
	{
		List<TimeValueQuality> values = new ArrayList<>();
		while (resultSet.next())
		{
			Object value = resultSet.getObject("VALUE");
			Object quality = resultSet.getObject("QUALITY_CODE");
			values.add(new TimeValueQuality(resultSet.getLong("DATE_TIME"),
					value == null ? null : ((Number) value).doubleValue(),
					quality == null ? null : ((Number) quality).intValue()));
		}
		return values;
	}

	@Override
	public long store(Connection connection, String officeId, String tsId, String units, long[] timesMs,
			double[] values, int[] qualities, int count, String storeRule, boolean overrideProtection,
			Timestamp versionDate) throws SQLException
	{
		long now = System.currentTimeMillis();
		store(connection, officeId, tsId, units, timesMs, values, qualities, count, storeRule, overrideProtection,
				versionDate, now);
		return now;
	}

	@Override
	public long storeMulti(Connection connection, String officeId, List<String> tsIds, List<String> units,
			List<long[]> times, List<double[]> values, List<int[]> qualities, int[] counts, String storeRule,
			boolean overrideProtection, Timestamp versionDate) throws SQLException
	{
		long now = System.currentTimeMillis();
		for (int i = 0; i < tsIds.size(); i++)
		{
			store(connection, officeId, tsIds.get(i), units.get(i), times.get(i), values.get(i),
					qualities == null ? null : qualities.get(i), counts[i], storeRule, overrideProtection, versionDate, now);
		}
		return now;
	}

	/** Applies the store rule per time; protected values stay unless protection is overridden. */
	private static void store(Connection connection, String officeId, String tsId, String units, long[] times,
			double[] values, int[] qualities, int count, String storeRule, boolean overrideProtection,
			Timestamp versionDate, long now) throws SQLException
	{
		String rule = storeRule == null ? "REPLACE ALL" : storeRule.toUpperCase();
		if (!List.of("REPLACE ALL", "DO NOT REPLACE", "REPLACE MISSING VALUES ONLY", "REPLACE WITH NON MISSING",
				"DELETE INSERT").contains(rule))
		{
			throw H2Support.error(H2Support.INVALID, "Invalid store rule: " + storeRule);
		}
		Ts ts = find(connection, officeId, tsId);
		if (ts == null)
		{
			create(connection, officeId, tsId, units, null, null, null, versionDate != null, true);
			ts = require(connection, officeId, tsId);
		}
		else if (ts.unit() == null)
		{
			update(connection, "UPDATE TS_ID SET UNIT_ID = ? WHERE TS_CODE = ?", units, ts.code());
			ts = require(connection, officeId, tsId);
		}
		double[] conversion = H2Support.conversion(connection, units, ts.unit());
		long version = versionDate == null ? 0 : versionDate.getTime();
		Map<Long, Row> existing = new HashMap<>();
		for (Row row : rows(connection, ts, versionDate == null ? new Date(0) : versionDate, true))
		{
			existing.put(row.time(), row);
		}
		if (rule.equals("DELETE INSERT") && count > 0)
		{
			for (Row row : existing.values())
			{
				if (row.time() >= times[0] && row.time() <= times[count - 1] && (overrideProtection || !row.isProtected()))
				{
					update(connection, "DELETE FROM TS_VALUE WHERE TS_CODE = ? AND DATE_TIME = ? AND VERSION_DATE = ?",
							ts.code(), row.time(), version);
				}
			}
			existing.values().removeIf(row -> row.time() >= times[0] && row.time() <= times[count - 1]
					&& (overrideProtection || !row.isProtected()));
		}
		for (int i = 0; i < count; i++)
		{
			Double value = RMAConst.isValidValue(values[i]) ? values[i] * conversion[0] + conversion[1] : null;
			int quality = qualities == null ? 0 : qualities[i];
			Row old = existing.get(times[i]);
			if (old == null)
			{
				update(connection, "INSERT INTO TS_VALUE (TS_CODE, DATE_TIME, VERSION_DATE, DATA_ENTRY_DATE, NUM_VALUE,"
						+ " QUALITY_CODE) VALUES (?, ?, ?, ?, ?, ?)", ts.code(), times[i], version, now, value, quality);
			}
			else if ((overrideProtection || !old.isProtected()) && (rule.equals("REPLACE ALL")
					|| (rule.equals("REPLACE MISSING VALUES ONLY") && old.value() == null)
					|| (rule.equals("REPLACE WITH NON MISSING") && value != null)))
			{
				update(connection, "UPDATE TS_VALUE SET DATA_ENTRY_DATE = ?, NUM_VALUE = ?, QUALITY_CODE = ?"
						+ " WHERE TS_CODE = ? AND DATE_TIME = ? AND VERSION_DATE = ?", now, value, quality, ts.code(),
						times[i], version);
			}
		}
	}

	/** Deletes the values in the windows; override "T" deletes protected ones too, "E" fails on them. */
	@Override
	public void deleteTs(Connection connection, String officeId, NavigableMap<String, List<TimeWindow>> tsIdToWindows,
			boolean startInclusive, boolean endInclusive, Date versionDate, Boolean maxVersion, Integer tsItemMask,
			String overrideProtection) throws SQLException
	{
		List<Object[]> deletes = new ArrayList<>();
		for (Map.Entry<String, List<TimeWindow>> entry : tsIdToWindows.entrySet())
		{
			Ts ts = require(connection, officeId, entry.getKey());
			for (Row row : rows(connection, ts, versionDate, maxVersion == null || maxVersion))
			{
				boolean inside = false;
				for (TimeWindow window : entry.getValue())
				{
					inside |= inWindow(row.time(), window.getStartDate().getTime(), window.getEndDate().getTime(),
							startInclusive, endInclusive);
				}
				if (inside && row.isProtected() && "E".equalsIgnoreCase(overrideProtection))
				{
					throw H2Support.error(H2Support.INVALID, "Protected value at " + new Date(row.time()) + " in " + ts.tsId());
				}
				if (inside && (!row.isProtected() || "T".equalsIgnoreCase(overrideProtection)))
				{
					deletes.add(new Object[]{ts.code(), row.time(), row.version()});
				}
			}
		}
		// like a stored procedure, a failed call changes nothing: the deletes run after every check
		for (Object[] key : deletes)
		{
			update(connection, "DELETE FROM TS_VALUE WHERE TS_CODE = ? AND DATE_TIME = ? AND VERSION_DATE = ?", key);
		}
	}

	/**
	 * The timeZoneId argument is never used here, so the extents come back as the stored UTC
	 * instants, whereas the library's call takes a time zone for the extents it returns.
	 */
	@Override
	public Timestamp[] getTsExtents(Connection connection, String officeId, String tsId, String timeZoneId,
			Timestamp versionDate, boolean ignoreNulls) throws SQLException
	{
		Ts ts = require(connection, officeId, tsId);
		List<Long> times = new ArrayList<>();
		for (Row row : rows(connection, ts, versionDate, true))
		{
			if (!ignoreNulls || row.value() != null)
			{
				times.add(row.time());
			}
		}
		if (times.isEmpty())
		{
			throw H2Support.error(H2Support.NO_DATA, "No data for " + ts.tsId());
		}
		return new Timestamp[]{new Timestamp(times.get(0)), new Timestamp(times.get(times.size() - 1))};
	}

	@Override
	public ResultSet retrieveTsGroupAssignments(Connection connection, String officeId) throws SQLException
	{
		PreparedStatement ps = connection.prepareStatement("SELECT a.CATEGORY_ID, a.GROUP_ID, a.OFFICE_ID,"
				+ " t.CWMS_TS_ID TS_ID, a.ALIAS_ID, a.ATTRIBUTE, r.CWMS_TS_ID REF_TS_ID FROM TS_GROUP_ASSIGN a"
				+ " JOIN TS_ID t ON t.TS_CODE = a.TS_CODE LEFT JOIN TS_ID r ON r.TS_CODE = a.REF_TS_CODE"
				+ " WHERE a.OFFICE_ID = ? ORDER BY a.CATEGORY_ID, a.GROUP_ID, t.CWMS_TS_ID");
		ps.setString(1, H2Support.office(connection, officeId));
		ps.closeOnCompletion();
		return ps.executeQuery();
	}
}
