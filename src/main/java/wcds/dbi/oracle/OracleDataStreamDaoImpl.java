/*
 * Serves data stream criteria, state and notification calls by forwarding each one to a
 * CwmsDataStreamDaoImpl with the connection from getConnection(). The interface and the delegate
 * use separate DataStreamState enums. States are therefore converted on the way in with
 * mapToStatelessEnum and on the way out with mapToStatefulEnum. Instances come only from the
 * nested builder, which answers only for DataStreamDao.
 */
package wcds.dbi.oracle;

import hec.db.DataAccessObject;
import hec.db.DataStreamDao;
import hec.db.DbIoException;
import hec.db.cwms.CwmsDataStreamDao;

import java.sql.Connection;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsDataStreamDaoImpl;

public final class OracleDataStreamDaoImpl
    extends OracleCwmsDaoImpl
    implements DataStreamDao
{
    public static class OracleDataStreamDaoBuilder implements OracleDaoBuilder
    {
        /**
         * Objects.equals means only DataStreamDao.class itself matches, and null gives false.
         */
        @Override
        public boolean canBuild(Class<? extends DataAccessObject> daoType)
        {
            return Objects.equals(daoType, DataStreamDao.class);
        }

        /**
         * daoType is ignored and the cast to T is unchecked, so callers must check canBuild first.
         */
        @Override
        public <T extends DataAccessObject> T build(Connection c, Class<T> daoType)
        {
            return (T) new OracleDataStreamDaoImpl(c);
        }
    }

    private final CwmsDataStreamDao _cwmsDataStreamDao =
        new CwmsDataStreamDaoImpl();

    private OracleDataStreamDaoImpl(Connection connection)
    {
        super(connection);
    }

    /**
     * The four arrays are passed to the delegate as they are, so the caller allocates and sizes
     * them.
     */
    public void getProcessCriteria(String officeId, String dataStreamName,
            boolean[] useCrit, String[] critContent, boolean[] useOtf,
            String[] otfContent) throws DbIoException
    {
        this._cwmsDataStreamDao.getProcessCriteria(getConnection(), officeId, dataStreamName, useCrit, critContent, useOtf, otfContent);
    }

    public DataStreamState getDataStreamState(String officeId, String dataStreamName) throws DbIoException
    {
        // A state from the delegate outside the four known constants becomes a DbIoException
        // instead of being returned.
        return mapToStatefulEnum(this._cwmsDataStreamDao.getDataStreamState(getConnection(), officeId, dataStreamName));
    }

    public void notifyDataStreamState(String dataStreamId, DataStreamState newState,
            DataStreamState oldState, String officeId) throws DbIoException
    {
        // Both states are converted before the delegate is called, so an unmappable state fails
        // before anything is sent.
        this._cwmsDataStreamDao.notifyDataStreamState(getConnection(), dataStreamId, mapToStatelessEnum(newState), mapToStatelessEnum(oldState), officeId);
    }

    public void notifyCriteriaModified(String dataStreamId, String officeId) throws DbIoException
    {
        this._cwmsDataStreamDao.notifyCriteriaModified(getConnection(), dataStreamId, officeId);
    }

    public boolean isDataStreamActive(String dataStreamId, String officeId) throws DbIoException
    {
        return this._cwmsDataStreamDao.isDataStreamActive(getConnection(), dataStreamId, officeId);
    }

    public void confirmDataStreamState(String component, String instance, String host,
            int port, String dataStreamId, DataStreamState newState,
            DataStreamState oldState, String officeId) throws DbIoException
    {
        // As in notifyDataStreamState, both states are converted first, so a bad state stops the
        // call before the delegate runs.
        this._cwmsDataStreamDao.confirmDataStreamState(getConnection(), component, instance, host, port, dataStreamId, mapToStatelessEnum(newState), mapToStatelessEnum(oldState), officeId);
    }

    public void confirmCriteriaReloaded(String component, String instance,
            String host, int port, String dataStreamId, String officeId) throws DbIoException
    {
        this._cwmsDataStreamDao.confirmCriteriaReloaded(getConnection(), component, instance, host, port, dataStreamId, officeId);
    }

    /**
     * Maps Active, Inactive, Shutdown and Startup by name to the delegate's enum, and any other
     * constant throws DbIoException. A null argument makes the switch throw NullPointerException
     * before any case is tried.
     */
    private CwmsDataStreamDao.DataStreamState mapToStatelessEnum(DataStreamDao.DataStreamState dataStreamState) throws DbIoException
    {
        CwmsDataStreamDao.DataStreamState retval;
        switch (dataStreamState)
        {
            case Active:
            {
                retval = CwmsDataStreamDao.DataStreamState.Active;
                break;
            }
            case Inactive:
            {
                retval = CwmsDataStreamDao.DataStreamState.Inactive;
                break;
            }
            case Shutdown:
            {
                retval = CwmsDataStreamDao.DataStreamState.Shutdown;
                break;
            }
            case Startup:
            {
                retval = CwmsDataStreamDao.DataStreamState.Startup;
                break;
            }
            default:
            {
                throw new DbIoException("Invalid enum: " + dataStreamState);
            }
        }
        return retval;
    }

    /**
     * The reverse of mapToStatelessEnum, with the same four pairs and the same DbIoException and
     * NullPointerException cases.
     */
    private DataStreamDao.DataStreamState mapToStatefulEnum(CwmsDataStreamDao.DataStreamState dataStreamState) throws DbIoException
    {
        DataStreamDao.DataStreamState retval;
        switch (dataStreamState)
        {
            case Active:
            {
                retval = DataStreamDao.DataStreamState.Active;
                break;
            }
            case Inactive:
            {
                retval = DataStreamDao.DataStreamState.Inactive;
                break;
            }
            case Shutdown:
            {
                retval = DataStreamDao.DataStreamState.Shutdown;
                break;
            }
            case Startup:
            {
                retval = DataStreamDao.DataStreamState.Startup;
                break;
            }
            default:
            {
                throw new DbIoException("Invalid enum: " + dataStreamState);
            }
        }
        return retval;
    }
}
