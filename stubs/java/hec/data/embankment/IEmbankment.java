// Stand-in for the maker's hec.data.embankment.IEmbankment: an embankment of a project.
package hec.data.embankment;

import hec.data.location.Location;
import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

public interface IEmbankment
{
	LocationTemplate getProjectLocationRef();

	Location getLocation();

	ILookupType getStructureType();

	ILookupType getUpstreamProtectionType();

	double getHeightMax();

	String getLengthUnits();

	boolean isModified();

	void setModified(boolean modified);
}
