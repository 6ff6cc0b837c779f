// Stand-in for the maker's hec.data.gates.JDomGateSetting.
package hec.data.gates;

import hec.data.Parameter;
import hec.data.location.LocationTemplate;

public class JDomGateSetting implements IGateSetting
{
	private final LocationTemplate _locationRef;
	private final Parameter _openingParameter;
	private Double _opening;
	private Double _invertElevation;
	private String _openingUnits;

	public JDomGateSetting(IGateChangeRef changeRef, LocationTemplate outletLocationRef, Parameter openingParameter)
	{
		_locationRef = outletLocationRef;
		_openingParameter = openingParameter;
	}

	@Override
	public LocationTemplate getLocationRef()
	{
		return _locationRef;
	}

	@Override
	public Parameter getOpeningParameter()
	{
		return _openingParameter;
	}

	@Override
	public Double getOpening()
	{
		return _opening;
	}

	public void setOpening(double opening)
	{
		_opening = opening;
	}

	@Override
	public Double getInvertElevation()
	{
		return _invertElevation;
	}

	public void setInvertElevation(double invertElevation)
	{
		_invertElevation = invertElevation;
	}

	@Override
	public String getOpeningUnits()
	{
		return _openingUnits;
	}

	public void setOpeningUnits(String openingUnits)
	{
		_openingUnits = openingUnits;
	}
}
