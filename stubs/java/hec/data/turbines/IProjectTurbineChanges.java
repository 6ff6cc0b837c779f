// Stand-in for the maker's hec.data.turbines.IProjectTurbineChanges: a project's turbine changes.
package hec.data.turbines;

import hec.data.operations.IProjectOperationalChanges;

public interface IProjectTurbineChanges extends IProjectOperationalChanges<ITurbineChange>
{
}
