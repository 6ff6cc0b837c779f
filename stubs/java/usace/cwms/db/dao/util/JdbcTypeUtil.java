// Stand-in for the maker's usace.cwms.db.dao.util.JdbcTypeUtil: answers from java.sql.JDBCType,
// the types the H2 stand-in database speaks.
package usace.cwms.db.dao.util;

import java.sql.JDBCType;
import java.sql.SQLType;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public final class JdbcTypeUtil
{
	private static final JdbcTypeUtil INSTANCE = new JdbcTypeUtil();
	private static final Set<JDBCType> NATIONAL =
			EnumSet.of(JDBCType.NCHAR, JDBCType.NVARCHAR, JDBCType.LONGNVARCHAR, JDBCType.NCLOB);

	private JdbcTypeUtil()
	{
	}

	public static JdbcTypeUtil getInstance()
	{
		return INSTANCE;
	}

	/** The JDBC type of the name, or null when there is none. */
	private static JDBCType type(String sqlName)
	{
		try
		{
			return sqlName == null ? null : JDBCType.valueOf(sqlName.trim().toUpperCase(Locale.ROOT));
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public String getName(SQLType sqlType)
	{
		return sqlType == null ? null : sqlType.getName();
	}

	public String getVendor(String sqlName)
	{
		return getVendor(type(sqlName));
	}

	public String getVendor(SQLType sqlType)
	{
		return sqlType == null ? null : sqlType.getVendor();
	}

	public Integer getVendorTypeNumber(String sqlName)
	{
		return getVendorTypeNumber(type(sqlName));
	}

	public Integer getVendorTypeNumber(SQLType sqlType)
	{
		return sqlType == null ? null : sqlType.getVendorTypeNumber();
	}

	public boolean isNationalCharacterSet(String sqlName)
	{
		return isNationalCharacterSet(type(sqlName));
	}

	public boolean isNationalCharacterSet(SQLType sqlType)
	{
		return sqlType instanceof JDBCType && NATIONAL.contains(sqlType);
	}

	public boolean isSupported(String sqlName)
	{
		return isSupported(type(sqlName));
	}

	public boolean isSupported(SQLType sqlType)
	{
		return sqlType instanceof JDBCType && sqlType != JDBCType.OTHER;
	}
}
