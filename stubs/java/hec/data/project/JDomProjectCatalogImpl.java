// Stand-in for the maker's hec.data.project.JDomProjectCatalogImpl: reads a project catalog cursor
// with the columns OFFICE_ID and PROJECT_ID, one descriptor per row.
package hec.data.project;

import hec.data.location.LocationTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDomProjectCatalogImpl implements IProjectCatalog
{
	private final List<AtProjectDescriptor> _descriptors = new ArrayList<>();

	public void parse(ResultSet rs) throws SQLException
	{
		while (rs.next())
		{
			_descriptors.add(new AtProjectDescriptor(new LocationTemplate(rs.getString("OFFICE_ID"), rs.getString("PROJECT_ID"))));
		}
	}

	@Override
	public List<AtProjectDescriptor> getProjectDescriptorList()
	{
		return _descriptors;
	}
}
