// Stand-in for the maker's hec.data.gates.IGateSetting: the opening of one outlet in a gate change.
package hec.data.gates;

import hec.data.Parameter;
import hec.data.location.LocationTemplate;

public interface IGateSetting
{
	LocationTemplate getLocationRef();

	Parameter getOpeningParameter();

	Double getOpening();

	Double getInvertElevation();

	String getOpeningUnits();
}
