// H2 stand-in for the maker's usace.cwms.db.dao.ifc.project.CwmsDbProject: projects, project locks
// of applications (request, release, revoke unless denied) and lock revoker rights, on the
// caller's connection (see StructureSql).
package usace.cwms.db.h2;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.h2.tools.SimpleResultSet;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;
import usace.cwms.db.dao.ifc.project.CwmsDbProject;
import usace.cwms.db.dao.ifc.project.ProjectType;

public class CwmsDbProjectH2 implements CwmsDbProject
{
	private static final String LOCK_COLUMNS = "OFFICE_ID, PROJECT_ID, APPLICATION_ID, ACQUIRE_TIME, SESSION_USER, OS_USER, "
			+ "SESSION_PROGRAM, SESSION_MACHINE";

	@Override
	public ResultSet catProject(Connection c, String officeIdMask) throws SQLException
	{
		return StructureSql.query(c, "SELECT OFFICE_ID, PROJECT_ID FROM CWMS_20.AT_PROJECT WHERE OFFICE_ID LIKE ? ESCAPE '\\' "
				+ "ORDER BY OFFICE_ID, PROJECT_ID", StructureSql.like(officeIdMask));
	}

	@Override
	public ProjectType retrieveProject(Connection c, String projectId, String officeId) throws SQLException
	{
		List<Map<String, Object>> rows = StructureSql.rows(c,
				"SELECT * FROM CWMS_20.AT_PROJECT WHERE OFFICE_ID = ? AND UPPER(PROJECT_ID) = UPPER(?)",
				StructureSql.office(officeId), projectId);
		if (rows.isEmpty())
		{
			return null;
		}
		Map<String, Object> row = rows.get(0);
		LocationRefType ref = StructureSql.ref((String) row.get("OFFICE_ID"), (String) row.get("PROJECT_ID"));
		return new ProjectType(new LocationType(ref, (String) row.get("PUBLIC_NAME")), (String) row.get("PROJECT_OWNER"),
				(String) row.get("AUTHORIZING_LAW"), (String) row.get("REMARKS"));
	}

	@Override
	public void storeProject(Connection c, ProjectType project, boolean failIfExists) throws SQLException
	{
		LocationRefType ref = project.getProjectLocation().getLocationRef();
		ProjectType stored = retrieveProject(c, ref.getLocationId(), ref.getOfficeId());
		if (stored != null && failIfExists)
		{
			throw new SQLException("Project " + ref.getLocationId() + " already exists");
		}
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("OFFICE_ID", StructureSql.office(ref.getOfficeId()));
		columns.put("PROJECT_ID", stored == null ? ref.getLocationId() : stored.getProjectLocation().getLocationRef().getLocationId());
		columns.put("PUBLIC_NAME", project.getProjectLocation().getPublicName());
		columns.put("PROJECT_OWNER", project.getProjectOwner());
		columns.put("AUTHORIZING_LAW", project.getAuthorizingLaw());
		columns.put("REMARKS", project.getRemarks());
		StructureSql.write(c, "AT_PROJECT", "OFFICE_ID, PROJECT_ID", columns);
	}

	/** "delete key" refuses while the project has structures, changes or locks; "delete all" removes them. */
	@Override
	public void deleteProject(Connection c, String projectId, String deleteAction, String officeId) throws SQLException
	{
		String office = StructureSql.office(officeId);
		String stored = (String) StructureSql.project(c, office, projectId).get("PROJECT_ID");
		boolean all = StructureSql.deleteAll(deleteAction);
		for (String table : new String[] {"AT_OPERATIONAL_CHANGE", "AT_COMPOUND_OUTLET", "AT_STRUCTURE", "AT_PROJECT_LOCK",
			"AT_PROJECT_LOCK_REVOKER", "AT_PROJECT"})
		{
			String where = " FROM CWMS_20." + table + " WHERE OFFICE_ID = ? AND PROJECT_ID = ?";
			if (!all && !table.equals("AT_PROJECT") && !StructureSql.rows(c, "SELECT 1" + where, office, stored).isEmpty())
			{
				throw new SQLException("Project " + projectId + " still has data in " + table);
			}
			StructureSql.update(c, "DELETE" + where, office, stored);
		}
	}

