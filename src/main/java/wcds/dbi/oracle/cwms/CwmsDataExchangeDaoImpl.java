/*
 * Reads and writes data exchange configurations and forwards set, batch, engine-message and
 * queue-name requests to a CwmsDbXchg service looked up for each call's connection. The three
 * public retrieval overloads funnel into one private method that parses the database's XML with
 * JDOM, picks a factory by the root element's name and validates the result, logging validation
 * problems without failing. Storing validates and serializes first, then passes the XML together
 * with one-element arrays that the service fills with insert, update and delete counts. Checked
 * database, XML, IO and message exceptions reach callers as DbIoException.
 */
package wcds.dbi.oracle.cwms;

import hec.dataexchange.services.data.DataExchangeConfiguration;
import hec.dataexchange.services.exception.DataExchangeXmlException;
import hec.dataexchange.services.factories.DataExchangeConfigurationFactory;
import hec.dataexchange.services.factories.DataExchangeFactoryUtil;
import hec.dataexchange.services.io.DataExchangeConfigurationStoreResult;
import hec.db.DbIoException;
import hec.db.cwms.CwmsDataExchangeDao;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import usace.cwms.db.dao.ifc.xchg.CwmsDbXchg;
import usace.cwms.db.dao.util.message.MessageException;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

public class CwmsDataExchangeDaoImpl extends CwmsDaoImpl implements CwmsDataExchangeDao {

    /**
     * Separate from the base class logger, so this class's retrieval and validation messages can
     * be tuned independently.
     */
    private static final Logger LOGGER = Logger.getLogger(CwmsDataExchangeDaoImpl.class.getName());

