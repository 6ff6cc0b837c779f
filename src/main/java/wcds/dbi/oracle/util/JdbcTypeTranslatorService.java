package wcds.dbi.oracle.util;

import hec.db.util.JdbcTypeTranslator;

import java.sql.SQLType;

import usace.cwms.db.dao.util.JdbcTypeUtil;

//-------------------------------
// To provide JdbcTypeTranslator-specific functionality
//-------------------------------
public class JdbcTypeTranslatorService implements JdbcTypeTranslator {

    /**
     * Every method fetches the JdbcTypeUtil singleton on each call and returns its answer
     * unchanged, null included, so this class holds no state of its own.
     */
    @Override
    public String getName(SQLType sqlType) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
        String name = instance.getName(sqlType);
		return name;
    }

    @Override
    public String getVendor(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		String vendor = instance.getVendor(sqlName);
		return vendor;
    }

    @Override
    public String getVendor(SQLType sqlType) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		String vendor = instance.getVendor(sqlType);
		return vendor;
    }

    /**
     * Each lookup comes in two overloads, by SQL type name or by SQLType. Each goes to the
     * matching JdbcTypeUtil overload, so the two forms agree only as far as JdbcTypeUtil makes
     * them agree.
     */
    @Override
    public Integer getVendorTypeNumber(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		Integer num = instance.getVendorTypeNumber( sqlName);
		return num;
    }

    @Override
    public Integer getVendorTypeNumber(SQLType sqlType) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		Integer num = instance.getVendorTypeNumber( sqlType);
		return num;
    }

    @Override
    public boolean isNationalCharacterSet(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		boolean nation = instance.isNationalCharacterSet( sqlName);
		return nation;
    }

    @Override
    public boolean isNationalCharacterSet(SQLType sqlType) {
		JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		boolean nation = instance.isNationalCharacterSet( sqlType);
		return nation;
    }

    @Override
    public boolean isSupported(String sqlName) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		boolean sup = instance.isSupported( sqlName);
		return sup;
    }

    @Override
    public boolean isSupported(SQLType sqlType) {
        JdbcTypeUtil instance = JdbcTypeUtil.getInstance();
		boolean sup = instance.isSupported( sqlType);
		return sup;
    }
    
}
