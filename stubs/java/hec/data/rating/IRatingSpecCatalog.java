// Stand-in for the maker's hec.data.rating.IRatingSpecCatalog: a catalog of rating specifications.
package hec.data.rating;

import java.util.NavigableSet;

public interface IRatingSpecCatalog
{
	int size();

	NavigableSet<IRatingSpecification> getRatingSpecifications();
}
