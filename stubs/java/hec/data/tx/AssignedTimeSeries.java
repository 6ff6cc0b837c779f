// Stand-in for the maker's hec.data.tx.AssignedTimeSeries: a time series assigned to a time series
// group, with its alias, attribute and reference time series.
package hec.data.tx;

public class AssignedTimeSeries
{
	private final String _officeId;
	private final String _timeSeriesId;
	private final String _aliasId;
	private final Number _attribute;
	private final String _refTimeSeriesId;

	public AssignedTimeSeries(String officeId, String timeSeriesId, String aliasId, Number attribute,
			String refTimeSeriesId)
	{
		_officeId = officeId;
		_timeSeriesId = timeSeriesId;
		_aliasId = aliasId;
		_attribute = attribute;
		_refTimeSeriesId = refTimeSeriesId;
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getTimeSeriesId()
	{
		return _timeSeriesId;
	}

	public String getAliasId()
	{
		return _aliasId;
	}

	public Number getAttribute()
	{
		return _attribute;
	}

	public String getRefTimeSeriesId()
	{
		return _refTimeSeriesId;
	}
}
