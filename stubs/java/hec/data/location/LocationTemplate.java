// Stand-in for the maker's hec.data.location.LocationTemplate: a reference to a location of an office.
package hec.data.location;

public class LocationTemplate
{
	private final String _officeId;
	private final String _locationId;

	public LocationTemplate(String officeId, String locationId)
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
}
