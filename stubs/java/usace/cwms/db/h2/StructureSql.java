// Part of the H2 stand-in for the maker's structure procedures (projects, outlets, turbines, locks,
// embankments, basins): parameterised SQL on the caller's connection against the tables of the
// "structures" section of cwms-h2-schema.sql, id matching without regard to case, glob masks, unit
// conversion to SI, and the project structures and operational changes shared by several kinds.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;

final class StructureSql
{
	/** The SI unit of each unit the structures take; UNIT_CONV converts between the two. */
	private static final Map<String, String> SI_UNIT = Map.ofEntries(Map.entry("m", "m"), Map.entry("ft", "m"),
			Map.entry("cms", "cms"), Map.entry("cfs", "cms"), Map.entry("kcfs", "cms"), Map.entry("m2", "m2"),
			Map.entry("km2", "m2"), Map.entry("ft2", "m2"), Map.entry("mi2", "m2"), Map.entry("acre", "m2"),
			Map.entry("MW", "MW"), Map.entry("kW", "MW"), Map.entry("%", "%"), Map.entry("rev", "rev"));

	private StructureSql()
	{
	}

	/** The office as stored (upper case); writes need one. */
	static String office(String officeId) throws SQLException
	{
		if (officeId == null || officeId.isBlank())
		{
			throw new SQLException("No office id given");
		}
		return officeId.toUpperCase(Locale.ROOT);
	}

	/** A glob mask ("*" any run, "?" one character) as a LIKE pattern with escape "\"; null matches all. */
	static String like(String mask)
	{
		return mask == null ? "%" : H2Query.likePattern(mask);
	}

	/** The value in SI; a null unit means the value is SI already. */
	static Double toSi(Connection c, Double value, String unit) throws SQLException
	{
		return value == null || Double.isNaN(value) ? null : convert(c, value, unit, siUnit(unit));
	}

	/** The SI value in the unit. */
	static Double fromSi(Connection c, Double value, String unit) throws SQLException
	{
		return value == null ? null : convert(c, value, siUnit(unit), unit);
	}

	private static double convert(Connection c, double value, String fromUnit, String toUnit) throws SQLException
	{
		double[] conversion = H2Support.conversion(c, fromUnit, toUnit);
		return value * conversion[0] + conversion[1];
	}

	static String siUnit(String unit) throws SQLException
	{
		if (unit == null)
		{
			return null;
		}
		String siUnit = SI_UNIT.get(unit);
		if (siUnit == null)
		{
			throw new SQLException("Unknown unit " + unit);
		}
		return siUnit;
	}

	/** Refuses a unit system other than SI, the only one the readers ask for. */
	static void checkSi(String unitSystem) throws SQLException
	{
		if (!"SI".equalsIgnoreCase(unitSystem))
		{
			throw new SQLException("Unit system " + unitSystem + " is not supported");
		}
	}

	static int update(Connection c, String sql, Object... args) throws SQLException
	{
		try (PreparedStatement statement = prepare(c, sql, args))
		{
			return statement.executeUpdate();
		}
	}

	/** Inserts a row into a CWMS_20 table, or merges it on the key columns when a key is given. */
	static void write(Connection c, String table, String key, Map<String, Object> columns) throws SQLException
	{
		update(c, (key == null ? "INSERT INTO " : "MERGE INTO ") + "CWMS_20." + table + " (" + String.join(", ", columns.keySet())
				+ ")" + (key == null ? "" : " KEY (" + key + ")") + " VALUES ("
				+ String.join(", ", columns.keySet().stream().map(k -> "?").toList()) + ")", columns.values().toArray());
	}

