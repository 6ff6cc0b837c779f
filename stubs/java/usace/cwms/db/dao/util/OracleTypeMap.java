// Stand-in for the maker's usace.cwms.db.dao.util.OracleTypeMap: the time zone the database's times are in.
package usace.cwms.db.dao.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class OracleTypeMap
{
	public static final TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");

	private OracleTypeMap()
	{
	}

	/** Null gives null. */
	public static Timestamp buildTimestamp(Date date)
	{
		return date == null ? null : new Timestamp(date.getTime());
	}

	/** Throws when a cursor lacks one of the expected (upper-case) column names. */
	public static void checkMetaData(ResultSetMetaData metaData, List<String> expectedColumns, String catalogName)
			throws SQLException
	{
		Set<String> columns = new HashSet<>();
		for (int i = 1; i <= metaData.getColumnCount(); i++)
		{
			columns.add(metaData.getColumnLabel(i).toUpperCase(Locale.ROOT));
		}
		for (String expected : expectedColumns)
		{
			if (!columns.contains(expected))
			{
				throw new SQLException(catalogName + " has no column " + expected);
			}
		}
	}
}
