// Stand-in for the office reference that the maker's rating templates hand out from getOfficeId().
package hec.data.rating;

public final class RatingOffice
{
	private final String _officeId;

	public RatingOffice(String officeId)
	{
		_officeId = officeId;
	}

	public String getOfficeId()
	{
		return _officeId;
	}
}
