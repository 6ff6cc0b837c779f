// Stand-in for the maker's usace.cwms.db.dao.ifc.outlet.GateSettingType: one outlet's opening in a
// gate change.
package usace.cwms.db.dao.ifc.outlet;

import usace.cwms.db.dao.ifc.loc.LocationRefType;

public class GateSettingType
{
	private final String _openingParameter;
	private final Double _invertElev;
	private final Double _opening;
	private final LocationRefType _outletLocationRef;
	private final String _openingUnits;

	public GateSettingType(String openingParameter, Double invertElev, Double opening, LocationRefType outletLocationRef,
			String openingUnits)
	{
		_openingParameter = openingParameter;
		_invertElev = invertElev;
		_opening = opening;
		_outletLocationRef = outletLocationRef;
		_openingUnits = openingUnits;
	}

	public String getOpeningParameter()
	{
		return _openingParameter;
	}

	public Double getInvertElev()
	{
		return _invertElev;
	}

	public Double getOpening()
	{
		return _opening;
	}

	public LocationRefType getOutletLocationRef()
	{
		return _outletLocationRef;
	}

	public String getOpeningUnits()
	{
		return _openingUnits;
	}
}
