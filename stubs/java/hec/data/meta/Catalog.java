// Stand-in for the maker's hec.data.meta.Catalog: a table of strings laid out by a CatalogTemplate.
package hec.data.meta;

import java.util.List;

public class Catalog
{
	private final CatalogTemplate _template;
	private final List<List<String>> _rows;

	public Catalog(CatalogTemplate template, List<List<String>> rows)
	{
		_template = template;
		_rows = rows;
	}

	public List<List<String>> getRows()
	{
		return _rows;
	}

	public int size()
	{
		return _rows.size();
	}

	public List<String> getRow(int index)
	{
		return _rows.get(index);
	}

	/** Index of a column, its name compared ignoring case; -1 when the template has no such column. */
	public int getColumnIndex(String name)
	{
		String[] columns = _template.getColumnNames();
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}
}
