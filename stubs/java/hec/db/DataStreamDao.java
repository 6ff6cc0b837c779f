// Stand-in for the maker's hec.db.DataStreamDao: the connection-bound data stream DAO.
package hec.db;

public interface DataStreamDao extends DataAccessObject
{
	/** Processing state of a data stream. */
	enum DataStreamState { Active, Inactive, Shutdown, Startup }

	void getProcessCriteria(String officeId, String dataStreamName, boolean[] useCrit, String[] critContent,
			boolean[] useOtf, String[] otfContent) throws DbIoException;

	DataStreamState getDataStreamState(String officeId, String dataStreamName) throws DbIoException;

	void notifyDataStreamState(String dataStreamId, DataStreamState newState, DataStreamState oldState,
			String officeId) throws DbIoException;

	void notifyCriteriaModified(String dataStreamId, String officeId) throws DbIoException;

	boolean isDataStreamActive(String dataStreamId, String officeId) throws DbIoException;

	void confirmDataStreamState(String component, String instance, String host, int port, String dataStreamId,
			DataStreamState newState, DataStreamState oldState, String officeId) throws DbIoException;

	void confirmCriteriaReloaded(String component, String instance, String host, int port, String dataStreamId,
			String officeId) throws DbIoException;
}
