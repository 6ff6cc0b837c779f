// Stand-in for the maker's hec.data.TimeWindow: a start and end time, either of which may be open (null).
package hec.data;

import java.util.Date;

public class TimeWindow
{
	private final Date _startDate;
	private final Date _endDate;

	public TimeWindow(Date startDate, boolean startInclusive, Date endDate, boolean endInclusive)
	{
		_startDate = startDate;
		_endDate = endDate;
	}

	public Date getStartDate()
	{
		return _startDate;
	}

	public Date getEndDate()
	{
		return _endDate;
	}
}
