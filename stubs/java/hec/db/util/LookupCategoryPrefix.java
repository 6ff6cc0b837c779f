// Stand-in for the maker's hec.db.util.LookupCategoryPrefix: names one lookup table by its category
// and optional prefix.
package hec.db.util;

public class LookupCategoryPrefix
{
	private final String _category;
	private final String _prefix;

	public LookupCategoryPrefix(String category, String prefix)
	{
		_category = category;
		_prefix = prefix;
	}

	public String getLookupCategory()
	{
		return _category;
	}

	public String getLookupPrefix()
	{
		return _prefix;
	}
}
