// Stand-in for the maker's hec.data.meta.CatalogTemplate: the name and ordered column names of a
// catalog; the column names are the labels a catalog reads from each result row, upper-cased.
package hec.data.meta;

public class CatalogTemplate
{
	private final String _table;
	private final String[] _columnNames;

	public CatalogTemplate(String table, String... columnNames)
	{
		_table = table;
		_columnNames = columnNames;
	}

	public String getTable()
	{
		return _table;
	}

	public String[] getColumnNames()
	{
		return _columnNames.clone();
	}
}
