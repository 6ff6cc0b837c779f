// Stand-in for the maker's hec.data.turbines.ITurbineChange: a change of a project's turbine
// settings.
package hec.data.turbines;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

import java.util.Date;
import java.util.NavigableMap;

public interface ITurbineChange
{
	LocationTemplate getProjectLocationRef();

	Date getChangeDate();

	ILookupType getReason();

	ILookupType getDischargeComputation();

	double getPoolElevation();

	double getTailwaterElevation();

	String getChangeNotes();

	Double getNewTotalDischargeOverride();

	Double getOldTotalDischargeOverride();

	boolean isProtected();

	boolean isUndefined();

	NavigableMap<LocationTemplate, ITurbineSetting> getOperationalSettings();

	String getDischargeUnits();

	String getElevationUnits();
}
