// Stand-in for the maker's hec.data.TimeWindowMap: a set of time windows in the order they were added.
package hec.data;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class TimeWindowMap
{
	private final Set<TimeWindow> _windows = new LinkedHashSet<>();

	/** Adds the window; false when an equal window is already held. */
	public boolean addTimeWindow(Date start, boolean startInclusive, Date end, boolean endInclusive)
	{
		return _windows.add(new TimeWindow(start, startInclusive, end, endInclusive));
	}

	public Set<TimeWindow> getTimeWindowSet()
	{
		return Collections.unmodifiableSet(_windows);
	}
}
