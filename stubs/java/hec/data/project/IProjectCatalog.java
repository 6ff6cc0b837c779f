// Stand-in for the maker's hec.data.project.IProjectCatalog: the projects of a catalog query.
package hec.data.project;

import java.util.List;

public interface IProjectCatalog
{
	List<AtProjectDescriptor> getProjectDescriptorList();
}
