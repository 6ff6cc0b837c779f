// Stand-in for the maker's hec.data.project.IProjectData: how many locks, turbines and outlets a
// project has.
package hec.data.project;

public interface IProjectData
{
	String getProjectId();

	String getOfficeId();

	int getNumLocks();

	int getNumTurbines();

	int getNumOutlets();
}
