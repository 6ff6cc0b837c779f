// H2 stand-in for the maker's water supply stored procedures behind CwmsDbWaterSupply: runs
// parameterised SQL, on the connection each call is given, on the tables of the "water supply"
// part of cwms-h2-schema.sql. Ids compare without regard to case; a null office is the user's
// office. Storage is kept in m3 and flows in cms, converted with UNIT_CONV from and to the units
// the caller names.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.watersupply.CwmsDbWaterSupply;
import usace.cwms.db.dao.ifc.watersupply.WaterUserContractType;
import usace.cwms.db.dao.ifc.watersupply.WaterUserType;

public class CwmsDbWaterSupplyH2 implements CwmsDbWaterSupply
{
	private static final String STORAGE_UNIT = "m3";
	private static final String FLOW_UNIT = "cms";

	private static final String USER_KEY = "OFFICE_ID = ? AND PROJECT_ID = ? AND ENTITY_NAME = ?";
	private static final String CONTRACT_KEY = USER_KEY + " AND CONTRACT_NAME = ?";
	private static final String CONTRACT_SELECT = "SELECT C.OFFICE_ID, C.PROJECT_ID, C.ENTITY_NAME, U.WATER_RIGHT,"
			+ " C.CONTRACT_NAME, C.CONTRACT_TYPE, T.TOOLTIP, T.ACTIVE, C.EFFECTIVE_DATE, C.EXPIRATION_DATE,"
			+ " C.CONTRACTED_STORAGE_M3, C.PUMP_OUT_LOCATION_ID, C.PUMP_OUT_BELOW_LOCATION_ID, C.PUMP_IN_LOCATION_ID"
			+ " FROM AT_WATER_USER_CONTRACT C JOIN AT_WATER_USER U ON U.OFFICE_ID = C.OFFICE_ID"
			+ " AND U.PROJECT_ID = C.PROJECT_ID AND U.ENTITY_NAME = C.ENTITY_NAME"
			+ " LEFT JOIN AT_WS_CONTRACT_TYPE T ON T.OFFICE_ID = C.OFFICE_ID AND T.DISPLAY_VALUE = C.CONTRACT_TYPE"
			+ " WHERE C.OFFICE_ID = ? AND C.PROJECT_ID = ? AND C.ENTITY_NAME = ?";
	/** The contract columns a store writes, in the order of toContractValues. */
	private static final String[] CONTRACT_COLUMNS = {"CONTRACT_TYPE", "EFFECTIVE_DATE", "EXPIRATION_DATE",
			"CONTRACTED_STORAGE_M3", "PUMP_OUT_LOCATION_ID", "PUMP_OUT_BELOW_LOCATION_ID", "PUMP_IN_LOCATION_ID"};

