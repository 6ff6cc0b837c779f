// Stand-in for the maker's hec.data.gates.JDomGateChange.
package hec.data.gates;

import hec.data.lookup.ILookupType;
import hec.data.operations.JDomOperationalChange;

public class JDomGateChange extends JDomOperationalChange<IGateChangeRef, IGateSetting> implements IGateChange
{
	private Double _referenceElevation;

	public JDomGateChange(IGateChangeRef changeRef, double poolElevation, ILookupType dischargeComputation,
			ILookupType releaseReason, boolean isProtected)
	{
		super(changeRef, dischargeComputation, releaseReason, isProtected);
		setPoolElevation(poolElevation);
	}

	@Override
	public Double getReferenceElevation()
	{
		return _referenceElevation;
	}

	public void setReferenceElevation(double referenceElevation)
	{
		_referenceElevation = referenceElevation;
	}
}
