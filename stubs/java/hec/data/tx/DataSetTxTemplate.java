// Stand-in for the maker's hec.data.tx.DataSetTxTemplate: what to retrieve, a time series, the
// units wanted (undefined for the stored ones) and a time window in UTC milliseconds.
package hec.data.tx;

import hec.data.Units;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DataSetTxTemplate
{
	private final DescriptionTx _descriptionTx;
	private final Units _units;
	private long _startTime;
	private long _endTime;

	public DataSetTxTemplate(DescriptionTx descriptionTx, Units units, long startTime, long endTime)
	{
		_descriptionTx = descriptionTx;
		_units = units == null ? new Units() : units;
		_startTime = startTime;
		_endTime = endTime;
	}

	public DescriptionTx getDescriptionTx()
	{
		return _descriptionTx;
	}

	public Units getUnits()
	{
		return _units;
	}

	public String getOfficeId()
	{
		return _descriptionTx.getOfficeId();
	}

	public long getStartTime()
	{
		return _startTime;
	}

	public void setStartTime(long startTime)
	{
		_startTime = startTime;
	}

	public long getEndTime()
	{
		return _endTime;
	}

	public void setEndTime(long endTime)
	{
		_endTime = endTime;
	}

	/** Identifier, units and window, the times written in the named zone. */
	public String toString(String timeZoneId)
	{
		SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy HHmm z");
		format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		return _descriptionTx + " [" + getUnits() + "] " + format.format(new Date(_startTime)) + " - "
				+ format.format(new Date(_endTime));
	}

	@Override
	public String toString()
	{
		return toString("UTC");
	}
}
