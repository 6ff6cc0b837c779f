// Stand-in for the maker's hec.data.embankment.JDomEmbankmentImpl.
package hec.data.embankment;

import hec.data.location.Location;
import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

public class JDomEmbankmentImpl implements IEmbankment
{
	private final LocationTemplate _projectLocationRef;
	private final Location _location;
	private ILookupType _structureType;
	private ILookupType _upstreamProtectionType;
	private double _heightMax = Double.NaN;
	private String _lengthUnits;
	private boolean _modified = true;

	public JDomEmbankmentImpl(LocationTemplate projectLocationRef, Location location)
	{
		_projectLocationRef = projectLocationRef;
		_location = location;
	}

	@Override
	public LocationTemplate getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	@Override
	public Location getLocation()
	{
		return _location;
	}

	@Override
	public ILookupType getStructureType()
	{
		return _structureType;
	}

	public void setStructureType(ILookupType structureType)
	{
		_structureType = structureType;
	}

	@Override
	public ILookupType getUpstreamProtectionType()
	{
		return _upstreamProtectionType;
	}

	public void setUpstreamProtectionType(ILookupType upstreamProtectionType)
	{
		_upstreamProtectionType = upstreamProtectionType;
	}

	@Override
	public double getHeightMax()
	{
		return _heightMax;
	}

	public void setHeightMax(double heightMax)
	{
		_heightMax = heightMax;
	}

	@Override
	public String getLengthUnits()
	{
		return _lengthUnits;
	}

	public void setLengthUnits(String lengthUnits)
	{
		_lengthUnits = lengthUnits;
	}

	@Override
	public boolean isModified()
	{
		return _modified;
	}

	@Override
	public void setModified(boolean modified)
	{
		_modified = modified;
	}
}
