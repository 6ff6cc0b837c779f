// Stand-in for the maker's hec.data.rating.RatingExtents: extents per parameter id, for a
// specification at a rating time.
package hec.data.rating;

import hec.data.Parameter;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class RatingExtents implements IRatingExtents
{
	private final IRatingSpecification _ratingSpecification;
	private final Date _ratingTime;
	private final Map<String, double[]> _extents = new LinkedHashMap<>();

	public RatingExtents(IRatingSpecification ratingSpecification, Date ratingTime)
	{
		_ratingSpecification = ratingSpecification;
		_ratingTime = ratingTime;
	}

	@Override
	public void setParameterExtents(Parameter parameter, double min, double max)
	{
		_extents.put(parameter.toString(), new double[]{min, max});
	}

	@Override
	public double[] getParameterExtents(Parameter parameter)
	{
		double[] extents = _extents.get(parameter.toString());
		return extents == null ? null : extents.clone();
	}

	@Override
	public String toString()
	{
		return _ratingSpecification + " at " + _ratingTime + ": " + _extents.keySet();
	}
}
