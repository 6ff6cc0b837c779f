// Stand-in for the maker's base of the structures of a project (outlets, turbines): the parent
// project, the structure's location, its characteristic and its rating group.
package hec.data.location;

import hec.data.JDomDataObjectException;
import hec.data.characteristic.ICharacteristicTypeRef;

public class JDomProjectStructure
{
	private final LocationTemplate _parentLocationRef;
	private final Location _location;
	private final ICharacteristicTypeRef _characteristicRef;
	private LocationGroupRef _ratingGroupRef;
	private boolean _modified = true;

	public JDomProjectStructure(LocationTemplate parentLocationRef, Location location,
			ICharacteristicTypeRef characteristicRef, LocationGroupRef ratingGroupRef)
	{
		_parentLocationRef = parentLocationRef;
		_location = location;
		_characteristicRef = characteristicRef;
		_ratingGroupRef = ratingGroupRef;
	}

	/** Gives back the project, refusing a structure without its project or its location. */
	protected static LocationTemplate requireProject(LocationTemplate parentLocationRef, Location location)
			throws JDomDataObjectException
	{
		if (parentLocationRef == null || location == null)
		{
			throw new JDomDataObjectException("A project structure needs its project and its location");
		}
		return parentLocationRef;
	}

	public LocationTemplate getParentLocationRef()
	{
		return _parentLocationRef;
	}

	public Location getLocation()
	{
		return _location;
	}

	public ICharacteristicTypeRef getCharacteristicRef()
	{
		return _characteristicRef;
	}

	public LocationGroupRef getRatingGroupRef()
	{
		return _ratingGroupRef;
	}

	public void setRatingGroupRef(LocationGroupRef ratingGroupRef)
	{
		_ratingGroupRef = ratingGroupRef;
	}

	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	/** The structure's location id. */
	@Override
	public String toString()
	{
		return _location.getLocationId();
	}
}
