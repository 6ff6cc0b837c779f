// Stand-in for the maker's hec.data.rating.IRatingSpecification: a rating specification, whose
// toString() is its id "location.template id.version", for example "KEYS.Elev;Flow.Standard.Production".
package hec.data.rating;

import hec.data.location.LocationTemplate;

public interface IRatingSpecification extends Comparable<IRatingSpecification>
{
	LocationTemplate getLocationRef();

	IRatingTemplate getTemplate();
}
