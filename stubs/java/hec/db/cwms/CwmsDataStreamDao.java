// Stand-in for the maker's hec.db.cwms.CwmsDataStreamDao: the data stream DAO that takes a
// connection per call.
package hec.db.cwms;

import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;

public interface CwmsDataStreamDao extends StatelessDao
{
	/** Processing state of a data stream; the constant names are the database's state texts. */
	enum DataStreamState { Active, Inactive, Shutdown, Startup }

	void getProcessCriteria(Connection connection, String officeId, String dataStreamName, boolean[] useCrit,
			String[] critContent, boolean[] useOtf, String[] otfContent) throws DbIoException;

	DataStreamState getDataStreamState(Connection connection, String officeId, String dataStreamName)
			throws DbIoException;

	void notifyDataStreamState(Connection connection, String dataStreamId, DataStreamState newState,
			DataStreamState oldState, String officeId) throws DbIoException;

	void notifyCriteriaModified(Connection connection, String dataStreamId, String officeId) throws DbIoException;

	boolean isDataStreamActive(Connection connection, String dataStreamId, String officeId) throws DbIoException;

	void confirmDataStreamState(Connection connection, String component, String instance, String host, int port,
			String dataStreamId, DataStreamState newState, DataStreamState oldState, String officeId)
			throws DbIoException;

	void confirmCriteriaReloaded(Connection connection, String component, String instance, String host, int port,
			String dataStreamId, String officeId) throws DbIoException;
}
