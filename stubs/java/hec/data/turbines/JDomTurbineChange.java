// Stand-in for the maker's hec.data.turbines.JDomTurbineChange.
package hec.data.turbines;

import hec.data.lookup.ILookupType;
import hec.data.operations.JDomOperationalChange;

public class JDomTurbineChange extends JDomOperationalChange<ITurbineChangeRef, ITurbineSetting> implements ITurbineChange
{
	public JDomTurbineChange(ITurbineChangeRef changeRef, ILookupType dischargeComputation, ILookupType settingReason,
			boolean isProtected)
	{
		super(changeRef, dischargeComputation, settingReason, isProtected);
	}
}
