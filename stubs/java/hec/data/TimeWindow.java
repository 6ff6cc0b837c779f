// Stand-in for the maker's hec.data.TimeWindow: a time range with inclusive or exclusive ends.
package hec.data;

import java.util.Date;

public class TimeWindow
{
	private final Date _startDate;
	private final boolean _startInclusive;
	private final Date _endDate;
	private final boolean _endInclusive;

	public TimeWindow(Date startDate, boolean startInclusive, Date endDate, boolean endInclusive)
	{
		_startDate = startDate;
		_startInclusive = startInclusive;
		_endDate = endDate;
		_endInclusive = endInclusive;
	}

	public Date getStartDate()
	{
		return _startDate;
	}

	public boolean isStartInclusive()
	{
		return _startInclusive;
	}

	public Date getEndDate()
	{
		return _endDate;
	}

	public boolean isEndInclusive()
	{
		return _endInclusive;
	}
}
