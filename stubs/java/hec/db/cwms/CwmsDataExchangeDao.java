// Stand-in for the maker's hec.db.cwms.CwmsDataExchangeDao: the data exchange DAO that takes a
// connection per call.
package hec.db.cwms;

import hec.dataexchange.services.data.DataExchangeConfiguration;
import hec.dataexchange.services.io.DataExchangeConfigurationStoreResult;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;

public interface CwmsDataExchangeDao extends StatelessDao
{
	DataExchangeConfiguration retrieveDataExchangeConfiguration(Connection connection) throws DbIoException;

	DataExchangeConfiguration retrieveDataExchangeConfiguration(Connection connection, String setOfficeId,
			String setId) throws DbIoException;

	DataExchangeConfiguration retrieveDataExchangeConfiguration(Connection connection, String dataStoreUrl)
			throws DbIoException;

	DataExchangeConfigurationStoreResult storeDataExchangeConfiguration(Connection connection,
			DataExchangeConfiguration configuration) throws DbIoException;

	void deleteDataExchangeSet(Connection connection, String setOfficeId, String setId) throws DbIoException;

	void renameDataExchangeSet(Connection connection, String setOfficeId, String srcSetId, String destSetId)
			throws DbIoException;

	String replayDataMessages(Connection connection, String officeId, String setId, long startTime, long endTime,
			String callingComponent, String callingHost, String requestId) throws DbIoException;

	String requestBatchExchange(Connection connection, String officeId, String setId, String destDatasourceId,
			long startTime, long endTime, String component, String host) throws DbIoException;

	long logBatchCompleteMessage(Connection connection, String officeId, String setId, String engineUrl,
			String jobId, String destDatasourceId, String info) throws DbIoException;

	long logBatchStartMessage(Connection connection, String officeId, String setId, String engineUrl, String jobId,
			String destDatasourceId) throws DbIoException;

	long logEnginePauseMessage(Connection connection, String engineUrl) throws DbIoException;

	long logEngineResumeMessage(Connection connection, String engineUrl) throws DbIoException;

	long logEngineShutdownMessage(Connection connection, String engineUrl, boolean isImmediate)
			throws DbIoException;

	long logEngineStartupMessage(Connection connection, String engineUrl, String info) throws DbIoException;

	String restartRealtime(Connection connection, String engineUrl) throws DbIoException;

	void updateLastProcessedTime(Connection connection, String engineUrl, String setId, long updateTime)
			throws DbIoException;

	String getRealtimeQueueName(Connection connection) throws DbIoException;

	String getStatusQueueName(Connection connection) throws DbIoException;

	String getDatabaseDataStoreId(Connection connection) throws DbIoException;
}
