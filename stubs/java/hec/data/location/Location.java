// Stand-in for the maker's hec.data.location.Location: a location with its office, id and public
// name.
package hec.data.location;

public class Location
{
	private final String _officeId;
	private final String _locationId;
	private String _publicName;

	public Location(String officeId, String locationId)
	{
		_officeId = officeId;
		_locationId = locationId;
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getLocationId()
	{
		return _locationId;
	}

	public String getPublicName()
	{
		return _publicName;
	}

	public void setPublicName(String publicName)
	{
		_publicName = publicName;
	}
}
