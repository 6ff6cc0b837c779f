package wcds.dbi.oracle.util;

import hec.data.project.IProject;
import hec.data.project.JDomProject;

import usace.cwms.db.dao.ifc.project.ProjectType;

/**
 * non-instantiable class with static methods to translate between
 * the CWMS data DAO project bean and the database interface project.
 * A null argument gives a null result.
 */
public final class ProjectTypeUtil {
	private ProjectTypeUtil() { throw new AssertionError("private ctor");}

	public static IProject toIProject(ProjectType projectType) {
		if (projectType == null) {
			return null;
		}
		JDomProject retval = new JDomProject(LocationTypeUtil.toLocation(projectType.getProjectLocation()));
		retval.setProjectOwner(projectType.getProjectOwner());
		retval.setAuthorizingLaw(projectType.getAuthorizingLaw());
		retval.setRemarks(projectType.getRemarks());
		return retval;
	}

	public static ProjectType toProjectType(IProject project) {
		if (project == null) {
			return null;
		}
		return new ProjectType(LocationTypeUtil.toLocationType(project.getProjectLocation()), project.getProjectOwner(),
				project.getAuthorizingLaw(), project.getRemarks());
	}
}
