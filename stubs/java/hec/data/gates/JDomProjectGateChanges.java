// Stand-in for the maker's hec.data.gates.JDomProjectGateChanges.
package hec.data.gates;

import hec.data.location.LocationTemplate;
import hec.data.operations.ProjectOperationalChanges;

public class JDomProjectGateChanges extends ProjectOperationalChanges<IGateChange> implements IProjectGateChanges
{
	public JDomProjectGateChanges(LocationTemplate projectLocationRef)
	{
		super(projectLocationRef);
	}
}
