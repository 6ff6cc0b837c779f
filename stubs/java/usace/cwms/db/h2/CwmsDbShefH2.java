// Stand-in for the maker's data stream procedures behind usace.cwms.db.dao.ifc.shef.CwmsDbShef, on
// the H2 stand-in's DATA_STREAM table (office ids upper case, stream ids in any case). A stream is
// active while its state is "Active". A notification asks the stream's processor for a change and
// only posts a message; the processor's confirmation sets the stored state and posts one too.
// Messages go to the status queue (see CwmsDbXchgH2). A missing stream gives error 1403.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.shef.CwmsDbShef;

public class CwmsDbShefH2 implements CwmsDbShef
{
	private static final String WHERE = " FROM DATA_STREAM WHERE OFFICE_ID = UPPER(?) AND UPPER(DATA_STREAM_ID) = UPPER(?)";

	@Override
	public void getProcessCriteria(Connection connection, String officeId, String dataStreamName, boolean[] useCrit,
			String[] critContent, boolean[] useOtf, String[] otfContent) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT USE_CRIT, CRIT_TEXT, USE_OTF, OTF_TEXT" + WHERE))
		{
			try (ResultSet rs = find(statement, officeId, dataStreamName))
			{
				useCrit[0] = rs.getBoolean(1);
				critContent[0] = rs.getString(2);
				useOtf[0] = rs.getBoolean(3);
				otfContent[0] = rs.getString(4);
			}
		}
	}

	/** The stream's row, positioned; error 1403 when there is none. */
	private static ResultSet find(PreparedStatement statement, String officeId, String dataStreamId)
			throws SQLException
	{
		statement.setString(1, officeId);
		statement.setString(2, dataStreamId);
		ResultSet rs = statement.executeQuery();
		if (!rs.next())
		{
			rs.close();
			throw CwmsDbXchgH2.noData("Data stream " + officeId + "/" + dataStreamId);
		}
		return rs;
	}

	@Override
	public String getDataStreamState(Connection connection, String officeId, String dataStreamName)
			throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement("SELECT STATE" + WHERE);
			 ResultSet rs = find(statement, officeId, dataStreamName))
		{
			return rs.getString(1);
		}
	}

	@Override
	public boolean isDataStreamActive(Connection connection, String dataStreamId, String officeId)
			throws SQLException
	{
		return "Active".equals(getDataStreamState(connection, officeId, dataStreamId));
	}

	@Override
	public void notifyDataStreamState(Connection connection, String dataStreamId, String newState, String oldState,
			String officeId) throws SQLException
	{
		getDataStreamState(connection, officeId, dataStreamId);
		post(connection, "NotifyDataStreamState", officeId, dataStreamId, "new_state", newState, "old_state", oldState);
	}

	@Override
	public void notifyCriteriaModified(Connection connection, String dataStreamId, String officeId)
			throws SQLException
	{
		getDataStreamState(connection, officeId, dataStreamId);
		post(connection, "NotifyCriteriaModified", officeId, dataStreamId);
	}

	@Override
	public void confirmDataStreamState(Connection connection, String component, String instance, String host,
			int port, String dataStreamId, String newState, String oldState, String officeId) throws SQLException
	{
		if (CwmsDbXchgH2.update(connection, "UPDATE DATA_STREAM SET STATE = ? WHERE OFFICE_ID = UPPER(?)"
				+ " AND UPPER(DATA_STREAM_ID) = UPPER(?)", newState, officeId, dataStreamId) == 0)
		{
			throw CwmsDbXchgH2.noData("Data stream " + officeId + "/" + dataStreamId);
		}
		post(connection, "ConfirmDataStreamState", officeId, dataStreamId, "new_state", newState, "old_state",
				oldState, "component", component, "instance", instance, "host", host, "port", port);
	}

	@Override
	public void confirmCriteriaReloaded(Connection connection, String component, String instance, String host,
			int port, String dataStreamId, String officeId) throws SQLException
	{
		getDataStreamState(connection, officeId, dataStreamId);
		post(connection, "ConfirmCriteriaReloaded", officeId, dataStreamId, "component", component, "instance",
				instance, "host", host, "port", port);
	}

	private static void post(Connection connection, String type, String officeId, String dataStreamId,
			Object... namesAndValues) throws SQLException
	{
		Object[] all = new Object[namesAndValues.length + 4];
		all[0] = "office_id";
		all[1] = officeId;
		all[2] = "data_stream_id";
		all[3] = dataStreamId;
		System.arraycopy(namesAndValues, 0, all, 4, namesAndValues.length);
		CwmsDbXchgH2.postMessage(connection, CwmsDbXchgH2.queueName(connection, CwmsDbXchgH2.STATUS), type, all);
	}
}
