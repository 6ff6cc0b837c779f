// Stand-in for the maker's hec.data.rating.RatingInput: a request to rate the values of the
// independent parameters of a specification, at value times, in units (ind1..indN, dep).
package hec.data.rating;

import hec.data.DataSetException;

import java.util.Date;
import java.util.List;

public class RatingInput
{
	private final IRatingSpecification _ratingSpecification;
	private final List<ParameterValues> _independentValues;
	private final List<Date> _dates;
	private final List<String> _units;
	private final boolean _roundOutput;
	private final Date _ratingTime;

	/**
	 * @param dates one per value, or null to use the latest rating
	 * @param ratingTime ratings created after it are left out; null leaves none out
	 */
	public RatingInput(IRatingSpecification ratingSpecification, List<ParameterValues> independentValues,
			List<Date> dates, List<String> units, boolean roundOutput, Date ratingTime)
	{
		_ratingSpecification = ratingSpecification;
		_independentValues = independentValues;
		_dates = dates;
		_units = units;
		_roundOutput = roundOutput;
		_ratingTime = ratingTime;
	}

	/** Each independent parameter of the template has values, all of one length, with one date each. */
	public void validate() throws DataSetException
	{
		requireSpecification();
		int parameters = _ratingSpecification.getTemplate().getIndependentParameterList().size();
		if (_independentValues == null || _independentValues.size() != parameters)
		{
			throw new DataSetException("The rating " + _ratingSpecification + " needs values of " + parameters
					+ " independent parameters");
		}
		for (ParameterValues values : _independentValues)
		{
			checkLength(values);
		}
	}

	void requireSpecification() throws DataSetException
	{
		if (_ratingSpecification == null)
		{
			throw new DataSetException("No rating specification");
		}
	}

	/** The values are there, as many as the first parameter's and as the dates. */
	void checkLength(ParameterValues values) throws DataSetException
	{
		int count = values == null || values.getDoubleArray() == null ? -1 : values.getDoubleArray().length;
		int expected = _dates != null ? _dates.size() : _independentValues == null ? count
				: _independentValues.get(0).getDoubleArray().length;
		if (count < 0 || count != expected)
		{
			throw new DataSetException("Values and dates differ in number for the rating " + _ratingSpecification);
		}
	}

	public IRatingSpecification getRatingSpecification()
	{
		return _ratingSpecification;
	}

	public List<ParameterValues> getIndependentValues()
	{
		return _independentValues;
	}

	public List<Date> getIndependentDates()
	{
		return _dates;
	}

	public List<String> getUnitList()
	{
		return _units;
	}

	public boolean getRoundOutput()
	{
		return _roundOutput;
	}

	public Date getRatingTime()
	{
		return _ratingTime;
	}
}
