// Stand-in for the maker's reference of an operational change: its project and change date.
package hec.data.operations;

import hec.data.location.LocationTemplate;

import java.util.Date;

public interface IOperationalChangeRef
{
	LocationTemplate getProjectLocationRef();

	Date getChangeDate();
}
