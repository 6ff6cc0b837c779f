// Stand-in for the maker's usace.cwms.db.dao.ifc.basin.CwmsDbBasin: the database's basin procedures.
package usace.cwms.db.dao.ifc.basin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface CwmsDbBasin
{
	/** Fills element 0 of each array; the areas in the area unit. */
	void retrieveBasin(Connection c, String[] parentBasinId, Double[] sortOrder, String[] primaryStreamId,
			Double[] totalDrainageArea, Double[] contributingDrainageArea, String basinId, String areaUnit,
			String officeId) throws SQLException;

	/** Columns office, basin, parent basin, sort order, primary stream, total area, contributing area. */
	ResultSet catBasins(Connection c, String basinIdMask, String parentBasinIdMask, String primaryStreamIdMask,
			String areaUnit, String officeIdMask) throws SQLException;

	void storeBasin(Connection c, String basinId, boolean failIfExists, boolean ignoreNulls, String parentBasinId,
			Double sortOrder, String primaryStreamId, Double totalDrainageArea, Double contributingDrainageArea,
			String areaUnit, String officeId) throws SQLException;

	void deleteBasin(Connection c, String basinId, String deleteAction, String officeId) throws SQLException;

	void renameBasin(Connection c, String oldBasinId, String newBasinId, String officeId) throws SQLException;
}
