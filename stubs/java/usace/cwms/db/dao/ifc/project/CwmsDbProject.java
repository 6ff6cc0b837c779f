// Stand-in for the maker's usace.cwms.db.dao.ifc.project.CwmsDbProject: the database's project,
// project lock and revoker-right procedures.
package usace.cwms.db.dao.ifc.project;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.TimeZone;

public interface CwmsDbProject
{
	/** Columns OFFICE_ID, PROJECT_ID. */
	ResultSet catProject(Connection c, String officeIdMask) throws SQLException;

	/** Null when the project does not exist. */
	ProjectType retrieveProject(Connection c, String projectId, String officeId) throws SQLException;

	void storeProject(Connection c, ProjectType project, boolean failIfExists) throws SQLException;

	void deleteProject(Connection c, String projectId, String deleteAction, String officeId) throws SQLException;

	void renameProject(Connection c, String oldProjectId, String newProjectId, String officeId) throws SQLException;

	/** The message time in milliseconds since 1970. */
	Number publishStatusUpdate(Connection c, String projectId, String applicationId, String sourceId, String tsId,
			Timestamp startTime, Timestamp endTime, String officeId) throws SQLException;

	/** The lock id, or null when another lock holds the project. */
	String requestLock(Connection c, String projectId, String applicationId, boolean revokeExisting, int revokeTimeout,
			String officeId) throws SQLException;

	void releaseLock(Connection c, String lockId) throws SQLException;

	void revokeLock(Connection c, String projectId, String applicationId, int revokeTimeout, String officeId)
			throws SQLException;

	void denyLockRevocation(Connection c, String lockId) throws SQLException;

	boolean isLocked(Connection c, String projectId, String applicationId, String officeId) throws SQLException;

	/** Columns OFFICE_ID, PROJECT_ID, APPLICATION_ID, ACQUIRE_TIME, SESSION_USER, OS_USER, SESSION_PROGRAM, SESSION_MACHINE. */
	ResultSet catLocks(Connection c, String projectIdMask, String applicationIdMask, TimeZone timeZone,
			String officeIdMask) throws SQLException;

	void updateLockRevokerRights(Connection c, String userId, String projectIds, boolean allow, String applicationId,
			String officeId) throws SQLException;

	/** Columns OFFICE_ID, PROJECT_ID, APPLICATION_ID, USER_ID. */
	ResultSet catLockRevokerRights(Connection c, String projectIdMask, String applicationIdMask, String officeIdMask)
			throws SQLException;
}
