// Stand-in for the maker's hec.data.project.JDomProject, the IProject data object.
package hec.data.project;

import hec.data.location.Location;

public class JDomProject implements IProject
{
	private final Location _projectLocation;
	private String _projectOwner;
	private String _authorizingLaw;
	private String _remarks;
	private boolean _modified = true;

	public JDomProject(Location projectLocation)
	{
		_projectLocation = projectLocation;
	}

	@Override
	public Location getProjectLocation()
	{
		return _projectLocation;
	}

	@Override
	public String getProjectOwner()
	{
		return _projectOwner;
	}

	public void setProjectOwner(String projectOwner)
	{
		_projectOwner = projectOwner;
	}

	@Override
	public String getAuthorizingLaw()
	{
		return _authorizingLaw;
	}

	public void setAuthorizingLaw(String authorizingLaw)
	{
		_authorizingLaw = authorizingLaw;
	}

	@Override
	public String getRemarks()
	{
		return _remarks;
	}

	public void setRemarks(String remarks)
	{
		_remarks = remarks;
	}

	@Override
	public boolean isModified()
	{
		return _modified;
	}

	@Override
	public void setModified(boolean modified)
	{
		_modified = modified;
	}
}
