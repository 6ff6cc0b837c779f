// Stand-in for the maker's hec.data.operations.IProjectOperationalChanges: a project's operational
// changes by date, and the time windows they cover.
package hec.data.operations;

import hec.data.TimeWindowMap;
import hec.data.location.LocationTemplate;

import java.util.Date;
import java.util.NavigableMap;

public interface IProjectOperationalChanges<T>
{
	LocationTemplate getProjectLocationRef();

	TimeWindowMap getTimeWindowMap();

	/** The live map of changes by change date. */
	NavigableMap<Date, T> getOperationalChanges();
}
