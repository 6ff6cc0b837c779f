// Stand-in for the maker's hec.data.project.AtProjectDescriptor: one catalog entry of a project.
package hec.data.project;

import hec.data.location.LocationTemplate;

public class AtProjectDescriptor
{
	private final LocationTemplate _projectLocationRef;

	public AtProjectDescriptor(LocationTemplate projectLocationRef)
	{
		_projectLocationRef = projectLocationRef;
	}

	public LocationTemplate getProjectLocationRef()
	{
		return _projectLocationRef;
	}
}
