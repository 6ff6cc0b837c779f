// H2 stand-in for the maker's usace.cwms.db.dao.ifc.lock.CwmsDbLock: the navigation locks of
// projects, on the caller's connection (see StructureSql).
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.lock.CwmsDbLock;
import usace.cwms.db.dao.ifc.lock.LockType;

public class CwmsDbLockH2 implements CwmsDbLock
{
	private static final String LOCK = "LOCK";

	/** A null project or office matches all. */
	@Override
	public ResultSet catLock(Connection c, String projectId, String officeId) throws SQLException
	{
		return StructureSql.query(c, "SELECT PROJECT_ID AS PROJECT_LOCATION_ID, OFFICE_ID AS DB_OFFICE_ID, "
				+ "CASE WHEN LOCATE('-', STRUCTURE_ID) > 0 THEN SUBSTRING(STRUCTURE_ID, 1, LOCATE('-', STRUCTURE_ID) - 1) "
				+ "ELSE STRUCTURE_ID END AS BASE_LOCATION_ID, "
				+ "CASE WHEN LOCATE('-', STRUCTURE_ID) > 0 THEN SUBSTRING(STRUCTURE_ID, LOCATE('-', STRUCTURE_ID) + 1) END "
				+ "AS SUB_LOCATION_ID FROM CWMS_20.AT_STRUCTURE WHERE KIND = ? AND UPPER(PROJECT_ID) LIKE ? ESCAPE '\\' "
				+ "AND OFFICE_ID LIKE ? ESCAPE '\\' ORDER BY OFFICE_ID, PROJECT_ID, STRUCTURE_ID", LOCK,
				StructureSql.like(projectId), StructureSql.like(officeId));
	}

	@Override
	public LockType retrieveLock(Connection c, LocationRefType lockLocationRef) throws SQLException
	{
		Map<String, Object> row = StructureSql.structure(c, LOCK, lockLocationRef);
		return new LockType(StructureSql.projectRef(row), StructureSql.location(row), StructureSql.number(row.get("LOCK_WIDTH")),
				StructureSql.number(row.get("LOCK_LENGTH")), StructureSql.number(row.get("NORMAL_LOCK_LIFT")),
				(String) row.get("LENGTH_UNITS"));
	}

	@Override
	public void storeLock(Connection c, LockType lock, boolean failIfExists) throws SQLException
	{
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("LOCK_WIDTH", lock.getLockWidth());
		extra.put("LOCK_LENGTH", lock.getLockLength());
		extra.put("NORMAL_LOCK_LIFT", lock.getNormalLockLift());
		extra.put("LENGTH_UNITS", lock.getLengthUnits());
		StructureSql.storeStructure(c, LOCK, lock.getProjectLocationRef(), lock.getLockLocation(), failIfExists, extra);
	}

	@Override
	public void deleteLock(Connection c, String lockId, String deleteAction, String officeId) throws SQLException
	{
		StructureSql.deleteStructure(c, LOCK, lockId, deleteAction, officeId);
	}

	@Override
	public void renameLock(Connection c, String oldLockId, String newLockId, String officeId) throws SQLException
	{
		StructureSql.renameStructure(c, LOCK, oldLockId, newLockId, officeId);
	}
}
