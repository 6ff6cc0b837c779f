// Stand-in for the maker's hec.data.meta.LocationCatalogQuery: the templates of the location
// catalogs; the second one adds the datums, nation, nearest city and bounding office.
package hec.data.meta;

public final class LocationCatalogQuery
{
	private static final String[] LOCATION_COLUMNS = {"db_office_id", "location_id", "public_name", "long_name",
			"description", "location_kind_id", "latitude", "longitude", "elevation", "elev_unit_id",
			"time_zone_name", "county_name", "state_initial", "active_flag"};

	private LocationCatalogQuery()
	{
	}

	public static CatalogTemplate getLocationCatalogTemplate()
	{
		return new CatalogTemplate("location", LOCATION_COLUMNS);
	}

	public static CatalogTemplate getLocation2CatalogTemplate()
	{
		String[] columns = java.util.Arrays.copyOf(LOCATION_COLUMNS, LOCATION_COLUMNS.length + 5);
		System.arraycopy(new String[]{"horizontal_datum", "vertical_datum", "nation_id", "nearest_city",
				"bounding_office_id"}, 0, columns, LOCATION_COLUMNS.length, 5);
		return new CatalogTemplate("location2", columns);
	}
}
