// Stand-in for the maker's hec.data.watersupply.IWaterUser: a water user (entity) of a project.
package hec.data.watersupply;

import hec.data.location.LocationTemplate;

public interface IWaterUser
{
	/** The project; its office is the water user's office. */
	LocationTemplate getProjectLocationRef();

	String getEntityName();

	String getWaterRight();
}