	/** The new id reaches every row of the project through the cascading keys. */
	@Override
	public void renameProject(Connection c, String oldProjectId, String newProjectId, String officeId) throws SQLException
	{
		String office = StructureSql.office(officeId);
		String stored = (String) StructureSql.project(c, office, oldProjectId).get("PROJECT_ID");
		StructureSql.update(c, "UPDATE CWMS_20.AT_PROJECT SET PROJECT_ID = ? WHERE OFFICE_ID = ? AND PROJECT_ID = ?",
				newProjectId, office, stored);
	}

	@Override
	public Number publishStatusUpdate(Connection c, String projectId, String applicationId, String sourceId, String tsId,
			Timestamp startTime, Timestamp endTime, String officeId) throws SQLException
	{
		Map<String, Object> project = StructureSql.project(c, officeId, projectId);
		long now = System.currentTimeMillis();
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("MSG_TIME", now);
		columns.put("OFFICE_ID", project.get("OFFICE_ID"));
		columns.put("PROJECT_ID", project.get("PROJECT_ID"));
		columns.put("APPLICATION_ID", applicationId);
		columns.put("SOURCE_ID", sourceId);
		columns.put("TS_ID", tsId);
		columns.put("START_TIME", startTime == null ? null : new Date(startTime.getTime()));
		columns.put("END_TIME", endTime == null ? null : new Date(endTime.getTime()));
		StructureSql.write(c, "AT_PROJECT_STATUS_MSG", null, columns);
		return now;
	}

