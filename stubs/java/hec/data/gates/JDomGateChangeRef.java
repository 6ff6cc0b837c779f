// Stand-in for the maker's hec.data.gates.JDomGateChangeRef.
package hec.data.gates;

import hec.data.location.LocationTemplate;
import hec.data.operations.OperationalChangeRef;

import java.util.Date;

public class JDomGateChangeRef extends OperationalChangeRef implements IGateChangeRef
{
	public JDomGateChangeRef(LocationTemplate projectLocationRef, Date changeDate)
	{
		super(projectLocationRef, changeDate);
	}
}
