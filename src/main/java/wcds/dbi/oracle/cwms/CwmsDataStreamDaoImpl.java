/*
 * Forwards data stream criteria, state and notification calls to a CwmsDbShef service looked up
 * for each call's connection. DataStreamState values go to the database as their toString text and
 * come back through an exact enum-name match. A missing or unrecognized state from the database
 * yields null with a warning instead of an exception. SQL exceptions, and IO exceptions from the
 * criteria call, are rethrown wrapped in DbIoException.
 */
package wcds.dbi.oracle.cwms;

import hec.db.DbIoException;
import hec.db.cwms.CwmsDataStreamDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import usace.cwms.db.dao.ifc.shef.CwmsDbShef;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

public class CwmsDataStreamDaoImpl extends CwmsDaoImpl implements CwmsDataStreamDao {

    private static final Logger LOGGER = Logger.getLogger(CwmsDataStreamDaoImpl.class.getName());

    /**
     * A new service lookup per call; no instance is cached between methods.
     */
    private CwmsDbShef buildCwmsDbShef(Connection connection) throws SQLException {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbShef.class, connection);
    }

    @Override
    public void getProcessCriteria(Connection connection, String officeId, String dataStreamName, boolean[] useCrit, String[] critContent, boolean[] useOtf, String[] otfContent) throws DbIoException {
        try {
            // Results come back through the caller's arrays, which serve as out parameters written
            // by the service.
            buildCwmsDbShef(connection).getProcessCriteria(connection, officeId, dataStreamName, useCrit, critContent, useOtf, otfContent);
        } catch (SQLException | IOException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public DataStreamState getDataStreamState(Connection connection, String officeId, String dataStreamName) throws DbIoException {
        try {
            DataStreamState retval = null;
            String strDataStreamState = buildCwmsDbShef(connection).getDataStreamState(connection, officeId, dataStreamName);
            // A null from the database is logged and returned as null rather than treated as an
            // error.
            if(strDataStreamState == null) {
                LOGGER.log(Level.WARNING, "Null data stream state returned by database.");
                
            } else {
                retval = getDataStreamStateFromString(strDataStreamState);
            }
            // Null both when the database returned no state and when the string matched no enum
            // constant, so callers cannot tell the two apart.
            return retval;
        } catch (SQLException e) {
            throw new DbIoException(e);
        } 
    }

    private DataStreamState getDataStreamStateFromString(String strDataStreamState) {
        try { 
            // valueOf needs an exact, case-sensitive match with a constant name; any other string
            // throws IllegalArgumentException, which is caught below.
            return DataStreamState.valueOf(DataStreamState.class, strDataStreamState);
        } catch(IllegalArgumentException e) {
            LOGGER.log(Level.WARNING, "Invalid data stream state, " + strDataStreamState + ", returned by database.", e);
            return null;
        }
    }

    @Override
    public void notifyDataStreamState(Connection connection, String dataStreamId, DataStreamState newState, DataStreamState oldState, String officeId) throws DbIoException {
        try {
            // Both states must be non-null; toString on a null state throws NullPointerException,
            // which is not wrapped in DbIoException.
            buildCwmsDbShef(connection).notifyDataStreamState(connection, dataStreamId, newState.toString(), oldState.toString(), officeId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void notifyCriteriaModified(Connection connection, String dataStreamId, String officeId) throws DbIoException {
        try {
            buildCwmsDbShef(connection).notifyCriteriaModified(connection, dataStreamId, officeId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public boolean isDataStreamActive(Connection connection, String dataStreamId, String officeId) throws DbIoException {
        try {
            // Returns the service's answer directly; there is no null handling here.
            return buildCwmsDbShef(connection).isDataStreamActive(connection, dataStreamId, officeId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void confirmDataStreamState(Connection connection, String component, String instance, String host, int port, String dataStreamId, DataStreamState newState, DataStreamState oldState, String officeId) throws DbIoException {
        try {
            // The caller's component, instance, host and port are forwarded unchanged along with
            // the states, which, as in notifyDataStreamState, must be non-null.
            buildCwmsDbShef(connection).confirmDataStreamState(connection, component, instance, host, port, dataStreamId, newState.toString(), oldState.toString(), officeId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void confirmCriteriaReloaded(Connection connection, String component, String instance, String host, int port, String dataStreamId, String officeId) throws DbIoException {
        try {
            // Passes the caller's component, instance, host and port through unchanged.
            buildCwmsDbShef(connection).confirmCriteriaReloaded(connection, component, instance, host, port, dataStreamId, officeId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }
    
}
