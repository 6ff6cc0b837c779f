// Stand-in for the maker's usace.cwms.db.dao.ifc.xchg.CwmsDbXchg: the database's data exchange
// procedures (configuration, requests, status messages, queue names). Times are epoch milliseconds.
package usace.cwms.db.dao.ifc.xchg;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;

import usace.cwms.db.dao.util.message.MessageException;

public interface CwmsDbXchg
{
	/** One configuration document with the sets matching the filters and the data stores they use. */
	Reader retrieveDataExchangeConfiguration(Connection connection, String officeId, String dataStoreUrl,
			String setId) throws SQLException;

	void storeDataExchangeConfiguration(Connection connection, String officeId, String xml, int[] setsInserted,
			int[] setsUpdated, int[] mappingsInserted, int[] mappingsUpdated, int[] mappingsDeleted)
			throws SQLException, IOException;

	void deleteDataExchangeSet(Connection connection, String setOfficeId, String setId) throws SQLException;

	void renameDataExchangeSet(Connection connection, String setOfficeId, String srcSetId, String destSetId)
			throws SQLException;

	String replayDataMessages(Connection connection, String officeId, String setId, long startTime, long endTime,
			String callingComponent, String callingHost, String requestId) throws SQLException;

	String requestBatchExchange(Connection connection, String officeId, String setId, String destDatasourceId,
			long startTime, long endTime, String component, String host) throws SQLException;

	long logBatchCompleteMessage(Connection connection, String officeId, String setId, String engineUrl,
			String jobId, String destDatasourceId, String info) throws SQLException, MessageException;

	long logBatchStartMessage(Connection connection, String officeId, String setId, String engineUrl, String jobId,
			String destDatasourceId) throws SQLException, MessageException;

	long logEnginePauseMessage(Connection connection, String engineUrl) throws SQLException, MessageException;

	long logEngineResumeMessage(Connection connection, String engineUrl) throws SQLException, MessageException;

	long logEngineShutdownMessage(Connection connection, String engineUrl, boolean isImmediate)
			throws SQLException, MessageException;

	long logEngineStartupMessage(Connection connection, String engineUrl, String info)
			throws SQLException, MessageException;

	String restartRealtime(Connection connection, String engineUrl) throws SQLException;

	void updateLastProcessedTime(Connection connection, String engineUrl, String setId, long updateTime)
			throws SQLException;

	void getQueueNames(Connection connection, String[] statusQueueName, String[] realtimeQueueName)
			throws SQLException;

	String getDatabaseDataStoreId(Connection connection) throws SQLException;
}
