// Stand-in for the maker's hec.data.meta.StateCatalogQuery: the template of the state catalog.
package hec.data.meta;

public final class StateCatalogQuery
{
	private StateCatalogQuery()
	{
	}

	public static CatalogTemplate getStateCatalogTemplate()
	{
		return new CatalogTemplate("state", "state_initial", "state_name");
	}
}
