// Stand-in for the maker's usace.cwms.db.dao.ifc.project.ProjectType: a project as the database
// takes it, keyed by its location.
package usace.cwms.db.dao.ifc.project;

import usace.cwms.db.dao.ifc.loc.LocationType;

public class ProjectType
{
	private final LocationType _projectLocation;
	private final String _projectOwner;
	private final String _authorizingLaw;
	private final String _remarks;

	public ProjectType(LocationType projectLocation, String projectOwner, String authorizingLaw, String remarks)
	{
		_projectLocation = projectLocation;
		_projectOwner = projectOwner;
		_authorizingLaw = authorizingLaw;
		_remarks = remarks;
	}

	public LocationType getProjectLocation()
	{
		return _projectLocation;
	}

	public String getProjectOwner()
	{
		return _projectOwner;
	}

	public String getAuthorizingLaw()
	{
		return _authorizingLaw;
	}

	public String getRemarks()
	{
		return _remarks;
	}
}
