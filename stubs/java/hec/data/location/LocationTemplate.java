// Stand-in for the maker's hec.data.location.LocationTemplate: a reference to a location by office
// and location id ("base" or "base-sub"). Ids compare without regard to case, as the database does.
package hec.data.location;

import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

public class LocationTemplate
{
	/** Orders references by office, then location id, ignoring case. */
	public static final Comparator<LocationTemplate> LocationComparator =
			Comparator.comparing((LocationTemplate t) -> key(t._officeId)).thenComparing(t -> key(t._locationId));

	private final String _officeId;
	private final String _locationId;
	private boolean _modified = true;

	public LocationTemplate(String officeId, String locationId)
	{
		_officeId = officeId;
		_locationId = locationId;
	}

	public LocationTemplate(String officeId, String baseLocationId, String subLocationId)
	{
		this(officeId, subLocationId == null || subLocationId.isEmpty() ? baseLocationId : baseLocationId + "-" + subLocationId);
	}

	private static String key(String id)
	{
		return id == null ? "" : id.toUpperCase(Locale.ROOT);
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getLocationId()
	{
		return _locationId;
	}

	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof LocationTemplate && LocationComparator.compare(this, (LocationTemplate) o) == 0;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(key(_officeId), key(_locationId));
	}

	@Override
	public String toString()
	{
		return _locationId;
	}
}
