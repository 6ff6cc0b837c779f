// Stand-in for the maker's hec.data.TimeWindow: a time window whose ends may be inclusive or not.
package hec.data;

import java.util.Date;
import java.util.Objects;

public class TimeWindow
{
	private final Date _start;
	private final boolean _startInclusive;
	private final Date _end;
	private final boolean _endInclusive;

	public TimeWindow(Date start, boolean startInclusive, Date end, boolean endInclusive)
	{
		_start = start;
		_startInclusive = startInclusive;
		_end = end;
		_endInclusive = endInclusive;
	}

	public Date getStartDate()
	{
		return _start;
	}

	public Date getEndDate()
	{
		return _end;
	}

	public boolean isStartInclusive()
	{
		return _startInclusive;
	}

	public boolean isEndInclusive()
	{
		return _endInclusive;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof TimeWindow))
		{
			return false;
		}
		TimeWindow other = (TimeWindow) o;
		return Objects.equals(_start, other._start) && Objects.equals(_end, other._end)
				&& _startInclusive == other._startInclusive && _endInclusive == other._endInclusive;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_start, _end, _startInclusive, _endInclusive);
	}
}
