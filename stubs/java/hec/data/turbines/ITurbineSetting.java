// Stand-in for the maker's hec.data.turbines.ITurbineSetting: one turbine's discharge and power in
// a turbine change. Unset numbers are NaN.
package hec.data.turbines;

import hec.data.location.LocationTemplate;

public interface ITurbineSetting
{
	LocationTemplate getLocationRef();

	double getOldDischarge();

	double getNewDischarge();

	double getRealPower();

	double getScheduledLoad();

	String getDischargeUnits();

	String getGenerationUnits();
}
