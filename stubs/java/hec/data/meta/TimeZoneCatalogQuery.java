// Stand-in for the maker's hec.data.meta.TimeZoneCatalogQuery: the template of the time_zone catalog.
package hec.data.meta;

public final class TimeZoneCatalogQuery
{
	private TimeZoneCatalogQuery()
	{
	}

	public static CatalogTemplate getTimeZoneCatalogTemplate()
	{
		return new CatalogTemplate("time_zone", "time_zone_name", "utc_offset");
	}
}
