// Stand-in for the location part of a time series description (the maker's hec.data location id): the location name.
package hec.data;

public class LocationID
{
	private final String _location;

	public LocationID(String location)
	{
		_location = location;
	}

	public String getLocation()
	{
		return _location;
	}

	@Override
	public String toString()
	{
		return _location;
	}
}
