// Stand-in for the maker's usace.cwms.db.dao.ifc.loc.LocationType: a location's reference and
// attributes as the database takes them.
package usace.cwms.db.dao.ifc.loc;

public class LocationType
{
	private final LocationRefType _locationRef;
	private final String _publicName;

	public LocationType(LocationRefType locationRef, String publicName)
	{
		_locationRef = locationRef;
		_publicName = publicName;
	}

	public LocationRefType getLocationRef()
	{
		return _locationRef;
	}

	public String getPublicName()
	{
		return _publicName;
	}
}
