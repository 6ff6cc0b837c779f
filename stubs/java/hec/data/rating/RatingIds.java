// Part of the stand-ins for the maker's hec.data.rating: the order and equality of rating ids.
// Ids compare without regard to case, as the database treats them; the office breaks ties.
package hec.data.rating;

import java.util.Comparator;
import java.util.Objects;

final class RatingIds
{
	private static final Comparator<String> ORDER = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);

	private RatingIds()
	{
	}

	static int compare(String officeId, String id, String otherOfficeId, String otherId)
	{
		int result = ORDER.compare(id, otherId);
		return result != 0 ? result : ORDER.compare(officeId, otherOfficeId);
	}

	static int hash(String officeId, String id)
	{
		return Objects.hash(officeId == null ? null : officeId.toUpperCase(), id.toUpperCase());
	}
}
