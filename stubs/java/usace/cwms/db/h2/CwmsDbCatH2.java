// H2 stand-in for the maker's usace.cwms.db.dao.ifc.cat.CwmsDbCat: catalogs read from the tables of
// the "catalogs" part of cwms-h2-schema.sql, labelled as the catalog templates name their columns.
// Elevations are stored in metres; lookup tables are keyed by category, prefix and office.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

import usace.cwms.db.dao.ifc.cat.CwmsDbCat;
import usace.cwms.db.dao.ifc.cat.LookupType;

public class CwmsDbCatH2 implements CwmsDbCat
{
	private static final double FEET_PER_METRE = 1 / 0.3048;

	private static final String LOCATION_SELECT = "SELECT OFFICE_ID AS DB_OFFICE_ID, LOCATION_ID, PUBLIC_NAME,"
			+ " LONG_NAME, DESCRIPTION, LOCATION_KIND_ID, LATITUDE, LONGITUDE, ELEVATION * ? AS ELEVATION,"
			+ " CAST(? AS VARCHAR) AS ELEV_UNIT_ID, TIME_ZONE_NAME, COUNTY_NAME, STATE_INITIAL, ACTIVE_FLAG,"
			+ " HORIZONTAL_DATUM, VERTICAL_DATUM, NATION_ID, NEAREST_CITY, BOUNDING_OFFICE_ID FROM AT_LOCATION l"
			+ " WHERE 1 = 1";

	/** Locations (or ts ids of locations, by id prefix) in a location group, when one is given. */
	private static String inLocationGroup(String locationMatch)
	{
		return " AND EXISTS (SELECT 1 FROM AT_LOC_GROUP_ASSIGNMENT g WHERE g.OFFICE_ID = " + locationMatch
				+ " AND (CAST(? AS VARCHAR) IS NULL OR UPPER(g.CATEGORY_ID) = UPPER(?))"
				+ " AND (CAST(? AS VARCHAR) IS NULL OR UPPER(g.GROUP_ID) = UPPER(?)))";
	}

	@Override
	public ResultSet catLocAliases(Connection connection, String locationIdMask, String categoryIdMask,
			String groupIdMask, boolean abbreviated, String officeId) throws SQLException
	{
		return new H2Query("SELECT OFFICE_ID AS DB_OFFICE_ID, LOCATION_ID, CATEGORY_ID, GROUP_ID, ALIAS_ID"
				+ " FROM AT_LOC_GROUP_ASSIGNMENT WHERE ALIAS_ID IS NOT NULL").eq("OFFICE_ID", officeId)
				.mask("LOCATION_ID", locationIdMask).mask("CATEGORY_ID", categoryIdMask).mask("GROUP_ID", groupIdMask)
				.append(" ORDER BY OFFICE_ID, LOCATION_ID, CATEGORY_ID, GROUP_ID").query(connection);
	}

