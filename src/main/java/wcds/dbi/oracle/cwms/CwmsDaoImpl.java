/*
 * Package-private base class for the CWMS DAO implementations in this package, supplying
 * column-name logging, metrics creation with a fixed name prefix, SQL exception logging and a
 * null-preserving BigDecimal-to-Double conversion.
 */
package wcds.dbi.oracle.cwms;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import usace.cwms.db.dao.util.services.CwmsDbMetricsService;
import usace.metrics.services.Metrics;

class CwmsDaoImpl {

    private static final Logger LOGGER = Logger.getLogger(CwmsDaoImpl.class.getName());

    CwmsDaoImpl(){
        super();
    }

    /**
     * Reads result set metadata only when FINER logging is enabled, then logs one "name,typeName"
     * line per column; JDBC columns are numbered from 1, hence the loop bounds.
     */
    void dumpColumnNames(ResultSet catalogResults) throws SQLException {
        if(LOGGER.isLoggable(Level.FINER)){
            ResultSetMetaData metaData = catalogResults.getMetaData();
            int count = metaData.getColumnCount();
            for(int ii = 1; ii <= count; ii++){
                String columnInfo = metaData.getColumnName(ii)
                    + "," + metaData.getColumnTypeName(ii);
                LOGGER.log(Level.FINER, columnInfo);
            }
        }
    }

    /**
     * Builds the metrics name parts as prefix, then the runtime subclass's simple name, then the
     * caller's parameters, dropping nulls.
     */
    protected Metrics createMetrics(String... parameters) {
        List<String> strings = new ArrayList<>(Arrays.asList(parameters));
        strings.add(0, this.getClass().getSimpleName());
        // Inserted at index 0 after the class name, so it ends up first; e.g.
        // createMetrics("store", null) from CwmsDataStreamDaoImpl yields
        // ["CWMS/Metrics/HecDbImpl", "CwmsDataStreamDaoImpl", "store"].
        strings.add(0, "CWMS/Metrics/HecDbImpl");
        return CwmsDbMetricsService.createMetrics(strings.stream().filter(Objects::nonNull).toArray(String[]::new));
    }


    /**
     * Log SQL Exception details.
     */
    static void logSQLException(String type, String timeSeriesId, SQLException e) {
        // The message string is only assembled when FINE is enabled.
        if (LOGGER.isLoggable(Level.FINE)) {
            String message = "During " + type + " for " + timeSeriesId + " received SQL Exception from database."
                    + " Error Code is: " + e.getErrorCode() + "." + " Error message is: " + e.getMessage();
            LOGGER.log(Level.FINE, message, e);
        }
    }

    /**
     * Returns null for null input; otherwise doubleValue, which rounds to the nearest double and
     * gives infinity for magnitudes beyond double range.
     */
    static Double toDouble(BigDecimal bigDecimal) {
        Double retval = null;
        if (bigDecimal != null) {
            retval = bigDecimal.doubleValue();
        }
        return retval;
    }
}
