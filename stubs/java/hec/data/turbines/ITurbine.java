// Stand-in for the maker's hec.data.turbines.ITurbine: a turbine of a project.
package hec.data.turbines;

import hec.data.characteristic.ICharacteristicTypeRef;
import hec.data.location.Location;
import hec.data.location.LocationTemplate;

public interface ITurbine
{
	LocationTemplate getParentLocationRef();

	Location getLocation();

	ICharacteristicTypeRef getCharacteristicRef();

	boolean isModified();

	void setModified(boolean modified);
}
