// Stand-in for the maker's usace.cwms.db.dao.util.TimeWindow: a start and end time sent to the database.
package usace.cwms.db.dao.util;

import java.util.Date;

public class TimeWindow
{
	private final Date _start;
	private final Date _end;

	public TimeWindow(Date start, Date end)
	{
		_start = start;
		_end = end;
	}

	public Date getStartDate()
	{
		return _start;
	}

	public Date getEndDate()
	{
		return _end;
	}
}
