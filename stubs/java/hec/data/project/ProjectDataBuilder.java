// Stand-in for the maker's hec.data.project.ProjectDataBuilder: builds an IProjectData value.
package hec.data.project;

public class ProjectDataBuilder
{
	private final String _projectId;
	private final String _officeId;
	private int _numLocks;
	private int _numTurbines;
	private int _numOutlets;

	public ProjectDataBuilder(String projectId, String officeId)
	{
		_projectId = projectId;
		_officeId = officeId;
	}

	public ProjectDataBuilder setNumLocks(int numLocks)
	{
		_numLocks = numLocks;
		return this;
	}

	public ProjectDataBuilder setNumTurbines(int numTurbines)
	{
		_numTurbines = numTurbines;
		return this;
	}

	public ProjectDataBuilder setNumOutlets(int numOutlets)
	{
		_numOutlets = numOutlets;
		return this;
	}

	public IProjectData buildProjectData()
	{
		return new ProjectData(_projectId, _officeId, _numLocks, _numTurbines, _numOutlets);
	}

	private record ProjectData(String getProjectId, String getOfficeId, int getNumLocks, int getNumTurbines,
			int getNumOutlets) implements IProjectData
	{
	}
}
