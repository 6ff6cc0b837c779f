// Stand-in for the maker's hec.data.turbines.JDomTurbineChangeRef.
package hec.data.turbines;

import hec.data.location.LocationTemplate;
import hec.data.operations.OperationalChangeRef;

import java.util.Date;

public class JDomTurbineChangeRef extends OperationalChangeRef implements ITurbineChangeRef
{
	public JDomTurbineChangeRef(LocationTemplate projectLocationRef, Date changeDate)
	{
		super(projectLocationRef, changeDate);
	}
}
