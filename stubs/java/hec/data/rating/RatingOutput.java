// Stand-in for the maker's hec.data.rating.RatingOutput: the values a rating gave, with its request.
package hec.data.rating;

public class RatingOutput
{
	private RatingInput _ratingInput;
	private ParameterValues _values;

	public void setInput(RatingInput ratingInput)
	{
		_ratingInput = ratingInput;
	}

	public RatingInput getRatingInput()
	{
		return _ratingInput;
	}

	public void setValues(ParameterValues values)
	{
		_values = values;
	}

	public ParameterValues getValues()
	{
		return _values;
	}
}
