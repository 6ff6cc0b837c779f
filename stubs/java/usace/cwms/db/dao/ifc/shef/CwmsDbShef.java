// Stand-in for the maker's usace.cwms.db.dao.ifc.shef.CwmsDbShef: the database's data stream
// procedures (processing criteria, states, notifications and confirmations).
package usace.cwms.db.dao.ifc.shef;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public interface CwmsDbShef
{
	/** Fills slot 0 of each array: criteria flag and text, on-the-fly flag and text. */
	void getProcessCriteria(Connection connection, String officeId, String dataStreamName, boolean[] useCrit,
			String[] critContent, boolean[] useOtf, String[] otfContent) throws SQLException, IOException;

	/** "Active", "Inactive", "Shutdown" or "Startup". */
	String getDataStreamState(Connection connection, String officeId, String dataStreamName) throws SQLException;

	void notifyDataStreamState(Connection connection, String dataStreamId, String newState, String oldState,
			String officeId) throws SQLException;

	void notifyCriteriaModified(Connection connection, String dataStreamId, String officeId) throws SQLException;

	boolean isDataStreamActive(Connection connection, String dataStreamId, String officeId) throws SQLException;

	void confirmDataStreamState(Connection connection, String component, String instance, String host, int port,
			String dataStreamId, String newState, String oldState, String officeId) throws SQLException;

	void confirmCriteriaReloaded(Connection connection, String component, String instance, String host, int port,
			String dataStreamId, String officeId) throws SQLException;
}
