// Stand-in for the maker's hec.data.TimeWindowMap: the time windows of a data set, in the order
// they were added.
package hec.data;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class TimeWindowMap
{
	private final Set<TimeWindow> _timeWindows = new LinkedHashSet<>();

	public TimeWindow addTimeWindow(Date start, boolean startInclusive, Date end, boolean endInclusive)
	{
		TimeWindow timeWindow = new TimeWindow(start, startInclusive, end, endInclusive);
		_timeWindows.add(timeWindow);
		return timeWindow;
	}

	public Set<TimeWindow> getTimeWindowSet()
	{
		return _timeWindows;
	}
}
