// Stand-in for the maker's hec.db.util.JdbcTypeTranslator: JDBC type names to vendor names and numbers.
package hec.db.util;

import java.sql.SQLType;

public interface JdbcTypeTranslator
{
	String getName(SQLType sqlType);

	String getVendor(String sqlName);

	String getVendor(SQLType sqlType);

	Integer getVendorTypeNumber(String sqlName);

	Integer getVendorTypeNumber(SQLType sqlType);

	boolean isNationalCharacterSet(String sqlName);

	boolean isNationalCharacterSet(SQLType sqlType);

	boolean isSupported(String sqlName);

	boolean isSupported(SQLType sqlType);
}
