// Stand-in for the maker's hec.data.meta.LocationAliasCatalogQuery: the template of the location_alias catalog.
package hec.data.meta;

public final class LocationAliasCatalogQuery
{
	private LocationAliasCatalogQuery()
	{
	}

	public static CatalogTemplate getAliasCatalogTemplate()
	{
		return new CatalogTemplate("location_alias", "db_office_id", "location_id", "category_id", "group_id", "alias_id");
	}
}