	@Override
	public List<WaterUserType> retrieveWaterUsers(Connection connection, String projectId, String officeId)
			throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		List<WaterUserType> retval = new ArrayList<>();
		try (ResultSet rs = query(connection, "SELECT OFFICE_ID, PROJECT_ID, ENTITY_NAME, WATER_RIGHT FROM AT_WATER_USER"
				+ " WHERE OFFICE_ID = ? AND PROJECT_ID = ? ORDER BY ENTITY_NAME", officeId, projectId))
		{
			while (rs.next())
			{
				retval.add(new WaterUserType(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
			}
		}
		return retval;
	}

	@Override
	public WaterUserType retrieveWaterUser(Connection connection, String projectId, String entityName, String officeId)
			throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		try (ResultSet rs = query(connection, "SELECT OFFICE_ID, PROJECT_ID, ENTITY_NAME, WATER_RIGHT FROM AT_WATER_USER WHERE "
				+ USER_KEY, officeId, projectId, entityName))
		{
			if (!rs.next())
			{
				throw H2Support.error(H2Support.NO_DATA, "Water user " + entityName + " of project " + projectId + " not found");
			}
			return new WaterUserType(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
		}
	}

	@Override
	public void storeWaterUsers(Connection connection, List<WaterUserType> waterUsers, boolean failIfExists)
			throws SQLException
	{
		for (WaterUserType user : waterUsers)
		{
			Object[] key = {H2Support.office(connection, user.getOfficeId()), user.getProjectId(), user.getEntityName()};
			if (!exists(connection, "AT_WATER_USER", USER_KEY, key, failIfExists, "Water user " + user.getEntityName()))
			{
				update(connection, "INSERT INTO AT_WATER_USER (OFFICE_ID, PROJECT_ID, ENTITY_NAME, WATER_RIGHT) VALUES (?, ?, ?, ?)",
						key[0], key[1], key[2], user.getWaterRight());
			}
			else
			{
				update(connection, "UPDATE AT_WATER_USER SET WATER_RIGHT = ? WHERE " + USER_KEY, user.getWaterRight(), key[0], key[1],
						key[2]);
			}
		}
	}

	@Override
	public void renameWaterUser(Connection connection, String projectId, String oldEntityName, String newEntityName,
			String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		// The contracts and their accounting follow through ON UPDATE CASCADE.
		updateOne(connection, "UPDATE AT_WATER_USER SET ENTITY_NAME = ? WHERE " + USER_KEY, "Water user " + oldEntityName,
				newEntityName, officeId, projectId, oldEntityName);
	}

	@Override
	public void deleteWaterUser(Connection connection, String projectId, String entityName, String deleteAction,
			String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		delete(connection, deleteAction, "AT_WATER_USER", USER_KEY, "Water user " + entityName,
				new String[] {"AT_WAT_USR_CONTRACT_ACCOUNTING", "AT_WATER_USER_CONTRACT"}, officeId, projectId, entityName);
	}

	@Override
	public List<WaterUserContractType> retrieveContracts(Connection connection, String projectId, String entityName,
			String storageUnit, String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		return readContracts(connection, CONTRACT_SELECT + " ORDER BY C.CONTRACT_NAME", storageUnit, officeId, projectId,
				entityName);
	}

	@Override
	public WaterUserContractType retrieveContract(Connection connection, String projectId, String entityName,
			String contractName, String storageUnit, String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		List<WaterUserContractType> contracts = readContracts(connection, CONTRACT_SELECT + " AND C.CONTRACT_NAME = ?", storageUnit,
				officeId, projectId, entityName, contractName);
		if (contracts.isEmpty())
		{
			throw H2Support.error(H2Support.NO_DATA, "Contract " + contractName + " of water user " + entityName + " not found");
		}
		return contracts.get(0);
	}

	private List<WaterUserContractType> readContracts(Connection connection, String sql, String storageUnit, Object... params)
			throws SQLException
	{
		List<WaterUserContractType> retval = new ArrayList<>();
		try (ResultSet rs = query(connection, sql, params))
		{
			while (rs.next())
			{
				WaterUserType user = new WaterUserType(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
				String type = rs.getString(6);
				LookupType contractType = type == null ? null
						: new LookupType(user.getOfficeId(), type, rs.getString(7), rs.getBoolean(8));
				Double storage = convert(connection, rs.getObject(11, Double.class), STORAGE_UNIT, storageUnit);
				retval.add(new WaterUserContractType(user, rs.getString(5), contractType, rs.getTimestamp(9),
						rs.getTimestamp(10), storage, storageUnit, rs.getString(12),
						rs.getString(13), rs.getString(14)));
			}
		}
		return retval;
	}

	@Override
	public void storeContracts(Connection connection, List<WaterUserContractType> contracts, boolean failIfExists,
			boolean ignoreNulls) throws SQLException
	{
		for (WaterUserContractType contract : contracts)
		{
			WaterUserType user = contract.getWaterUser();
			Object[] key = {H2Support.office(connection, user.getOfficeId()), user.getProjectId(), user.getEntityName(),
					contract.getContractName()};
			Object[] values = toContractValues(connection, contract);
			Object[] params = new Object[values.length + key.length];
			System.arraycopy(values, 0, params, 0, values.length);
			System.arraycopy(key, 0, params, values.length, key.length);
			if (!exists(connection, "AT_WATER_USER_CONTRACT", CONTRACT_KEY, key, failIfExists,
					"Contract " + contract.getContractName()))
			{
				update(connection, "INSERT INTO AT_WATER_USER_CONTRACT (" + String.join(", ", CONTRACT_COLUMNS)
						+ ", OFFICE_ID, PROJECT_ID, ENTITY_NAME, CONTRACT_NAME) VALUES (?" + ", ?".repeat(params.length - 1)
						+ ")", params);
				continue;
			}
			StringBuilder set = new StringBuilder();
			for (String column : CONTRACT_COLUMNS)
			{
				set.append(set.length() == 0 ? "" : ", ").append(column)
						.append(ignoreNulls ? " = COALESCE(?, " + column + ")" : " = ?");
			}
			update(connection, "UPDATE AT_WATER_USER_CONTRACT SET " + set + " WHERE " + CONTRACT_KEY, params);
		}
	}

	private static Object[] toContractValues(Connection connection, WaterUserContractType contract)
			throws SQLException
	{
		LookupType type = contract.getContractType();
		return new Object[] {type == null ? null : type.getDisplayValue(), toTimestamp(contract.getEffectiveDate()),
				toTimestamp(contract.getExpirationDate()),
				convert(connection, contract.getContractedStorage(), contract.getStorageUnit(), STORAGE_UNIT),
				contract.getPumpOutLocationId(), contract.getPumpOutBelowLocationId(), contract.getPumpInLocationId()};
	}

	@Override
	public void renameContract(Connection connection, String projectId, String entityName, String oldContractName,
			String newContractName, String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		updateOne(connection, "UPDATE AT_WATER_USER_CONTRACT SET CONTRACT_NAME = ? WHERE " + CONTRACT_KEY,
				"Contract " + oldContractName, newContractName, officeId, projectId, entityName, oldContractName);
	}

	@Override
	public void deleteContract(Connection connection, String projectId, String entityName, String contractName,
			String deleteAction, String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		delete(connection, deleteAction, "AT_WATER_USER_CONTRACT", CONTRACT_KEY, "Contract " + contractName,
				new String[] {"AT_WAT_USR_CONTRACT_ACCOUNTING"}, officeId, projectId, entityName, contractName);
	}

	@Override
	public List<LookupType> getContractTypes(Connection connection, String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		List<LookupType> retval = new ArrayList<>();
		try (ResultSet rs = query(connection, "SELECT OFFICE_ID, DISPLAY_VALUE, TOOLTIP, ACTIVE FROM AT_WS_CONTRACT_TYPE"
				+ " WHERE OFFICE_ID = ? ORDER BY DISPLAY_VALUE", officeId))
		{
			while (rs.next())
			{
				retval.add(new LookupType(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4)));
			}
		}
		return retval;
	}

	@Override
	public void setContractTypes(Connection connection, List<LookupType> contractTypes) throws SQLException
	{
		for (LookupType type : contractTypes)
		{
			update(connection, "MERGE INTO AT_WS_CONTRACT_TYPE (OFFICE_ID, DISPLAY_VALUE, TOOLTIP, ACTIVE)"
					+ " KEY (OFFICE_ID, DISPLAY_VALUE) VALUES (?, ?, ?, ?)", H2Support.office(connection, type.getOfficeId()),
					type.getDisplayValue(), type.getTooltip(), type.getActive());
		}
	}

	@Override
	public NavigableMap<Date, Double> retrieveAccounting(Connection connection, String projectId, String entityName,
			String contractName, String flowUnit, Date startTime, Date endTime, boolean startInclusive,
			boolean endInclusive, boolean headFlag, int rowLimit, String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		String sql = "SELECT TRANSFER_DATE, FLOW_CMS FROM AT_WAT_USR_CONTRACT_ACCOUNTING WHERE " + CONTRACT_KEY
				+ " AND (CAST(? AS TIMESTAMP) IS NULL OR TRANSFER_DATE " + (startInclusive ? ">=" : ">") + " ?)"
				+ " AND (CAST(? AS TIMESTAMP) IS NULL OR TRANSFER_DATE " + (endInclusive ? "<=" : "<") + " ?)"
				+ " ORDER BY TRANSFER_DATE " + (headFlag ? "ASC" : "DESC") + " FETCH FIRST ? ROWS ONLY";
		Timestamp start = toTimestamp(startTime);
		Timestamp end = toTimestamp(endTime);
		NavigableMap<Date, Double> retval = new TreeMap<>();
		try (ResultSet rs = query(connection, sql, officeId, projectId, entityName, contractName, start, start, end, end,
				rowLimit > 0 ? rowLimit : Integer.MAX_VALUE))
		{
			while (rs.next())
			{
				retval.put(new Date(rs.getTimestamp(1).getTime()),
						convert(connection, rs.getObject(2, Double.class), FLOW_UNIT, flowUnit));
			}
		}
		return retval;
	}

	@Override
	public void storeAccounting(Connection connection, String projectId, String entityName, String contractName,
			NavigableMap<Date, Double> flows, String flowUnit, String officeId) throws SQLException
	{
		officeId = H2Support.office(connection, officeId);
		for (Map.Entry<Date, Double> flow : flows.entrySet())
		{
			update(connection, "MERGE INTO AT_WAT_USR_CONTRACT_ACCOUNTING (OFFICE_ID, PROJECT_ID, ENTITY_NAME, CONTRACT_NAME,"
					+ " TRANSFER_DATE, FLOW_CMS) KEY (OFFICE_ID, PROJECT_ID, ENTITY_NAME, CONTRACT_NAME, TRANSFER_DATE)"
					+ " VALUES (?, ?, ?, ?, ?, ?)", officeId, projectId, entityName, contractName,
					toTimestamp(flow.getKey()), convert(connection, flow.getValue(), flowUnit, FLOW_UNIT));
		}
	}

	/**
	 * Deletes what hangs on a key (its data tables, which share the key's columns) and/or the key
	 * row, as the delete action says.
	 */
	private void delete(Connection connection, String deleteAction, String keyTable, String where, String what,
			String[] dataTables, Object... key) throws SQLException
	{
		String action = deleteAction == null ? "" : deleteAction.toLowerCase(Locale.ROOT);
		if (!action.equals("delete_key") && !action.equals("delete_data") && !action.equals("delete_all"))
		{
			throw H2Support.error(H2Support.INVALID, "Unknown delete action " + deleteAction);
		}
		if (!action.equals("delete_key"))
		{
			for (String table : dataTables)
			{
				update(connection, "DELETE FROM " + table + " WHERE " + where, key);
			}
		}
		if (!action.equals("delete_data"))
		{
			updateOne(connection, "DELETE FROM " + keyTable + " WHERE " + where, what, key);
		}
	}

	/** Whether the row exists; with failIfExists an existing row is an error. */
	private boolean exists(Connection connection, String table, String where, Object[] key, boolean failIfExists, String what)
			throws SQLException
	{
		try (ResultSet rs = query(connection, "SELECT COUNT(*) FROM " + table + " WHERE " + where, key))
		{
			rs.next();
			boolean exists = rs.getInt(1) > 0;
			if (exists && failIfExists)
			{
				throw H2Support.error(H2Support.ALREADY_EXISTS, what + " already exists");
			}
			return exists;
		}
	}

	private ResultSet query(Connection connection, String sql, Object... params) throws SQLException
	{
		PreparedStatement statement = prepare(connection, sql, params);
		try
		{
			statement.closeOnCompletion();
			return statement.executeQuery();
		}
		catch (SQLException e)
		{
			statement.close();
			throw e;
		}
	}

	private int update(Connection connection, String sql, Object... params) throws SQLException
	{
		try (PreparedStatement statement = prepare(connection, sql, params))
		{
			return statement.executeUpdate();
		}
	}

	/** An update that must touch a row; none is "no data found". */
	private void updateOne(Connection connection, String sql, String what, Object... params) throws SQLException
	{
		if (update(connection, sql, params) == 0)
		{
			throw H2Support.error(H2Support.NO_DATA, what + " not found");
		}
	}

	private PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
		{
			if (params[i] == null)
			{
				statement.setNull(i + 1, Types.NULL);
			}
			else
			{
				statement.setObject(i + 1, params[i]);
			}
		}
		return statement;
	}

	/** The value converted between the units; null stays null. */
	private static Double convert(Connection connection, Double value, String fromUnit, String toUnit)
			throws SQLException
	{
		if (value == null)
		{
			return null;
		}
		double[] conversion = H2Support.conversion(connection, fromUnit, toUnit);
		return value * conversion[0] + conversion[1];
	}

	private static Timestamp toTimestamp(Date date)
	{
		return date == null ? null : new Timestamp(date.getTime());
	}
}
