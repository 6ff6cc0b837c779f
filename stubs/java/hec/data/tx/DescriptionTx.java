// Stand-in for the maker's hec.data.tx.DescriptionTx: the description of a time series, an office
// and a six-part identifier "Location.Parameter.Type.Interval.Duration.Version".
package hec.data.tx;

import hec.data.LocationID;
import hec.data.Parameter;

import java.util.Locale;
import java.util.Objects;

public class DescriptionTx
{
	private final String _officeId;
	private final String _timeSeriesId;
	private int _utcIntervalOffsetInMinutes;
	private boolean _active = true;

	public DescriptionTx(String officeId, String timeSeriesId)
	{
		if (timeSeriesId == null || timeSeriesId.split("\\.", -1).length != 6)
		{
			throw new IllegalArgumentException("Not a six-part time series identifier: " + timeSeriesId);
		}
		_officeId = officeId;
		_timeSeriesId = timeSeriesId;
	}

	private String part(int index)
	{
		return _timeSeriesId.split("\\.", -1)[index];
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getTimeSeriesId()
	{
		return _timeSeriesId;
	}

	public LocationID getLocationID()
	{
		return new LocationID(part(0));
	}

	public Parameter getParameter()
	{
		return new Parameter(part(1));
	}

	public int getUtcIntervalOffsetInMinutes()
	{
		return _utcIntervalOffsetInMinutes;
	}

	public void setUtcIntervalOffsetInMinutes(int minutes)
	{
		_utcIntervalOffsetInMinutes = minutes;
	}

	public boolean getActive()
	{
		return _active;
	}

	public void setActive(boolean active)
	{
		_active = active;
	}

	/** Office and identifier, both without regard to case. */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof DescriptionTx))
		{
			return false;
		}
		DescriptionTx other = (DescriptionTx) o;
		return _timeSeriesId.equalsIgnoreCase(other._timeSeriesId)
				&& (_officeId == null ? other._officeId == null : _officeId.equalsIgnoreCase(other._officeId));
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_timeSeriesId.toUpperCase(Locale.ROOT),
				_officeId == null ? null : _officeId.toUpperCase(Locale.ROOT));
	}

	/** The full identifier. */
	@Override
	public String toString()
	{
		return _timeSeriesId;
	}
}
