// Stand-in for the maker's data exchange procedures behind usace.cwms.db.dao.ifc.xchg.CwmsDbXchg,
// on the H2 stand-in's XCHG_* tables. Configurations travel as the XML document of
// hec.dataexchange.services.data.DataExchangeConfiguration. Office ids are kept upper case; set,
// data store and time series ids as given. The database's data-store id is the H2 database's
// name; its status and realtime queues are "<id>_STATUS" and "<id>_REALTIME". Status messages are
// written to MESSAGE_LOG and published to the in-process queues at once (before commit).
package usace.cwms.db.h2;

import hec.dataexchange.services.data.DataExchangeConfiguration;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import usace.cwms.db.dao.ifc.xchg.CwmsDbXchg;

public class CwmsDbXchgH2 implements CwmsDbXchg
{
	/** Suffixes of the queue names after the data-store id. */
	static final String STATUS = "_STATUS";
	private static final String REALTIME = "_REALTIME";

	@Override
	public Reader retrieveDataExchangeConfiguration(Connection connection, String officeId, String dataStoreUrl,
			String setId) throws SQLException
	{
		StringBuilder sql = new StringBuilder(
				"SELECT OFFICE_ID, SET_ID, SOURCE_DATASTORE, DEST_DATASTORE FROM XCHG_SET S WHERE 1=1");
		List<String> parameters = new ArrayList<>();
		if (officeId != null)
		{
			sql.append(" AND OFFICE_ID LIKE ? ESCAPE '\\'");
			parameters.add(like(officeId).toUpperCase(Locale.ROOT));
		}
		if (setId != null)
		{
			sql.append(" AND SET_ID LIKE ? ESCAPE '\\'");
			parameters.add(like(setId));
		}
		if (dataStoreUrl != null)
		{
			sql.append(" AND EXISTS (SELECT 1 FROM XCHG_DATASTORE D WHERE D.URL = ?"
					+ " AND D.DATASTORE_ID IN (S.SOURCE_DATASTORE, S.DEST_DATASTORE))");
			parameters.add(dataStoreUrl);
		}
		sql.append(" ORDER BY OFFICE_ID, SET_ID");
		Element root = new Element(DataExchangeConfiguration.ROOT);
		List<Element> sets = new ArrayList<>();
		Set<String> usedDataStores = new LinkedHashSet<>();
		try (PreparedStatement statement = connection.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < parameters.size(); i++)
			{
				statement.setString(i + 1, parameters.get(i));
			}
			try (ResultSet rs = statement.executeQuery())
			{
				while (rs.next())
				{
					Element set = new Element("set").setAttribute("office-id", rs.getString(1))
							.setAttribute("id", rs.getString(2)).setAttribute("source-datastore", rs.getString(3))
							.setAttribute("dest-datastore", rs.getString(4));
					usedDataStores.add(rs.getString(3));
					usedDataStores.add(rs.getString(4));
					sets.add(set);
				}
			}
		}
		for (Map.Entry<String, String> dataStore : dataStores(connection).entrySet())
		{
			if (usedDataStores.contains(dataStore.getKey()))
			{
				root.addContent(new Element("datastore").setAttribute("id", dataStore.getKey())
						.setAttribute("url", dataStore.getValue()));
			}
		}
		for (Element set : sets)
		{
			for (Map.Entry<String, String> mapping : mappings(connection, set.getAttributeValue("office-id"),
					set.getAttributeValue("id")).entrySet())
			{
				set.addContent(new Element("mapping").setAttribute("a", mapping.getKey())
						.setAttribute("b", mapping.getValue()));
			}
			root.addContent(set);
		}
		return new StringReader(new XMLOutputter().outputString(new Document(root)));
	}

	private static Map<String, String> dataStores(Connection connection) throws SQLException
	{
		Map<String, String> dataStores = new LinkedHashMap<>();
		try (Statement statement = connection.createStatement();
			 ResultSet rs = statement.executeQuery("SELECT DATASTORE_ID, URL FROM XCHG_DATASTORE ORDER BY DATASTORE_ID"))
		{
			while (rs.next())
			{
				dataStores.put(rs.getString(1), rs.getString(2));
			}
		}
		return dataStores;
	}

	private static Map<String, String> mappings(Connection connection, String officeId, String setId)
			throws SQLException
	{
		Map<String, String> mappings = new LinkedHashMap<>();
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT A, B FROM XCHG_MAPPING WHERE OFFICE_ID = ? AND SET_ID = ? ORDER BY A"))
		{
			statement.setString(1, officeId);
			statement.setString(2, setId);
			try (ResultSet rs = statement.executeQuery())
			{
				while (rs.next())
				{
					mappings.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return mappings;
	}

	/** A glob mask ("*" any run, "?" one character) as a LIKE pattern with escape character '\'. */
	static String like(String mask)
	{
		StringBuilder pattern = new StringBuilder();
		for (char c : mask.toCharArray())
		{
			switch (c)
			{
				case '*' -> pattern.append('%');
				case '?' -> pattern.append('_');
				case '%', '_', '\\' -> pattern.append('\\').append(c);
				default -> pattern.append(c);
			}
		}
		return pattern.toString();
	}

	/** Upserts the data stores, sets and mappings of the document; a set's mappings not in it are deleted. */
	@Override
	public void storeDataExchangeConfiguration(Connection connection, String officeId, String xml,
			int[] setsInserted, int[] setsUpdated, int[] mappingsInserted, int[] mappingsUpdated,
			int[] mappingsDeleted) throws SQLException, IOException
	{
		Element root;
		try
		{
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			root = builder.build(new StringReader(xml)).getRootElement();
		}
		catch (JDOMException e)
		{
			throw new SQLException("The data exchange configuration is not well-formed XML", e);
		}
		for (Element dataStore : children(root, "datastore"))
		{
			String id = dataStore.getAttributeValue("id");
			String url = dataStore.getAttributeValue("url");
			if (update(connection, "UPDATE XCHG_DATASTORE SET URL = ? WHERE DATASTORE_ID = ?", url, id) == 0)
			{
				update(connection, "INSERT INTO XCHG_DATASTORE (URL, DATASTORE_ID) VALUES (?, ?)", url, id);
			}
		}
		for (Element set : children(root, "set"))
		{
			String setOffice = set.getAttributeValue("office-id", officeId);
			if (setOffice == null)
			{
				throw new SQLException("Set " + set.getAttributeValue("id") + " has no office");
			}
			setOffice = setOffice.toUpperCase(Locale.ROOT);
			String setId = set.getAttributeValue("id");
			String source = set.getAttributeValue("source-datastore");
			String dest = set.getAttributeValue("dest-datastore");
			int changed = update(connection, "UPDATE XCHG_SET SET SOURCE_DATASTORE = ?, DEST_DATASTORE = ? "
					+ "WHERE OFFICE_ID = ? AND SET_ID = ? AND (SOURCE_DATASTORE <> ? OR DEST_DATASTORE <> ?)",
					source, dest, setOffice, setId, source, dest);
			Map<String, String> stored = mappings(connection, setOffice, setId);
			if (changed > 0)
			{
				setsUpdated[0]++;
			}
			else if (!exists(connection, setOffice, setId))
			{
				update(connection, "INSERT INTO XCHG_SET (SOURCE_DATASTORE, DEST_DATASTORE, OFFICE_ID, SET_ID) "
						+ "VALUES (?, ?, ?, ?)", source, dest, setOffice, setId);
				setsInserted[0]++;
			}
			Map<String, String> wanted = new HashMap<>();
			for (Element mapping : children(set, "mapping"))
			{
				wanted.put(mapping.getAttributeValue("a"), mapping.getAttributeValue("b"));
			}
			for (Map.Entry<String, String> mapping : wanted.entrySet())
			{
				String b = stored.remove(mapping.getKey());
				if (b == null)
				{
					update(connection, "INSERT INTO XCHG_MAPPING (B, OFFICE_ID, SET_ID, A) VALUES (?, ?, ?, ?)",
							mapping.getValue(), setOffice, setId, mapping.getKey());
					mappingsInserted[0]++;
				}
				else if (!b.equals(mapping.getValue()))
				{
					update(connection, "UPDATE XCHG_MAPPING SET B = ? WHERE OFFICE_ID = ? AND SET_ID = ? AND A = ?",
							mapping.getValue(), setOffice, setId, mapping.getKey());
					mappingsUpdated[0]++;
				}
			}
			for (String a : stored.keySet())
			{
				mappingsDeleted[0] += update(connection,
						"DELETE FROM XCHG_MAPPING WHERE OFFICE_ID = ? AND SET_ID = ? AND A = ?", setOffice, setId, a);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element parent, String name)
	{
		return parent.getChildren(name);
	}

	/** Runs a parameterised statement and returns its update count. */
	static int update(Connection connection, String sql, Object... parameters) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (int i = 0; i < parameters.length; i++)
			{
				statement.setObject(i + 1, parameters[i]);
			}
			return statement.executeUpdate();
		}
	}

	private static boolean exists(Connection connection, String officeId, String setId) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT 1 FROM XCHG_SET WHERE OFFICE_ID = UPPER(?) AND SET_ID = ?"))
		{
			statement.setString(1, officeId);
			statement.setString(2, setId);
			try (ResultSet rs = statement.executeQuery())
			{
				return rs.next();
			}
		}
	}

	/** The no-data error (1403) of the stored procedures. */
	static SQLException noData(String what)
	{
		return new SQLException(what + " does not exist", "02000", H2Support.NO_DATA);
	}

	private static void requireSet(Connection connection, String officeId, String setId) throws SQLException
	{
		if (!exists(connection, officeId, setId))
		{
			throw noData("Data exchange set " + officeId + "/" + setId);
		}
	}

	@Override
	public void deleteDataExchangeSet(Connection connection, String setOfficeId, String setId) throws SQLException
	{
		if (update(connection, "DELETE FROM XCHG_SET WHERE OFFICE_ID = UPPER(?) AND SET_ID = ?", setOfficeId, setId) == 0)
		{
			throw noData("Data exchange set " + setOfficeId + "/" + setId);
		}
	}

	@Override
	public void renameDataExchangeSet(Connection connection, String setOfficeId, String srcSetId, String destSetId)
			throws SQLException
	{
		if (update(connection, "UPDATE XCHG_SET SET SET_ID = ? WHERE OFFICE_ID = UPPER(?) AND SET_ID = ?",
				destSetId, setOfficeId, srcSetId) == 0)
		{
			throw noData("Data exchange set " + setOfficeId + "/" + srcSetId);
		}
	}

	/** Records the request and publishes one replay message per mapping of the set to the realtime queue. */
	@Override
	public String replayDataMessages(Connection connection, String officeId, String setId, long startTime,
			long endTime, String callingComponent, String callingHost, String requestId) throws SQLException
	{
		requireSet(connection, officeId, setId);
		String id = requestId == null ? UUID.randomUUID().toString() : requestId;
		record(connection, id, "REPLAY", officeId, setId, null, startTime, endTime, null, callingComponent, callingHost);
		String queue = queueName(connection, REALTIME);
		for (Map.Entry<String, String> mapping : mappings(connection, officeId.toUpperCase(Locale.ROOT), setId)
				.entrySet())
		{
			postMessage(connection, queue, "ReplayData", "request_id", id, "office_id", officeId, "set_id", setId,
					"source", mapping.getKey(), "destination", mapping.getValue(), "start_time", startTime,
					"end_time", endTime, "component", callingComponent, "host", callingHost);
		}
		return id;
	}

	@Override
	public String requestBatchExchange(Connection connection, String officeId, String setId,
			String destDatasourceId, long startTime, long endTime, String component, String host) throws SQLException
	{
		requireSet(connection, officeId, setId);
		String jobId = UUID.randomUUID().toString();
		record(connection, jobId, "BATCH", officeId, setId, destDatasourceId, startTime, endTime, null, component, host);
		postMessage(connection, queueName(connection, STATUS), "BatchExchangeRequest", "job_id", jobId, "office_id",
				officeId, "set_id", setId, "dest_datastore", destDatasourceId, "start_time", startTime, "end_time",
				endTime, "component", component, "host", host);
		return jobId;
	}

	private static void record(Connection connection, String requestId, String kind, String officeId, String setId,
			String destDataStore, long startTime, long endTime, String engineUrl, String component, String host)
			throws SQLException
	{
		update(connection, "INSERT INTO XCHG_REQUEST (REQUEST_ID, KIND, OFFICE_ID, SET_ID, DEST_DATASTORE, START_TIME,"
				+ " END_TIME, ENGINE_URL, COMPONENT, HOST, REQUEST_TIME) VALUES (?, ?, UPPER(?), ?, ?, ?, ?, ?, ?, ?,"
				+ " CURRENT_TIMESTAMP)", requestId, kind, officeId, setId, destDataStore, startTime, endTime,
				engineUrl, component, host);
	}

	@Override
	public long logBatchCompleteMessage(Connection connection, String officeId, String setId, String engineUrl,
			String jobId, String destDatasourceId, String info) throws SQLException
	{
		return postMessage(connection, queueName(connection, STATUS), "BatchComplete", "office_id", officeId,
				"set_id", setId, "engine_url", engineUrl, "job_id", jobId, "dest_datastore", destDatasourceId,
				"info", info);
	}

	@Override
	public long logBatchStartMessage(Connection connection, String officeId, String setId, String engineUrl,
			String jobId, String destDatasourceId) throws SQLException
	{
		return postMessage(connection, queueName(connection, STATUS), "BatchStart", "office_id", officeId,
				"set_id", setId, "engine_url", engineUrl, "job_id", jobId, "dest_datastore", destDatasourceId);
	}

	@Override
	public long logEnginePauseMessage(Connection connection, String engineUrl) throws SQLException
	{
		return postMessage(connection, queueName(connection, STATUS), "EnginePause", "engine_url", engineUrl);
	}

	@Override
	public long logEngineResumeMessage(Connection connection, String engineUrl) throws SQLException
	{
		return postMessage(connection, queueName(connection, STATUS), "EngineResume", "engine_url", engineUrl);
	}

	@Override
	public long logEngineShutdownMessage(Connection connection, String engineUrl, boolean isImmediate)
			throws SQLException
	{
		return postMessage(connection, queueName(connection, STATUS), "EngineShutdown", "engine_url", engineUrl,
				"immediate", isImmediate);
	}

	@Override
	public long logEngineStartupMessage(Connection connection, String engineUrl, String info) throws SQLException
	{
		return postMessage(connection, queueName(connection, STATUS), "EngineStartup", "engine_url", engineUrl,
				"info", info);
	}

	/** Records the request and asks the engine, on the status queue, to restart its realtime exchange. */
	@Override
	public String restartRealtime(Connection connection, String engineUrl) throws SQLException
	{
		String requestId = UUID.randomUUID().toString();
		record(connection, requestId, "RESTART", null, null, null, 0, 0, engineUrl, null, null);
		postMessage(connection, queueName(connection, STATUS), "RestartRealtime", "request_id", requestId,
				"engine_url", engineUrl);
		return requestId;
	}

	@Override
	public void updateLastProcessedTime(Connection connection, String engineUrl, String setId, long updateTime)
			throws SQLException
	{
		if (update(connection, "UPDATE XCHG_LAST_PROCESSED SET LAST_PROCESSED = ? WHERE ENGINE_URL = ? AND SET_ID = ?",
				updateTime, engineUrl, setId) == 0)
		{
			update(connection, "INSERT INTO XCHG_LAST_PROCESSED (LAST_PROCESSED, ENGINE_URL, SET_ID) VALUES (?, ?, ?)",
					updateTime, engineUrl, setId);
		}
	}

	static String queueName(Connection connection, String suffix) throws SQLException
	{
		return dataStoreId(connection) + suffix;
	}

	private static String dataStoreId(Connection connection) throws SQLException
	{
		try (Statement statement = connection.createStatement();
			 ResultSet rs = statement.executeQuery("SELECT CURRENT_CATALOG"))
		{
			rs.next();
			return rs.getString(1);
		}
	}

	@Override
	public void getQueueNames(Connection connection, String[] statusQueueName, String[] realtimeQueueName)
			throws SQLException
	{
		statusQueueName[0] = queueName(connection, STATUS);
		realtimeQueueName[0] = queueName(connection, REALTIME);
	}

	@Override
	public String getDatabaseDataStoreId(Connection connection) throws SQLException
	{
		return dataStoreId(connection);
	}

	/** Writes a line to MESSAGE_LOG (queue may be null) and returns its message id. */
	static long logMessage(Connection connection, String queue, String type, String text) throws SQLException
	{
		try (PreparedStatement statement = connection.prepareStatement("INSERT INTO MESSAGE_LOG (LOG_TIME, USER_NAME,"
				+ " QUEUE_NAME, MSG_TYPE, MSG_TEXT) VALUES (CURRENT_TIMESTAMP, USER, ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS))
		{
			statement.setString(1, queue);
			statement.setString(2, type);
			statement.setString(3, text);
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys())
			{
				keys.next();
				return keys.getLong(1);
			}
		}
	}

	/**
	 * Logs a message of the type with the given property names and values (null values left out)
	 * and publishes it as a text message whose properties are those pairs and whose text lists
	 * them as "name=value" lines. Returns the message id.
	 */
	static long postMessage(Connection connection, String queue, String type, Object... namesAndValues)
			throws SQLException
	{
		InProcessTextMessage message = new InProcessTextMessage();
		StringBuilder text = new StringBuilder("type=").append(type);
		for (int i = 0; i < namesAndValues.length; i += 2)
		{
			if (namesAndValues[i + 1] != null)
			{
				message.setObjectProperty((String) namesAndValues[i], namesAndValues[i + 1]);
				text.append('\n').append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
			}
		}
		long id = logMessage(connection, queue, type, text.toString());
		message.setJMSType(type);
		message.setJMSMessageID("ID:" + id);
		message.setJMSTimestamp(System.currentTimeMillis());
		message.setText(text.toString());
		InProcessQueues.publish(queue, message);
		return id;
	}
}
