// Stand-in for the maker's usace.cwms.db.dao.util.OracleTypeMap: the time zone the database's times are in.
package usace.cwms.db.dao.util;

import java.util.TimeZone;

public final class OracleTypeMap
{
	public static final TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");

	private OracleTypeMap()
	{
	}
}
