// Stand-in for the maker's hec.data.basin.JDomBasinImpl.
package hec.data.basin;

public class JDomBasinImpl implements IBasin
{
	private String _basinId;
	private String _officeId;
	private String _parentBasin;
	private Double _sortOrder;
	private String _primaryStream;
	private Double _basinArea;
	private Double _contributingArea;
	private String _areaUnit;

	@Override
	public String getBasinId()
	{
		return _basinId;
	}

	@Override
	public void setBasinId(String basinId)
	{
		_basinId = basinId;
	}

	@Override
	public String getOfficeId()
	{
		return _officeId;
	}

	@Override
	public void setOfficeId(String officeId)
	{
		_officeId = officeId;
	}

	@Override
	public String getParentBasin()
	{
		return _parentBasin;
	}

	@Override
	public void setParentBasin(String parentBasin)
	{
		_parentBasin = parentBasin;
	}

	@Override
	public Double getSortOrder()
	{
		return _sortOrder;
	}

	@Override
	public void setSortOrder(Double sortOrder)
	{
		_sortOrder = sortOrder;
	}

	@Override
	public String getPrimaryStream()
	{
		return _primaryStream;
	}

	@Override
	public void setPrimaryStream(String primaryStream)
	{
		_primaryStream = primaryStream;
	}

	@Override
	public Double getBasinArea()
	{
		return _basinArea;
	}

	@Override
	public void setBasinArea(Double basinArea)
	{
		_basinArea = basinArea;
	}

	@Override
	public Double getContributingArea()
	{
		return _contributingArea;
	}

	@Override
	public void setContributingArea(Double contributingArea)
	{
		_contributingArea = contributingArea;
	}

	@Override
	public String getAreaUnit()
	{
		return _areaUnit;
	}

	@Override
	public void setAreaUnit(String areaUnit)
	{
		_areaUnit = areaUnit;
	}
}