	/** An open cursor; closing it closes its statement. */
	static ResultSet query(Connection c, String sql, Object... args) throws SQLException
	{
		PreparedStatement statement = prepare(c, sql, args);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	/** Every row as a map from upper-case column label to value; timestamps come back as Dates. */
	static List<Map<String, Object>> rows(Connection c, String sql, Object... args) throws SQLException
	{
		List<Map<String, Object>> rows = new ArrayList<>();
		try (ResultSet rs = query(c, sql, args))
		{
			ResultSetMetaData metaData = rs.getMetaData();
			while (rs.next())
			{
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 1; i <= metaData.getColumnCount(); i++)
				{
					Object value = rs.getObject(i);
					if (value instanceof java.sql.Timestamp)
					{
						value = Date.from(rs.getObject(i, LocalDateTime.class).toInstant(ZoneOffset.UTC));
					}
					row.put(metaData.getColumnLabel(i).toUpperCase(Locale.ROOT), value);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException
	{
		PreparedStatement statement = c.prepareStatement(sql);
		try
		{
			for (int i = 0; i < args.length; i++)
			{
				Object arg = args[i];
				if (arg instanceof Date)
				{
					arg = LocalDateTime.ofInstant(((Date) arg).toInstant(), ZoneOffset.UTC);
				}
				else if (arg instanceof Double && ((Double) arg).isNaN())
				{
					arg = null;
				}
				statement.setObject(i + 1, arg);
			}
			return statement;
		}
		catch (SQLException e)
		{
			statement.close();
			throw e;
		}
	}

	static Double number(Object value)
	{
		return value == null ? null : ((Number) value).doubleValue();
	}

	/** The reference of an id "base" or "base-sub". */
	static LocationRefType ref(String officeId, String locationId)
	{
		int hyphen = locationId.indexOf('-');
		return hyphen < 0 ? new LocationRefType(officeId, locationId, null)
				: new LocationRefType(officeId, locationId.substring(0, hyphen), locationId.substring(hyphen + 1));
	}

	static LookupType lookup(String officeId, Object displayValue)
	{
		return displayValue == null ? null : new LookupType(officeId, (String) displayValue, null, true);
	}

	static String display(LookupType lookupType)
	{
		return lookupType == null ? null : lookupType.getDisplayValue();
	}

	/** The stored row of the project, or an error when it does not exist. */
	static Map<String, Object> project(Connection c, String officeId, String projectId) throws SQLException
	{
		List<Map<String, Object>> rows = rows(c,
				"SELECT * FROM CWMS_20.AT_PROJECT WHERE OFFICE_ID = ? AND UPPER(PROJECT_ID) = UPPER(?)", office(officeId),
				projectId);
		if (rows.isEmpty())
		{
			throw new SQLException("Project " + officeId + "/" + projectId + " does not exist", "02000", H2Support.NO_DATA);
		}
		return rows.get(0);
	}

	static String projectId(Connection c, LocationRefType projectRef) throws SQLException
	{
		return (String) project(c, projectRef.getOfficeId(), projectRef.getLocationId()).get("PROJECT_ID");
	}

	/** The stored id of a structure of the kind, or null when there is none. */
	static String structureId(Connection c, String kind, String officeId, String structureId) throws SQLException
	{
		List<Map<String, Object>> rows = rows(c, "SELECT STRUCTURE_ID FROM CWMS_20.AT_STRUCTURE "
				+ "WHERE KIND = ? AND OFFICE_ID = ? AND UPPER(STRUCTURE_ID) = UPPER(?)", kind, office(officeId), structureId);
		return rows.isEmpty() ? null : (String) rows.get(0).get("STRUCTURE_ID");
	}

	/**
	 * Creates or updates a structure of a project; extra holds the kind's own columns. The project
	 * must exist.
	 */
	static void storeStructure(Connection c, String kind, LocationRefType projectRef, LocationType location,
			boolean failIfExists, Map<String, Object> extra) throws SQLException
	{
		Map<String, Object> project = project(c, projectRef.getOfficeId(), projectRef.getLocationId());
		String officeId = (String) project.get("OFFICE_ID");
		String id = location.getLocationRef().getLocationId();
		String stored = structureId(c, kind, officeId, id);
		if (stored != null && failIfExists)
		{
			throw new SQLException(kind + " " + id + " already exists");
		}
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("KIND", kind);
		columns.put("OFFICE_ID", officeId);
		columns.put("STRUCTURE_ID", stored == null ? id : stored);
		columns.put("PROJECT_ID", project.get("PROJECT_ID"));
		columns.put("PUBLIC_NAME", location.getPublicName());
		columns.putAll(extra);
		write(c, "AT_STRUCTURE", "KIND, OFFICE_ID, STRUCTURE_ID", columns);
	}

	/** The structures of the kind, of one project or, with a null project ref, all. */
	static List<Map<String, Object>> structures(Connection c, String kind, LocationRefType projectRef) throws SQLException
	{
		if (projectRef == null)
		{
			return rows(c, "SELECT * FROM CWMS_20.AT_STRUCTURE WHERE KIND = ? ORDER BY OFFICE_ID, STRUCTURE_ID", kind);
		}
		return rows(c, "SELECT * FROM CWMS_20.AT_STRUCTURE WHERE KIND = ? AND OFFICE_ID = ? AND UPPER(PROJECT_ID) = UPPER(?) "
				+ "ORDER BY STRUCTURE_ID", kind, office(projectRef.getOfficeId()), projectRef.getLocationId());
	}

	/** The structure of the kind at the location; an error when there is none. */
	static Map<String, Object> structure(Connection c, String kind, LocationRefType locationRef) throws SQLException
	{
		List<Map<String, Object>> rows = rows(c, "SELECT * FROM CWMS_20.AT_STRUCTURE WHERE KIND = ? AND OFFICE_ID = ? "
				+ "AND UPPER(STRUCTURE_ID) = UPPER(?)", kind, office(locationRef.getOfficeId()), locationRef.getLocationId());
		if (rows.isEmpty())
		{
			throw new SQLException(kind + " " + locationRef.getLocationId() + " does not exist", "02000", H2Support.NO_DATA);
		}
		return rows.get(0);
	}

	static LocationRefType projectRef(Map<String, Object> row)
	{
		return ref((String) row.get("OFFICE_ID"), (String) row.get("PROJECT_ID"));
	}

	static LocationType location(Map<String, Object> row)
	{
		return new LocationType(ref((String) row.get("OFFICE_ID"), (String) row.get("STRUCTURE_ID")), (String) row.get("PUBLIC_NAME"));
	}

	/** Renames a structure and the settings and compound outlets that name it. */
	static void renameStructure(Connection c, String kind, String oldId, String newId, String officeId)
			throws SQLException
	{
		String stored = structureId(c, kind, officeId, oldId);
		if (stored == null)
		{
			throw new SQLException(kind + " " + oldId + " does not exist", "02000", H2Support.NO_DATA);
		}
		String office = office(officeId);
		update(c, "UPDATE CWMS_20.AT_STRUCTURE SET STRUCTURE_ID = ? WHERE KIND = ? AND OFFICE_ID = ? AND STRUCTURE_ID = ?",
				newId, kind, office, stored);
		update(c, "UPDATE CWMS_20.AT_OPERATIONAL_SETTING SET STRUCTURE_ID = ? WHERE OFFICE_ID = ? AND STRUCTURE_ID = ?",
				newId, office, stored);
		update(c, "UPDATE CWMS_20.AT_COMPOUND_OUTLET SET UPSTREAM_OUTLET = ? WHERE OFFICE_ID = ? AND UPSTREAM_OUTLET = ?",
				newId, office, stored);
		update(c, "UPDATE CWMS_20.AT_COMPOUND_OUTLET SET DOWNSTREAM_OUTLET = ? WHERE OFFICE_ID = ? AND DOWNSTREAM_OUTLET = ?",
				newId, office, stored);
	}

	/**
	 * Deletes a structure. "delete key" refuses while settings or compound outlets name it; "delete
	 * all" removes those too.
	 */
	static void deleteStructure(Connection c, String kind, String id, String deleteAction, String officeId)
			throws SQLException
	{
		String stored = structureId(c, kind, officeId, id);
		if (stored == null)
		{
			throw new SQLException(kind + " " + id + " does not exist", "02000", H2Support.NO_DATA);
		}
		String office = office(officeId);
		boolean all = deleteAll(deleteAction);
		String[] dependents = {
			"DELETE FROM CWMS_20.AT_OPERATIONAL_SETTING WHERE OFFICE_ID = ? AND STRUCTURE_ID IN (?, ?)",
			"DELETE FROM CWMS_20.AT_COMPOUND_OUTLET WHERE OFFICE_ID = ? AND (UPSTREAM_OUTLET = ? OR DOWNSTREAM_OUTLET = ?)"
		};
		for (String sql : dependents)
		{
			if (!all && !rows(c, sql.replace("DELETE FROM", "SELECT 1 FROM"), office, stored, stored).isEmpty())
			{
				throw new SQLException(kind + " " + id + " is still in use");
			}
			update(c, sql, office, stored, stored);
		}
		update(c, "DELETE FROM CWMS_20.AT_STRUCTURE WHERE KIND = ? AND OFFICE_ID = ? AND STRUCTURE_ID = ?", kind, office, stored);
	}

	/** True for "delete all", false for "delete key"; other actions are refused. */
	static boolean deleteAll(String deleteAction) throws SQLException
	{
		String action = deleteAction == null ? "" : deleteAction.toUpperCase(Locale.ROOT);
		if (action.equals("DELETE_ALL") || action.equals("DELETE ALL"))
		{
			return true;
		}
		if (action.equals("DELETE_KEY") || action.equals("DELETE KEY"))
		{
			return false;
		}
		throw new SQLException("Unknown delete action " + deleteAction);
	}

	/** The time condition on CHANGE_DATE of a window with the given inclusive ends. */
	private static String window(boolean startInclusive, boolean endInclusive)
	{
		return " AND CHANGE_DATE " + (startInclusive ? ">=" : ">") + " ? AND CHANGE_DATE " + (endInclusive ? "<=" : "<") + " ?";
	}

	/**
	 * The change rows of a project in a window, ascending by date: the first maxItems when it is
	 * positive, the last -maxItems when negative, all when 0.
	 */
	static List<Map<String, Object>> changes(Connection c, String kind, LocationRefType projectRef, Date start, Date end,
			boolean startInclusive, boolean endInclusive, int maxItems) throws SQLException
	{
		String sql = "SELECT * FROM CWMS_20.AT_OPERATIONAL_CHANGE WHERE KIND = ? AND OFFICE_ID = ? AND UPPER(PROJECT_ID) = UPPER(?)"
				+ window(startInclusive, endInclusive) + " ORDER BY CHANGE_DATE" + (maxItems < 0 ? " DESC" : "")
				+ (maxItems != 0 ? " FETCH FIRST " + Math.abs((long) maxItems) + " ROWS ONLY" : "");
		List<Map<String, Object>> rows = rows(c, sql, kind, office(projectRef.getOfficeId()), projectRef.getLocationId(), start, end);
		rows.sort((a, b) -> ((Date) a.get("CHANGE_DATE")).compareTo((Date) b.get("CHANGE_DATE")));
		return rows;
	}

	/** The setting rows of a change row. */
	static List<Map<String, Object>> settings(Connection c, Map<String, Object> change) throws SQLException
	{
		return rows(c, "SELECT * FROM CWMS_20.AT_OPERATIONAL_SETTING WHERE KIND = ? AND OFFICE_ID = ? AND PROJECT_ID = ? "
				+ "AND CHANGE_DATE = ? ORDER BY STRUCTURE_ID", change.get("KIND"), change.get("OFFICE_ID"),
				change.get("PROJECT_ID"), change.get("CHANGE_DATE"));
	}

	/**
	 * Deletes a project's changes in a window, the protected ones only with override, and gives
	 * back the dates of the protected changes kept.
	 */
	static Set<Date> deleteChanges(Connection c, String kind, LocationRefType projectRef, Date start, Date end,
			boolean startInclusive, boolean endInclusive, boolean overrideProtection) throws SQLException
	{
		String projectId = projectId(c, projectRef);
		String office = office(projectRef.getOfficeId());
		Set<Date> kept = new HashSet<>();
		for (Map<String, Object> row : changes(c, kind, projectRef, start, end, startInclusive, endInclusive, 0))
		{
			if (Boolean.TRUE.equals(row.get("PROTECTED")) && !overrideProtection)
			{
				kept.add((Date) row.get("CHANGE_DATE"));
			}
		}
		update(c, "DELETE FROM CWMS_20.AT_OPERATIONAL_CHANGE WHERE KIND = ? AND OFFICE_ID = ? AND PROJECT_ID = ?"
				+ window(startInclusive, endInclusive) + (overrideProtection ? "" : " AND NOT PROTECTED"),
				kind, office, projectId, start, end);
		return kept;
	}

	/**
	 * Deletes a project's changes in the window the first time a change of that project comes (see
	 * deleteChanges), and gives back the dates of its protected changes kept.
	 */
	static Set<Date> clearWindow(Map<String, Set<Date>> kept, Connection c, String kind, LocationRefType projectRef,
			Date start, Date end, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException
	{
		String key = office(projectRef.getOfficeId()) + "/" + projectId(c, projectRef);
		Set<Date> dates = kept.get(key);
		if (dates == null)
		{
			dates = deleteChanges(c, kind, projectRef, start, end, startInclusive, endInclusive, overrideProtection);
			kept.put(key, dates);
		}
		return dates;
	}

	static void setProtection(Connection c, String kind, LocationRefType projectRef, Date start, Date end,
			boolean setProtected, boolean startInclusive, boolean endInclusive) throws SQLException
	{
		update(c, "UPDATE CWMS_20.AT_OPERATIONAL_CHANGE SET PROTECTED = ? WHERE KIND = ? AND OFFICE_ID = ? AND PROJECT_ID = ?"
				+ window(startInclusive, endInclusive), setProtected, kind, office(projectRef.getOfficeId()),
				projectId(c, projectRef), start, end);
	}

	/**
	 * Writes one change row of a project, unless a kept protected change holds its date; columns
	 * holds the change's values. Gives back the stored project id, or null when the change was
	 * kept out.
	 */
	static String storeChange(Connection c, String kind, LocationRefType projectRef, Date changeDate, Set<Date> kept,
			Map<String, Object> columns) throws SQLException
	{
		if (kept.contains(changeDate))
		{
			return null;
		}
		String projectId = projectId(c, projectRef);
		Map<String, Object> all = new LinkedHashMap<>();
		all.put("KIND", kind);
		all.put("OFFICE_ID", office(projectRef.getOfficeId()));
		all.put("PROJECT_ID", projectId);
		all.put("CHANGE_DATE", changeDate);
		all.putAll(columns);
		write(c, "AT_OPERATIONAL_CHANGE", null, all);
		return projectId;
	}

	/** Writes one setting row of a stored change. */
	static void storeSetting(Connection c, String kind, LocationRefType projectRef, String projectId, Date changeDate,
			LocationRefType structureRef, Map<String, Object> columns) throws SQLException
	{
		String stored = structureId(c, "GATE".equals(kind) ? "OUTLET" : "TURBINE", structureRef.getOfficeId(),
				structureRef.getLocationId());
		Map<String, Object> all = new LinkedHashMap<>();
		all.put("KIND", kind);
		all.put("OFFICE_ID", office(projectRef.getOfficeId()));
		all.put("PROJECT_ID", projectId);
		all.put("CHANGE_DATE", changeDate);
		all.put("STRUCTURE_ID", stored == null ? structureRef.getLocationId() : stored);
		all.putAll(columns);
		write(c, "AT_OPERATIONAL_SETTING", null, all);
	}
}
