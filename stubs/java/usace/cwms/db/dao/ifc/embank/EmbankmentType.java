// Stand-in for the maker's usace.cwms.db.dao.ifc.embank.EmbankmentType: an embankment of a project
// as the database takes it.
package usace.cwms.db.dao.ifc.embank;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;

public class EmbankmentType
{
	private final LocationRefType _projectLocationRef;
	private final LocationType _embankmentLocation;
	private final LookupType _structureType;
	private final LookupType _upstreamProtectionType;
	private final Double _heightMax;
	private final String _lengthUnits;

	public EmbankmentType(LocationRefType projectLocationRef, LocationType embankmentLocation, LookupType structureType,
			LookupType upstreamProtectionType, Double heightMax, String lengthUnits)
	{
		_projectLocationRef = projectLocationRef;
		_embankmentLocation = embankmentLocation;
		_structureType = structureType;
		_upstreamProtectionType = upstreamProtectionType;
		_heightMax = heightMax;
		_lengthUnits = lengthUnits;
	}

	public LocationRefType getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	public LocationType getEmbankmentLocation()
	{
		return _embankmentLocation;
	}

	public LookupType getStructureType()
	{
		return _structureType;
	}

	public LookupType getUpstreamProtectionType()
	{
		return _upstreamProtectionType;
	}

	public Double getHeightMax()
	{
		return _heightMax;
	}

	public String getLengthUnits()
	{
		return _lengthUnits;
	}
}
