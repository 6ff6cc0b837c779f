// Stand-in for the maker's usace.cwms.db.dao.ifc.outlet.OutletType: an outlet as the database gives
// it back.
package usace.cwms.db.dao.ifc.outlet;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;

public class OutletType
{
	private final LocationRefType _projectLocationRef;
	private final LocationType _outletLocation;
	private final String _officeId;
	private final String _characteristicTypeId;

	public OutletType(LocationRefType projectLocationRef, LocationType outletLocation, String officeId,
			String characteristicTypeId)
	{
		_projectLocationRef = projectLocationRef;
		_outletLocation = outletLocation;
		_officeId = officeId;
		_characteristicTypeId = characteristicTypeId;
	}

	public LocationRefType getProjectLocationRefType()
	{
		return _projectLocationRef;
	}

	public LocationType getOutletLocationType()
	{
		return _outletLocation;
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getCharacteristicTypeId()
	{
		return _characteristicTypeId;
	}
}
