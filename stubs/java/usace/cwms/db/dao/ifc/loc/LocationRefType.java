// Stand-in for the maker's usace.cwms.db.dao.ifc.loc.LocationRefType: a location reference as the
// database takes it (office, base and sub location id).
package usace.cwms.db.dao.ifc.loc;

public class LocationRefType
{
	private final String _officeId;
	private final String _baseLocationId;
	private final String _subLocationId;

	public LocationRefType(String officeId, String baseLocationId, String subLocationId)
	{
		_officeId = officeId;
		_baseLocationId = baseLocationId;
		_subLocationId = subLocationId;
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getBaseLocationId()
	{
		return _baseLocationId;
	}

	public String getSubLocationId()
	{
		return _subLocationId;
	}

	/** "base" or "base-sub". */
	public String getLocationId()
	{
		return _subLocationId == null || _subLocationId.isEmpty() ? _baseLocationId : _baseLocationId + "-" + _subLocationId;
	}
}
