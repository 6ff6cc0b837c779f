// Stand-in for the maker's hec.data.rating.JDomRatingSpecificationCatalog: the specifications of a
// catalog, sorted by id.
package hec.data.rating;

import java.util.Collections;
import java.util.NavigableSet;
import java.util.TreeSet;

public class JDomRatingSpecificationCatalog implements IRatingSpecCatalog
{
	private final NavigableSet<IRatingSpecification> _specifications = new TreeSet<>();

	public void add(JDomRatingSpecification specification)
	{
		_specifications.add(specification);
	}

	@Override
	public int size()
	{
		return _specifications.size();
	}

	@Override
	public NavigableSet<IRatingSpecification> getRatingSpecifications()
	{
		return Collections.unmodifiableNavigableSet(_specifications);
	}
}
