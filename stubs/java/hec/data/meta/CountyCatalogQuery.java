// Stand-in for the maker's hec.data.meta.CountyCatalogQuery: the template of the county catalog.
package hec.data.meta;

public final class CountyCatalogQuery
{
	private CountyCatalogQuery()
	{
	}

	public static CatalogTemplate getCountyCatalogTemplate()
	{
		return new CatalogTemplate("county", "county_id", "county_name", "state_initial");
	}
}