    /**
     * Each public method performs its own lookup; no service instance is kept between calls.
     */
    private CwmsDbXchg buildCwmsDataExchangeDao(Connection connection) throws SQLException {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbXchg.class, connection);
    }

    @Override
    public DataExchangeConfiguration retrieveDataExchangeConfiguration(Connection connection) throws DbIoException {
        // Asks for every office and every set, with no data store URL filter.
        return retrieveDataExchangeConfiguration(connection, "*", "*");
    }

    @Override
    public DataExchangeConfiguration retrieveDataExchangeConfiguration(Connection connection, String setOfficeId, String setId) throws DbIoException {
        // Filters by office and set id, passing a null data store URL.
        return retrieveDataExchangeConfiguration(connection, null, setOfficeId, setId);
    }

    @Override
    public DataExchangeConfiguration retrieveDataExchangeConfiguration(Connection connection, String dataStoreUrl) throws DbIoException {
        // Filters by data store URL only; office and set id are null.
        return retrieveDataExchangeConfiguration(connection, dataStoreUrl, null, null);
    }

    private DataExchangeConfiguration retrieveDataExchangeConfiguration(Connection connection, String dataStoreUrl, String setOfficeId, String setId) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // The service takes office, URL and set id in a different order from this method's
            // parameters.
            Reader reader = cwmsXchgDao.retrieveDataExchangeConfiguration(connection, setOfficeId, dataStoreUrl, setId);
            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = builder.build(reader);

            DataExchangeFactoryUtil<DataExchangeConfiguration, DataExchangeConfigurationFactory> factoryUtil = new DataExchangeFactoryUtil<>(DataExchangeConfiguration.class, DataExchangeConfigurationFactory.class);
            Element rootElement = document.getRootElement();
            // The factory is chosen by the root element's name; a root named "foo" gives the
            // lookup path "dataexchange/configuration/foo".
            String lookupPath = "dataexchange/configuration/" + rootElement.getName();
            DataExchangeConfiguration dataExchangeConfiguration = factoryUtil.buildInstanceByPath(lookupPath, rootElement);
            // Validation failures are only logged, so an invalid configuration is still returned
            // to the caller.
            validateConfiguration(dataExchangeConfiguration);
            return dataExchangeConfiguration;
        } catch (SQLException | JDOMException | IOException e) {
            throw new DbIoException(e);
        } 
    }
    
    /**
     * Never throws: on success the XML is logged at FINEST; on a validation error the exception is
     * logged at FINE and the XML at FINER.
     */
    private void validateConfiguration(DataExchangeConfiguration dataExchangeConfiguration) {
        try{
            dataExchangeConfiguration.validate();
            if(LOGGER.isLoggable(Level.FINEST)){
                LOGGER.log(Level.FINEST, dataExchangeConfiguration.toXmlString());
            }
        } catch (DataExchangeXmlException e) {
            LOGGER.log(Level.FINE, "Error during retrieve.", e);
            // Serializing an invalid configuration can itself fail, so that failure is caught and
            // logged instead of masking the original error.
            try {
                String xmlContent = dataExchangeConfiguration.toXmlString();
                LOGGER.log(Level.FINER, "XML Content is:\n" + xmlContent);
            } catch (DataExchangeXmlException e1) {
                LOGGER.log(Level.FINE, "Unable to serialize data exchange configuration to xml", e1);
            }
        }
    }

    @Override
    public DataExchangeConfigurationStoreResult storeDataExchangeConfiguration(Connection connection, DataExchangeConfiguration configuration) throws DbIoException {
        String xmlContent;
        try {
            // Unlike retrieval, an invalid configuration here aborts with DbIoException before the
            // database is contacted.
            configuration.validate();
            xmlContent = configuration.toXmlString();
        } catch (DataExchangeXmlException e) {
            throw new DbIoException(e);
        }
        // A null office id is passed to the service.
        String officeId = null;
        // Each one-element array is an out parameter whose slot 0 the service fills with a count.
        int[] setsInserted = new int[1];
        int[] setsUpdated = new int[1];
        int[] mappingsInserted  = new int[1];
        int[] mappingsUpdated = new int[1];
        int[] mappingsDeleted = new int[1];
        try{
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            cwmsXchgDao.storeDataExchangeConfiguration(connection, officeId, xmlContent, setsInserted, setsUpdated, mappingsInserted, mappingsUpdated, mappingsDeleted);
        } catch (SQLException | IOException e) {
            throw new DbIoException(e);
        }
        // The counts are read only after the store call has returned normally.
        return new DataExchangeConfigurationStoreResult(setsInserted[0], setsUpdated[0], mappingsInserted[0], mappingsUpdated[0], mappingsDeleted[0]); 
    }

    @Override
    public void deleteDataExchangeSet(Connection connection, String setOfficeId, String setId) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // Passes the office and set id straight to the service.
            cwmsXchgDao.deleteDataExchangeSet(connection, setOfficeId, setId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void renameDataExchangeSet(Connection connection, String setOfficeId, String srcSetId, String destSetId) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // Passes the office, source set id and destination set id straight through.
            cwmsXchgDao.renameDataExchangeSet(connection, setOfficeId, srcSetId, destSetId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public String replayDataMessages(Connection connection, String officeId, String setId, long startTime, long endTime, String callingComponent, String callingHost, String requestId) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // Returns whatever string the service produces for the replay request.
            return cwmsXchgDao.replayDataMessages(connection, officeId, setId, startTime, endTime, callingComponent, callingHost, requestId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        } 
    }

    @Override
    public String requestBatchExchange(Connection connection, String officeId, String setId, String destDatasourceId, long startTime, long endTime, String component, String host) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // The time range and the caller's component and host are passed through unchanged.
            return cwmsXchgDao.requestBatchExchange(connection, officeId, setId, destDatasourceId, startTime, endTime, component, host);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public long logBatchCompleteMessage(Connection connection, String officeId, String setId, String engineUrl, String jobId, String destDatasourceId, String info) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            return cwmsXchgDao.logBatchCompleteMessage(connection, officeId, setId, engineUrl, jobId, destDatasourceId, info);
        } catch (SQLException | IllegalArgumentException | MessageException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public long logBatchStartMessage(Connection connection, String officeId, String setId, String engineUrl, String jobId, String destDatasourceId) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // The log methods return the long value produced by the service.
            return cwmsXchgDao.logBatchStartMessage(connection, officeId, setId, engineUrl, jobId, destDatasourceId);
        } catch (SQLException | MessageException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public long logEnginePauseMessage(Connection connection, String engineUrl) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            return cwmsXchgDao.logEnginePauseMessage(connection, engineUrl);
        } catch (SQLException | MessageException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public long logEngineResumeMessage(Connection connection, String engineUrl) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            return cwmsXchgDao.logEngineResumeMessage(connection, engineUrl);
        } catch (SQLException | MessageException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public long logEngineShutdownMessage(Connection connection, String engineUrl, boolean isImmediate) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // The immediate flag is forwarded as given.
            return cwmsXchgDao.logEngineShutdownMessage(connection, engineUrl, isImmediate);
        } catch (SQLException | MessageException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public long logEngineStartupMessage(Connection connection, String engineUrl, String info) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            return cwmsXchgDao.logEngineStartupMessage(connection, engineUrl, info);
        } catch (SQLException | MessageException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public String restartRealtime(Connection connection, String engineUrl) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // Returns the service's string result unchanged.
            return cwmsXchgDao.restartRealtime(connection, engineUrl);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void updateLastProcessedTime(Connection connection, String engineUrl, String setId, long updateTime) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // Forwards the update time as given, with no conversion.
            cwmsXchgDao.updateLastProcessedTime(connection, engineUrl, setId, updateTime);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public String getRealtimeQueueName(Connection connection) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            String[] statusQueueName = new String[1];
            String[] realtimeQueueName = new String[1];
            // The service fills both queue names in one call; this method keeps only the realtime
            // one.
            cwmsXchgDao.getQueueNames(connection, statusQueueName, realtimeQueueName);
            return realtimeQueueName[0];
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public String getStatusQueueName(Connection connection) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            String[] statusQueueName = new String[1];
            String[] realtimeQueueName = new String[1];
            // The same call as getRealtimeQueueName, keeping only the status queue name.
            cwmsXchgDao.getQueueNames(connection, statusQueueName, realtimeQueueName);
            return statusQueueName[0];
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public String getDatabaseDataStoreId(Connection connection) throws DbIoException {
        try {
            final CwmsDbXchg cwmsXchgDao = buildCwmsDataExchangeDao(connection);
            // Returns the service's identifier string unchanged.
            return cwmsXchgDao.getDatabaseDataStoreId(connection);
        } catch (SQLException e) {
            throw new DbIoException(e);
        } 
    }
}
