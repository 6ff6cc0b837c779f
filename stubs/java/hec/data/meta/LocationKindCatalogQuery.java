// Stand-in for the maker's hec.data.meta.LocationKindCatalogQuery: the template of the location_kind catalog.
package hec.data.meta;

public final class LocationKindCatalogQuery
{
	private LocationKindCatalogQuery()
	{
	}

	public static CatalogTemplate buildCatalogTemplate()
	{
		return new CatalogTemplate("location_kind", "location_kind_id", "description");
	}
}
