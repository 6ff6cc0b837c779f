/*
 * Serves data exchange reads, writes and engine log messages by forwarding each call to a
 * CwmsDataExchangeDaoImpl, with the connection from getConnection() as the first argument. The
 * constructor is private, so instances come only from the nested builder, which answers only for
 * DataExchangeDao. Beyond the delegate no state is kept here, so results and exceptions are those
 * of the delegate.
 */
package wcds.dbi.oracle;

import hec.dataexchange.services.data.DataExchangeConfiguration;
import hec.dataexchange.services.io.DataExchangeConfigurationStoreResult;
import hec.db.DataAccessObject;
import hec.db.DataExchangeDao;
import hec.db.DbIoException;
import hec.db.cwms.CwmsDataExchangeDao;

import java.sql.Connection;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsDataExchangeDaoImpl;

public final class OracleDataExchangeDaoImpl extends OracleCwmsDaoImpl implements DataExchangeDao
{
    public static class OracleDataExchangeDaoBuilder implements OracleDaoBuilder 
    {

        /**
         * Objects.equals on the class means only DataExchangeDao itself matches. A subtype, a
         * supertype or null gives false.
         */
        @Override
        public boolean canBuild(Class<? extends DataAccessObject> daoType)
        {
            return Objects.equals(daoType, DataExchangeDao.class);
        }

        /**
         * Ignores daoType and always returns an OracleDataExchangeDaoImpl. The cast to T is
         * unchecked and erased, so callers are expected to check canBuild first; otherwise a
         * mismatch surfaces as a ClassCastException where the result is used.
         */
        @Override
        public <T extends DataAccessObject> T build(Connection c, Class<T> daoType)
        {
            return (T) new OracleDataExchangeDaoImpl(c);
        }
    }

    /**
     * One delegate per DAO instance, handed the connection on every call instead of holding one.
     */
    private final CwmsDataExchangeDao _cwmsDataExchangeDao =
        new CwmsDataExchangeDaoImpl();

    private OracleDataExchangeDaoImpl(Connection connection)
    {
        super(connection);
    }

    /**
     * The three retrieve overloads differ only in how the configuration is selected: with no key,
     * by office and set ID, or by data store URL.
     */
    public DataExchangeConfiguration retrieveDataExchangeConfiguration() throws DbIoException
    {
        return _cwmsDataExchangeDao.retrieveDataExchangeConfiguration(getConnection());
    }

    public DataExchangeConfiguration retrieveDataExchangeConfiguration(String setOfficeId, String setId)
            throws DbIoException
    {
        return _cwmsDataExchangeDao.retrieveDataExchangeConfiguration(getConnection(), setOfficeId, setId);
    }

    public DataExchangeConfiguration retrieveDataExchangeConfiguration(String dataStoreUrl)
            throws DbIoException
    {
        return _cwmsDataExchangeDao.retrieveDataExchangeConfiguration(getConnection(), dataStoreUrl);
    }

    public DataExchangeConfigurationStoreResult storeDataExchangeConfiguration(DataExchangeConfiguration configuration)
            throws DbIoException
    {
        return _cwmsDataExchangeDao.storeDataExchangeConfiguration(getConnection(), configuration);
    }

    public void deleteDataExchangeSet(String setOfficeId, String setId) throws DbIoException
    {
        _cwmsDataExchangeDao.deleteDataExchangeSet(getConnection(), setOfficeId, setId);
    }

    public void renameDataExchangeSet(String setOfficeId, String srcSetId, String destSetId) throws DbIoException
    {
        _cwmsDataExchangeDao.renameDataExchangeSet(getConnection(), setOfficeId, srcSetId, destSetId);
    }

    /**
     * replayDataMessages and requestBatchExchange pass the time window and caller details through
     * unchanged and return the delegate's string result.
     */
    public String replayDataMessages(String officeId, String setId, long startTime, long endTime,
            String callingComponent, String callingHost, String requestId) throws DbIoException
    {
        return _cwmsDataExchangeDao.replayDataMessages(getConnection(), officeId, setId, startTime, endTime, callingComponent, callingHost, requestId);
    }

    public String requestBatchExchange(String officeId, String setId, String destDatasourceId, long startTime,
            long endTime, String component, String host) throws DbIoException
    {
        return _cwmsDataExchangeDao.requestBatchExchange(getConnection(), officeId, setId, destDatasourceId, startTime, endTime, component, host);
    }

    /**
     * Each log method returns the delegate's long result unchanged.
     */
    public long logBatchCompleteMessage(String officeId, String setId, String engineUrl, String jobId,
            String destDatasourceId, String info) throws DbIoException
    {
        return _cwmsDataExchangeDao.logBatchCompleteMessage(getConnection(), officeId, setId, engineUrl, jobId, destDatasourceId, info);
    }

    public long logBatchStartMessage(String officeId, String setId, String engineUrl, String jobId,
            String destDatasourceId) throws DbIoException
    {
        return _cwmsDataExchangeDao.logBatchStartMessage(getConnection(), officeId, setId, engineUrl, jobId, destDatasourceId);
    }

    public long logEnginePauseMessage(String engineUrl) throws DbIoException
    {
        return _cwmsDataExchangeDao.logEnginePauseMessage(getConnection(), engineUrl);
    }

    public long logEngineResumeMessage(String engineUrl) throws DbIoException
    {
        return _cwmsDataExchangeDao.logEngineResumeMessage(getConnection(), engineUrl);
    }

    public long logEngineShutdownMessage(String engineUrl, boolean isImmediate) throws DbIoException
    {
        return _cwmsDataExchangeDao.logEngineShutdownMessage(getConnection(), engineUrl, isImmediate);
    }

    public long logEngineStartupMessage(String engineUrl, String info) throws DbIoException
    {
        return _cwmsDataExchangeDao.logEngineStartupMessage(getConnection(), engineUrl, info);
    }

    public String restartRealtime(String engineUrl) throws DbIoException
    {
        return _cwmsDataExchangeDao.restartRealtime(getConnection(), engineUrl);
    }

    public void updateLastProcessedTime(String engineUrl, String setId, long updateTime)
            throws DbIoException
    {
        _cwmsDataExchangeDao.updateLastProcessedTime(getConnection(), engineUrl, setId, updateTime);
    }

    /**
     * The queue-name and data-store-ID getters need nothing but the connection.
     */
    public String getRealtimeQueueName() throws DbIoException
    {
        return _cwmsDataExchangeDao.getRealtimeQueueName(getConnection());
    }

    public String getStatusQueueName() throws DbIoException
    {
        return _cwmsDataExchangeDao.getStatusQueueName(getConnection());
    }

    public String getDatabaseDataStoreId() throws DbIoException
    {
        return _cwmsDataExchangeDao.getDatabaseDataStoreId(getConnection());
    }
}
