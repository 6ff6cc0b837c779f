// Stand-in for the maker's hec.data.rating.IRatingExtents: the smallest and largest value of each
// parameter of a rating.
package hec.data.rating;

import hec.data.Parameter;

public interface IRatingExtents
{
	void setParameterExtents(Parameter parameter, double min, double max);

	/** {min, max} of the parameter, or null when the extents do not hold it. */
	double[] getParameterExtents(Parameter parameter);
}
