// Stand-in for the maker's hec.db.cwms.CwmsProjectDao: projects, project locks and lock revoker
// rights, connection per call.
package hec.db.cwms;

import hec.data.ITimeSeriesDescription;
import hec.data.location.LocationTemplate;
import hec.data.project.IProject;
import hec.data.project.IProjectCatalog;
import hec.data.project.IProjectData;
import hec.data.project.ProjectLock;
import hec.data.project.ProjectLockRevoker;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface CwmsProjectDao extends StatelessDao
{
	List<IProject> retrieveProjectList(Connection connection, String officeId) throws DbIoException;

	void deleteProject(Connection connection, LocationTemplate projectLocRef, String deleteAction) throws DbIoException;

	void renameProject(Connection connection, String officeId, String projectIdOld, String projectIdNew)
			throws DbIoException;

	IProject retrieveProject(Connection connection, String officeId, String projectId) throws DbIoException;

	void storeProject(Connection connection, IProject project) throws DbIoException;

	IProjectCatalog retrieveProjectCatalog(Connection connection, String officeId) throws DbIoException;

	Date publishStatusUpdate(Connection connection, LocationTemplate projectLocRef, String applicationId,
			String sourceId, ITimeSeriesDescription timeSeriesIdentifier, Date startTime, Date endTime)
			throws DbIoException;

	String requestLock(Connection connection, LocationTemplate projectLocRef, String applicationId, int sRevokeTimeout,
			boolean revokeExisting) throws DbIoException;

	void releaseLock(Connection connection, String lockId) throws DbIoException;

	void revokeLock(Connection connection, LocationTemplate projectLocRef, String applicationId, int sRevokeTimeout)
			throws DbIoException;

	void denyLockRevocation(Connection connection, String lockId) throws DbIoException;

	boolean isLocked(Connection connection, LocationTemplate projectLocRef, String applicationId) throws DbIoException;

	List<ProjectLock> catLocks(Connection connection, LocationTemplate projectLocRef, String applicationId)
			throws DbIoException;

	void updateLockRevokerRights(Connection connection, String userId, List<LocationTemplate> projectList,
			boolean allow, String applicationId, String officeId) throws DbIoException;

	List<ProjectLockRevoker> catLockRevokerRights(Connection connection, LocationTemplate projectLocRef,
			String applicationId) throws DbIoException;

	Set<IProjectData> retrieveProjectDescriptorData(Connection connection) throws DbIoException;
}
