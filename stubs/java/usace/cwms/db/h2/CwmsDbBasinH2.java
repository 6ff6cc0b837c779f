// H2 stand-in for the maker's usace.cwms.db.dao.ifc.basin.CwmsDbBasin: basins with their areas
// stored in m2 and given in the unit asked for, on the caller's connection (see StructureSql).
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import usace.cwms.db.dao.ifc.basin.CwmsDbBasin;

public class CwmsDbBasinH2 implements CwmsDbBasin
{
	private static Map<String, Object> basin(Connection c, String basinId, String officeId) throws SQLException
	{
		List<Map<String, Object>> rows = StructureSql.rows(c,
				"SELECT * FROM CWMS_20.AT_BASIN WHERE OFFICE_ID = ? AND UPPER(BASIN_ID) = UPPER(?)", StructureSql.office(officeId),
				basinId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Map<String, Object> existing(Connection c, String basinId, String officeId) throws SQLException
	{
		Map<String, Object> row = basin(c, basinId, officeId);
		if (row == null)
		{
			throw new SQLException("Basin " + officeId + "/" + basinId + " does not exist", "02000", H2Support.NO_DATA);
		}
		return row;
	}

	@Override
	public void retrieveBasin(Connection c, String[] parentBasinId, Double[] sortOrder, String[] primaryStreamId,
			Double[] totalDrainageArea, Double[] contributingDrainageArea, String basinId, String areaUnit,
			String officeId) throws SQLException
	{
		Map<String, Object> row = existing(c, basinId, officeId);
		parentBasinId[0] = (String) row.get("PARENT_BASIN_ID");
		sortOrder[0] = StructureSql.number(row.get("SORT_ORDER"));
		primaryStreamId[0] = (String) row.get("PRIMARY_STREAM_ID");
		totalDrainageArea[0] = StructureSql.fromSi(c, StructureSql.number(row.get("TOTAL_AREA_M2")), areaUnit);
		contributingDrainageArea[0] = StructureSql.fromSi(c, StructureSql.number(row.get("CONTRIB_AREA_M2")), areaUnit);
	}

	@Override
	public ResultSet catBasins(Connection c, String basinIdMask, String parentBasinIdMask, String primaryStreamIdMask,
			String areaUnit, String officeIdMask) throws SQLException
	{
		double perUnit = StructureSql.toSi(c, 1.0, areaUnit);
		return StructureSql.query(c, "SELECT OFFICE_ID, BASIN_ID, PARENT_BASIN_ID, SORT_ORDER, PRIMARY_STREAM_ID, "
				+ "TOTAL_AREA_M2 / CAST(? AS DOUBLE) AS TOTAL_DRAINAGE_AREA, CONTRIB_AREA_M2 / CAST(? AS DOUBLE) AS CONTRIBUTING_DRAINAGE_AREA "
				+ "FROM CWMS_20.AT_BASIN WHERE UPPER(BASIN_ID) LIKE ? ESCAPE '\\' AND COALESCE(UPPER(PARENT_BASIN_ID), ' ') "
				+ "LIKE ? ESCAPE '\\' AND COALESCE(UPPER(PRIMARY_STREAM_ID), ' ') LIKE ? ESCAPE '\\' AND OFFICE_ID LIKE ? "
				+ "ESCAPE '\\' ORDER BY OFFICE_ID, SORT_ORDER, BASIN_ID", perUnit, perUnit, StructureSql.like(basinIdMask),
				StructureSql.like(parentBasinIdMask), StructureSql.like(primaryStreamIdMask), StructureSql.like(officeIdMask));
	}

	/** With ignoreNulls, a null keeps the stored value. */
	@Override
	public void storeBasin(Connection c, String basinId, boolean failIfExists, boolean ignoreNulls, String parentBasinId,
			Double sortOrder, String primaryStreamId, Double totalDrainageArea, Double contributingDrainageArea,
			String areaUnit, String officeId) throws SQLException
	{
		Map<String, Object> stored = basin(c, basinId, officeId);
		if (stored != null && failIfExists)
		{
			throw new SQLException("Basin " + basinId + " already exists");
		}
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("OFFICE_ID", StructureSql.office(officeId));
		columns.put("BASIN_ID", stored == null ? basinId : stored.get("BASIN_ID"));
		columns.put("PARENT_BASIN_ID", parentBasinId == null ? null : existing(c, parentBasinId, officeId).get("BASIN_ID"));
		columns.put("SORT_ORDER", sortOrder);
		columns.put("PRIMARY_STREAM_ID", primaryStreamId);
		columns.put("TOTAL_AREA_M2", StructureSql.toSi(c, totalDrainageArea, areaUnit));
		columns.put("CONTRIB_AREA_M2", StructureSql.toSi(c, contributingDrainageArea, areaUnit));
		if (ignoreNulls && stored != null)
		{
			columns.replaceAll((column, value) -> value == null ? stored.get(column) : value);
		}
		StructureSql.write(c, "AT_BASIN", "OFFICE_ID, BASIN_ID", columns);
	}

	/** "delete key" refuses while other basins name it as their parent; "delete all" unlinks them. */
	@Override
	public void deleteBasin(Connection c, String basinId, String deleteAction, String officeId) throws SQLException
	{
		Object stored = existing(c, basinId, officeId).get("BASIN_ID");
		String office = StructureSql.office(officeId);
		if (!StructureSql.deleteAll(deleteAction) && !StructureSql.rows(c,
				"SELECT 1 FROM CWMS_20.AT_BASIN WHERE OFFICE_ID = ? AND PARENT_BASIN_ID = ?", office, stored).isEmpty())
		{
			throw new SQLException("Basin " + basinId + " is the parent of other basins");
		}
		StructureSql.update(c, "UPDATE CWMS_20.AT_BASIN SET PARENT_BASIN_ID = NULL WHERE OFFICE_ID = ? AND PARENT_BASIN_ID = ?",
				office, stored);
		StructureSql.update(c, "DELETE FROM CWMS_20.AT_BASIN WHERE OFFICE_ID = ? AND BASIN_ID = ?", office, stored);
	}

	@Override
	public void renameBasin(Connection c, String oldBasinId, String newBasinId, String officeId) throws SQLException
	{
		Object stored = existing(c, oldBasinId, officeId).get("BASIN_ID");
		String office = StructureSql.office(officeId);
		StructureSql.update(c, "UPDATE CWMS_20.AT_BASIN SET BASIN_ID = ? WHERE OFFICE_ID = ? AND BASIN_ID = ?", newBasinId,
				office, stored);
		StructureSql.update(c, "UPDATE CWMS_20.AT_BASIN SET PARENT_BASIN_ID = ? WHERE OFFICE_ID = ? AND PARENT_BASIN_ID = ?",
				newBasinId, office, stored);
	}
}
