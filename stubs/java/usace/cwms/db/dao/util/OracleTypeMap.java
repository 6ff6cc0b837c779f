// Stand-in for the maker's usace.cwms.db.dao.util.OracleTypeMap: the time zone the database's times are in.
package usace.cwms.db.dao.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public final class OracleTypeMap
{
	public static final TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");
	private static final OracleTypeMap INSTANCE = new OracleTypeMap();

	private OracleTypeMap()
	{
	}

	public static OracleTypeMap getInstance()
	{
		return INSTANCE;
	}

	public static TimeZone getGmtTimeZone()
	{
		return (TimeZone) GMT_TIME_ZONE.clone();
	}

	/** Null gives null. */
	public static Timestamp buildTimestamp(Date date)
	{
		return date == null ? null : new Timestamp(date.getTime());
	}

	/** A new calendar per call: calendars are not safe to share between threads. */
	public Calendar getGmtCalendar()
	{
		return Calendar.getInstance(getGmtTimeZone());
	}

	/** Throws when a column of the list is missing from the metadata; other columns may be there too. */
	public static void checkMetaData(ResultSetMetaData metaData, List<String> expectedColumns, String description)
			throws SQLException
	{
		Set<String> labels = new TreeSet<>();
		for (int i = 1; i <= metaData.getColumnCount(); i++)
		{
			labels.add(metaData.getColumnLabel(i).toUpperCase(Locale.ROOT));
		}
		for (String column : expectedColumns)
		{
			if (!labels.contains(column.toUpperCase(Locale.ROOT)))
			{
				throw new SQLException(description + ": column " + column + " is missing, found " + labels);
			}
		}
	}
}
