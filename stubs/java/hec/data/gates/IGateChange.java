// Stand-in for the maker's hec.data.gates.IGateChange: a change of a project's gate settings.
package hec.data.gates;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

import java.util.NavigableMap;

public interface IGateChange
{
	IGateChangeRef getOperationalChangeRef();

	NavigableMap<LocationTemplate, IGateSetting> getOperationalSettings();

	double getPoolElevation();

	double getTailwaterElevation();

	Double getReferenceElevation();

	ILookupType getDischargeComputation();

	ILookupType getReason();

	String getChangeNotes();

	boolean isProtected();

	boolean isUndefined();

	Double getOldTotalDischargeOverride();

	Double getNewTotalDischargeOverride();

	String getElevationUnits();

	String getDischargeUnits();
}
