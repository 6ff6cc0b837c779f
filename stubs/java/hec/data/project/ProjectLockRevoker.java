// Stand-in for the maker's hec.data.project.ProjectLockRevoker: a user's right to revoke the locks
// of a project for an application.
package hec.data.project;

import hec.data.location.LocationTemplate;

public class ProjectLockRevoker
{
	private LocationTemplate _projectLocRef;
	private String _applicationId;
	private String _userId;

	public LocationTemplate getProjectLocRef()
	{
		return _projectLocRef;
	}

	public void setProjectLocRef(LocationTemplate projectLocRef)
	{
		_projectLocRef = projectLocRef;
	}

	public String getApplicationId()
	{
		return _applicationId;
	}

	public void setApplicationId(String applicationId)
	{
		_applicationId = applicationId;
	}

	public String getUserId()
	{
		return _userId;
	}

	public void setUserId(String userId)
	{
		_userId = userId;
	}
}
