// Stand-in for the maker's hec.data.lock.ILock: a navigation lock of a project.
package hec.data.lock;

import hec.data.location.Location;
import hec.data.location.LocationTemplate;

public interface ILock
{
	LocationTemplate getProjectLocationRef();

	Location getLocation();

	double getLockWidth();

	double getLockLength();

	double getNormalLockLift();

	String getLengthUnits();

	boolean isModified();

	void setModified(boolean modified);
}
