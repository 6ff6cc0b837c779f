// Stand-in for the maker's hec.data.rating.ReverseRatingInput: a request to find the independent
// values of a one-parameter rating from its dependent values.
package hec.data.rating;

import hec.data.DataSetException;

import java.util.Date;
import java.util.List;

public class ReverseRatingInput extends RatingInput
{
	private final ParameterValues _dependentValues;

	public ReverseRatingInput(IRatingSpecification ratingSpecification, ParameterValues dependentValues,
			List<Date> dates, List<String> units, boolean roundOutput, Date ratingTime)
	{
		super(ratingSpecification, null, dates, units, roundOutput, ratingTime);
		_dependentValues = dependentValues;
	}

	@Override
	public void validate() throws DataSetException
	{
		requireSpecification();
		checkLength(_dependentValues);
	}

	public ParameterValues getDependentValues()
	{
		return _dependentValues;
	}

	public List<Date> getDependentDates()
	{
		return getIndependentDates();
	}
}