	private static Map<String, Object> heldLock(Connection c, String projectId, String applicationId, String officeId)
			throws SQLException
	{
		List<Map<String, Object>> rows = StructureSql.rows(c, "SELECT * FROM CWMS_20.AT_PROJECT_LOCK WHERE OFFICE_ID = ? "
				+ "AND UPPER(PROJECT_ID) = UPPER(?) AND UPPER(APPLICATION_ID) = UPPER(?)", StructureSql.office(officeId),
				projectId, applicationId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A held lock is taken over only when revokeExisting is set and its holder has not denied revocation. */
	@Override
	public String requestLock(Connection c, String projectId, String applicationId, boolean revokeExisting,
			int revokeTimeout, String officeId) throws SQLException
	{
		Map<String, Object> project = StructureSql.project(c, officeId, projectId);
		Map<String, Object> held = heldLock(c, projectId, applicationId, officeId);
		if (held != null)
		{
			// revokeTimeout is never read, so a held lock whose holder has not denied revocation
			// is released at once. The CWMS database instead waits up to that many seconds for the
			// holder to answer.
			if (!revokeExisting || Boolean.TRUE.equals(held.get("REVOKE_DENIED")))
			{
				return null;
			}
			releaseLock(c, (String) held.get("LOCK_ID"));
		}
		String lockId = UUID.randomUUID().toString();
		Map<String, Object> columns = new LinkedHashMap<>();
		columns.put("LOCK_ID", lockId);
		columns.put("OFFICE_ID", project.get("OFFICE_ID"));
		columns.put("PROJECT_ID", project.get("PROJECT_ID"));
		columns.put("APPLICATION_ID", applicationId);
		columns.put("ACQUIRE_TIME", new Date());
		columns.put("SESSION_USER_ID", c.getMetaData().getUserName());
		columns.put("OS_USER", System.getProperty("user.name"));
		columns.put("SESSION_PROGRAM", "JDBC");
		columns.put("SESSION_MACHINE", InetAddress.getLoopbackAddress().getHostName());
		columns.put("REVOKE_DENIED", false);
		StructureSql.write(c, "AT_PROJECT_LOCK", null, columns);
		return lockId;
	}

	@Override
	public void releaseLock(Connection c, String lockId) throws SQLException
	{
		StructureSql.update(c, "DELETE FROM CWMS_20.AT_PROJECT_LOCK WHERE LOCK_ID = ?", lockId);
	}

	@Override
	public void revokeLock(Connection c, String projectId, String applicationId, int revokeTimeout, String officeId)
			throws SQLException
	{
		Map<String, Object> held = heldLock(c, projectId, applicationId, officeId);
		if (held == null)
		{
			return;
		}
		if (Boolean.TRUE.equals(held.get("REVOKE_DENIED")))
		{
			throw new SQLException("The holder of the lock on " + projectId + " denied its revocation");
		}
		// The lock is dropped straight away and revokeTimeout is ignored, unlike the CWMS
		// database, which asks the holder and waits up to the timeout before revoking.
		releaseLock(c, (String) held.get("LOCK_ID"));
	}

	@Override
	public void denyLockRevocation(Connection c, String lockId) throws SQLException
	{
		if (StructureSql.update(c, "UPDATE CWMS_20.AT_PROJECT_LOCK SET REVOKE_DENIED = TRUE WHERE LOCK_ID = ?", lockId) == 0)
		{
			throw new SQLException("No lock " + lockId, "02000", H2Support.NO_DATA);
		}
	}

	@Override
	public boolean isLocked(Connection c, String projectId, String applicationId, String officeId) throws SQLException
	{
		return heldLock(c, projectId, applicationId, officeId) != null;
	}

	/** The acquire times as ISO zoned text in the time zone. */
	@Override
	public ResultSet catLocks(Connection c, String projectIdMask, String applicationIdMask, TimeZone timeZone,
			String officeIdMask) throws SQLException
	{
		SimpleResultSet result = new SimpleResultSet();
		for (String column : LOCK_COLUMNS.split(", "))
		{
			result.addColumn(column, Types.VARCHAR, 64, 0);
		}
		for (Map<String, Object> row : StructureSql.rows(c, "SELECT * FROM CWMS_20.AT_PROJECT_LOCK WHERE UPPER(PROJECT_ID) "
				+ "LIKE ? ESCAPE '\\' AND UPPER(APPLICATION_ID) LIKE ? ESCAPE '\\' AND OFFICE_ID LIKE ? ESCAPE '\\' "
				+ "ORDER BY OFFICE_ID, PROJECT_ID, APPLICATION_ID", StructureSql.like(projectIdMask),
				StructureSql.like(applicationIdMask), StructureSql.like(officeIdMask)))
		{
			result.addRow(row.get("OFFICE_ID"), row.get("PROJECT_ID"), row.get("APPLICATION_ID"),
					ZonedDateTime.ofInstant(((Date) row.get("ACQUIRE_TIME")).toInstant(), timeZone.toZoneId()).toString(),
					row.get("SESSION_USER_ID"), row.get("OS_USER"), row.get("SESSION_PROGRAM"), row.get("SESSION_MACHINE"));
		}
		return result;
	}

	/** projectIds is "A,B", "*" for every project of the office, or empty for none. */
	@Override
	public void updateLockRevokerRights(Connection c, String userId, String projectIds, boolean allow,
			String applicationId, String officeId) throws SQLException
	{
		String office = StructureSql.office(officeId);
		List<String> projects = new ArrayList<>();
		if ("*".equals(projectIds))
		{
			for (Map<String, Object> row : StructureSql.rows(c, "SELECT PROJECT_ID FROM CWMS_20.AT_PROJECT WHERE OFFICE_ID = ?", office))
			{
				projects.add((String) row.get("PROJECT_ID"));
			}
		}
		else if (projectIds != null && !projectIds.isBlank())
		{
			for (String projectId : Arrays.asList(projectIds.split(",")))
			{
				projects.add((String) StructureSql.project(c, office, projectId.trim()).get("PROJECT_ID"));
			}
		}
		for (String projectId : projects)
		{
			Map<String, Object> columns = new LinkedHashMap<>();
			columns.put("OFFICE_ID", office);
			columns.put("PROJECT_ID", projectId);
			columns.put("APPLICATION_ID", applicationId);
			columns.put("USER_ID", userId);
			if (allow)
			{
				StructureSql.write(c, "AT_PROJECT_LOCK_REVOKER", "OFFICE_ID, PROJECT_ID, APPLICATION_ID, USER_ID", columns);
			}
			else
			{
				StructureSql.update(c, "DELETE FROM CWMS_20.AT_PROJECT_LOCK_REVOKER WHERE OFFICE_ID = ? AND PROJECT_ID = ? "
						+ "AND APPLICATION_ID = ? AND USER_ID = ?", columns.values().toArray());
			}
		}
	}

	@Override
	public ResultSet catLockRevokerRights(Connection c, String projectIdMask, String applicationIdMask,
			String officeIdMask) throws SQLException
	{
		return StructureSql.query(c, "SELECT OFFICE_ID, PROJECT_ID, APPLICATION_ID, USER_ID FROM CWMS_20.AT_PROJECT_LOCK_REVOKER "
				+ "WHERE UPPER(PROJECT_ID) LIKE ? ESCAPE '\\' AND UPPER(APPLICATION_ID) LIKE ? ESCAPE '\\' "
				+ "AND OFFICE_ID LIKE ? ESCAPE '\\' ORDER BY OFFICE_ID, PROJECT_ID, USER_ID", StructureSql.like(projectIdMask),
				StructureSql.like(applicationIdMask), StructureSql.like(officeIdMask));
	}
}
