// Stand-in for the maker's hec.data.location.LocationGroupRef: a reference to a location group
// (such as an outlet's rating group) by office, category and group id.
package hec.data.location;

import java.util.Objects;

public class LocationGroupRef
{
	private final String _officeId;
	private final String _categoryId;
	private final String _id;

	public LocationGroupRef(String officeId, String categoryId, String id)
	{
		_officeId = officeId;
		_categoryId = categoryId;
		_id = id;
	}

	public String getId()
	{
		return _id;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof LocationGroupRef))
		{
			return false;
		}
		LocationGroupRef other = (LocationGroupRef) o;
		return Objects.equals(_officeId, other._officeId) && Objects.equals(_categoryId, other._categoryId)
				&& Objects.equals(_id, other._id);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_officeId, _categoryId, _id);
	}
}