	/** One row per ts id; user_privileges are the connected user's best grant ("read", "read-write") or "none". */
	@Override
	public ResultSet catTsId(Connection connection, String officeId, String locCategoryId, String locGroupId,
			String tsCategoryId, String tsGroupId, String tsIdMask) throws SQLException
	{
		H2Query query = new H2Query("SELECT t.OFFICE_ID, t.CWMS_TS_ID, t.ACTIVE_FLAG, COALESCE((SELECT MAX(p.PRIVILEGE)"
				+ " FROM SEC_TS_PRIVILEGE p WHERE p.USERNAME = ? AND p.OFFICE_ID = t.OFFICE_ID AND UPPER(t.CWMS_TS_ID)"
				+ " LIKE REPLACE(REPLACE(UPPER(p.TS_ID_MASK), '*', '%'), '?', '_')), 'none') FROM TS_ID t WHERE 1 = 1",
				connection.getMetaData().getUserName()).eq("t.OFFICE_ID", officeId).mask("t.CWMS_TS_ID", tsIdMask);
		if (locCategoryId != null || locGroupId != null)
		{
			query.append(inLocationGroup("t.OFFICE_ID AND UPPER(t.CWMS_TS_ID) LIKE UPPER(g.LOCATION_ID) || '.%'"),
					locCategoryId, locCategoryId, locGroupId, locGroupId);
		}
		if (tsCategoryId != null || tsGroupId != null)
		{
			query.append(" AND EXISTS (SELECT 1 FROM TS_GROUP_ASSIGN a WHERE a.TS_CODE = t.TS_CODE"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR UPPER(a.CATEGORY_ID) = UPPER(?))"
					+ " AND (CAST(? AS VARCHAR) IS NULL OR UPPER(a.GROUP_ID) = UPPER(?)))",
					tsCategoryId, tsCategoryId, tsGroupId, tsGroupId);
		}
		SimpleResultSet result = new SimpleResultSet();
		for (String column : new String[]{"DB_OFFICE_ID", "CWMS_TS_ID", "LOCATION_ID", "PARAMETER_ID", "INTERVAL_ID",
				"VERSION_ID", "ACTIVE_FLAG", "USER_PRIVILEGES"})
		{
			result.addColumn(column, Types.VARCHAR, 256, 0);
		}
		try (ResultSet rs = query.append(" ORDER BY t.OFFICE_ID, t.CWMS_TS_ID").query(connection))
		{
			while (rs.next())
			{
				String tsId = rs.getString(2);
				String[] parts = tsId.split("\\.", 6);
				String active = rs.getString(3);
				boolean isActive = active == null || active.matches("(?i)t|true|1|y");
				result.addRow(rs.getString(1), tsId, parts[0], part(parts, 1), part(parts, 3), part(parts, 5),
						isActive ? "T" : "F", rs.getString(4));
			}
		}
		return result;
	}

	private static String part(String[] parts, int index)
	{
		return index < parts.length ? parts[index] : null;
	}

	@Override
	public ResultSet catState(Connection connection) throws SQLException
	{
		return new H2Query("SELECT STATE_INITIAL, STATE_NAME FROM CWMS_STATE ORDER BY STATE_INITIAL").query(connection);
	}

	@Override
	public ResultSet catCounty(Connection connection, String stateMask) throws SQLException
	{
		return new H2Query("SELECT COUNTY_ID, COUNTY_NAME, STATE_INITIAL FROM CWMS_COUNTY WHERE 1 = 1")
				.mask("STATE_INITIAL", stateMask).append(" ORDER BY STATE_INITIAL, COUNTY_NAME").query(connection);
	}

	@Override
	public ResultSet catTimezone(Connection connection) throws SQLException
	{
		return new H2Query("SELECT TIME_ZONE_NAME, UTC_OFFSET FROM CWMS_TIME_ZONE ORDER BY TIME_ZONE_NAME")
				.query(connection);
	}

	@Override
	public ResultSet catLocGroup(Connection connection, String officeId) throws SQLException
	{
		return new H2Query("SELECT OFFICE_ID AS DB_OFFICE_ID, CATEGORY_ID, GROUP_ID, GROUP_DESC FROM AT_LOC_GROUP"
				+ " WHERE 1 = 1").eq("OFFICE_ID", officeId).append(" ORDER BY OFFICE_ID, CATEGORY_ID, GROUP_ID")
				.query(connection);
	}

	@Override
	public ResultSet catTsGroup(Connection connection, String officeId) throws SQLException
	{
		return new H2Query("SELECT OFFICE_ID AS DB_OFFICE_ID, CATEGORY_ID, GROUP_ID, GROUP_DESC"
				+ " FROM TS_GROUP WHERE 1 = 1").eq("OFFICE_ID", officeId)
				.append(" ORDER BY OFFICE_ID, CATEGORY_ID, GROUP_ID").query(connection);
	}

	/** Locations with both column sets; elevations in "m" or "ft". */
	@Override
	public ResultSet catLocation(Connection connection, String officeId, boolean activeOnly, String locCategoryId,
			String locGroupId, String elevUnit) throws SQLException
	{
		double factor;
		if ("m".equalsIgnoreCase(elevUnit))
		{
			factor = 1;
		}
		else if ("ft".equalsIgnoreCase(elevUnit))
		{
			factor = FEET_PER_METRE;
		}
		else
		{
			throw new SQLException("Unknown elevation unit " + elevUnit);
		}
		H2Query query = new H2Query(LOCATION_SELECT, factor, elevUnit).eq("OFFICE_ID", officeId);
		if (activeOnly)
		{
			query.append(" AND ACTIVE_FLAG = 'T'");
		}
		if (locCategoryId != null || locGroupId != null)
		{
			query.append(inLocationGroup("l.OFFICE_ID AND UPPER(g.LOCATION_ID) = UPPER(l.LOCATION_ID)"),
					locCategoryId, locCategoryId, locGroupId, locGroupId);
		}
		return query.append(" ORDER BY OFFICE_ID, LOCATION_ID").query(connection);
	}

	@Override
	public ResultSet catLocation2(Connection connection, String officeId, boolean activeOnly, String locCategoryId,
			String locGroupId, String elevUnit) throws SQLException
	{
		return catLocation(connection, officeId, activeOnly, locCategoryId, locGroupId, elevUnit);
	}

	@Override
	public ResultSet catLocationKind(Connection connection, String locationKindMask) throws SQLException
	{
		return new H2Query("SELECT LOCATION_KIND_ID, DESCRIPTION FROM CWMS_LOCATION_KIND WHERE 1 = 1")
				.mask("LOCATION_KIND_ID", locationKindMask).append(" ORDER BY LOCATION_KIND_ID").query(connection);
	}

	@Override
	public ResultSet catParameter(Connection connection, String officeIdMask) throws SQLException
	{
		return new H2Query("SELECT PARAMETER_ID, BASE_PARAMETER_ID, SUB_PARAMETER_ID, UNIT_ID, DESCRIPTION"
				+ " FROM CWMS_PARAMETER WHERE 1 = 1").mask("OFFICE_ID", officeIdMask).append(" ORDER BY PARAMETER_ID")
				.query(connection);
	}

	private static H2Query lookupTable(String sql, String category, String prefix, Object... params) throws SQLException
	{
		return new H2Query(sql, params).append(" AND CATEGORY = ? AND PREFIX IS NOT DISTINCT FROM ?",
				category(category), prefix == null ? null : prefix.toUpperCase());
	}

	/** The category, upper case; a lookup table without one is refused. */
	private static String category(String category) throws SQLException
	{
		if (category == null)
		{
			throw H2Support.error(H2Support.INVALID, "A lookup table needs a category");
		}
		return category.toUpperCase();
	}

	@Override
	public List<LookupType> getLookupTable(Connection connection, String category, String prefix, String officeId)
			throws SQLException
	{
		List<LookupType> retval = new ArrayList<>();
		try (ResultSet rs = lookupTable("SELECT OFFICE_ID, DISPLAY_VALUE, TOOLTIP, ACTIVE FROM AT_LOOKUP WHERE"
				+ " OFFICE_ID = ?", category, prefix, H2Query.office(connection, officeId))
				.append(" ORDER BY DISPLAY_VALUE").query(connection))
		{
			while (rs.next())
			{
				retval.add(new LookupType(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4)));
			}
		}
		return retval;
	}

	@Override
	public void setLookupTable(Connection connection, List<LookupType> lookups, String category, String prefix)
			throws SQLException
	{
		String upperCategory = category(category);
		deleteLookups(connection, lookups, category, prefix);
		for (LookupType lookup : lookups)
		{
			new H2Query("INSERT INTO AT_LOOKUP (CATEGORY, PREFIX, OFFICE_ID, DISPLAY_VALUE, TOOLTIP, ACTIVE)"
					+ " VALUES (?, ?, ?, ?, ?, ?)", upperCategory, prefix == null ? null : prefix.toUpperCase(),
					H2Query.office(connection, lookup.getOfficeId()), lookup.getDisplayValue(), lookup.getTooltip(),
					lookup.getActive()).update(connection);
		}
	}

	@Override
	public void deleteLookups(Connection connection, List<LookupType> lookups, String category, String prefix)
			throws SQLException
	{
		for (LookupType lookup : lookups)
		{
			lookupTable("DELETE FROM AT_LOOKUP WHERE OFFICE_ID = ?", category, prefix,
					H2Query.office(connection, lookup.getOfficeId())).eq("DISPLAY_VALUE", lookup.getDisplayValue())
					.update(connection);
		}
	}
}
