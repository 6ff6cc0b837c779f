/*
 * Implements JdbcTypeTranslator by forwarding every call to the shared JdbcTypeUtil instance and
 * returning its answer unchanged. Each method, whether it takes a SQLType or a SQL type name
 * string, fetches that instance through getInstance on each call, so this class keeps no state of
 * its own. Names, vendors, vendor type numbers, national character set checks and support checks
 * are all decided by JdbcTypeUtil.
 */
package wcds.dbi.oracle.util;

import hec.db.util.JdbcTypeTranslator;

import java.sql.SQLType;

import usace.cwms.db.dao.util.JdbcTypeUtil;

//-------------------------------
// To provide JdbcTypeTranslator-specific functionality
//-------------------------------
public class JdbcTypeTranslatorService implements JdbcTypeTranslator {

    @Override
    public String getName(SQLType sqlType) {
        // The instance is looked up on every call rather than kept in a field, so nothing is
        // cached between calls.
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
        return instance.getName(sqlType);
    }

    @Override
    public String getVendor(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.getVendor(sqlName);
    }

    @Override
    public String getVendor(SQLType sqlType) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.getVendor(sqlType);
    }

    @Override
    public Integer getVendorTypeNumber(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.getVendorTypeNumber( sqlName);
    }

    @Override
    public Integer getVendorTypeNumber(SQLType sqlType) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.getVendorTypeNumber( sqlType);
    }

    @Override
    public boolean isNationalCharacterSet(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.isNationalCharacterSet( sqlName);
    }

    @Override
    public boolean isNationalCharacterSet(SQLType sqlType) {
		JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.isNationalCharacterSet( sqlType);
    }

    @Override
    public boolean isSupported(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.isSupported( sqlName);
    }

    @Override
    public boolean isSupported(SQLType sqlType) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		return instance.isSupported( sqlType);
    }
    
}
