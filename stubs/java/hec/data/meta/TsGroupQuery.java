// Stand-in for the maker's hec.data.meta.TsGroupQuery: the template of the ts_group catalog.
package hec.data.meta;

public final class TsGroupQuery
{
	private TsGroupQuery()
	{
	}

	public static CatalogTemplate getTsGroupCatalogTemplate()
	{
		return new CatalogTemplate("ts_group", "db_office_id", "category_id", "group_id", "group_desc");
	}
}
