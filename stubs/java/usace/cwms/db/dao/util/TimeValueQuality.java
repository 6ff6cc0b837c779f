// Stand-in for the maker's usace.cwms.db.dao.util.TimeValueQuality: one row of a time series.
package usace.cwms.db.dao.util;

public class TimeValueQuality
{
	private final long _time;
	private final Double _value;
	private final Integer _quality;

	public TimeValueQuality(long time, Double value, Integer quality)
	{
		_time = time;
		_value = value;
		_quality = quality;
	}

	/** UTC milliseconds. */
	public long getTime()
	{
		return _time;
	}

	public Double getValue()
	{
		return _value;
	}

	public Integer getQuality()
	{
		return _quality;
	}
}
