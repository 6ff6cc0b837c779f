// Stand-in for the maker's hec.data.project.IProject: a project at its location.
package hec.data.project;

import hec.data.location.Location;

public interface IProject
{
	Location getProjectLocation();

	String getProjectOwner();

	String getAuthorizingLaw();

	String getRemarks();

	boolean isModified();

	void setModified(boolean modified);
}
