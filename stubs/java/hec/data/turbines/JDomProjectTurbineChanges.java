// Stand-in for the maker's hec.data.turbines.JDomProjectTurbineChanges.
package hec.data.turbines;

import hec.data.location.LocationTemplate;
import hec.data.operations.ProjectOperationalChanges;

public class JDomProjectTurbineChanges extends ProjectOperationalChanges<ITurbineChange> implements IProjectTurbineChanges
{
	public JDomProjectTurbineChanges(LocationTemplate projectLocationRef)
	{
		super(projectLocationRef);
	}
}
