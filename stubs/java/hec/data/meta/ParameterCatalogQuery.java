// Stand-in for the maker's hec.data.meta.ParameterCatalogQuery: the template of the parameter catalog.
package hec.data.meta;

public final class ParameterCatalogQuery
{
	private ParameterCatalogQuery()
	{
	}

	public static CatalogTemplate getParameterCatalogTemplate()
	{
		return new CatalogTemplate("parameter", "parameter_id", "base_parameter_id", "sub_parameter_id", "unit_id", "description");
	}
}
