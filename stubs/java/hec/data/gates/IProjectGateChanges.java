// Stand-in for the maker's hec.data.gates.IProjectGateChanges: a project's gate changes.
package hec.data.gates;

import hec.data.operations.IProjectOperationalChanges;

public interface IProjectGateChanges extends IProjectOperationalChanges<IGateChange>
{
}
