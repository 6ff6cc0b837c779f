// Stand-in for the maker's hec.data.meta.LocationGroupQuery: the template of the location_group catalog.
package hec.data.meta;

public final class LocationGroupQuery
{
	private LocationGroupQuery()
	{
	}

	public static CatalogTemplate getLocationGroupCatalogTemplate()
	{
		return new CatalogTemplate("location_group", "db_office_id", "category_id", "group_id", "group_desc");
	}
}
