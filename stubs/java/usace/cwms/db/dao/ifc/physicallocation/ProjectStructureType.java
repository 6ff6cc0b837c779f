// Stand-in for the maker's usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType: a structure
// of a project (outlet or turbine) as the database takes it.
package usace.cwms.db.dao.ifc.physicallocation;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;

public class ProjectStructureType
{
	private final LocationRefType _projectLocationRef;
	private final LocationType _structureLocation;
	private final String _officeId;
	private final String _characteristicId;

	public ProjectStructureType(LocationRefType projectLocationRef, LocationType structureLocation, String officeId,
			String characteristicId)
	{
		_projectLocationRef = projectLocationRef;
		_structureLocation = structureLocation;
		_officeId = officeId;
		_characteristicId = characteristicId;
	}

	public LocationRefType getProjectLocationRefType()
	{
		return _projectLocationRef;
	}

	public LocationType getStructureLocationType()
	{
		return _structureLocation;
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getCharacteristicId()
	{
		return _characteristicId;
	}
}
