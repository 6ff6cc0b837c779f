// Stand-in for the maker's base of the project operational change sets.
package hec.data.operations;

import hec.data.TimeWindowMap;
import hec.data.location.LocationTemplate;

import java.util.Date;
import java.util.NavigableMap;
import java.util.TreeMap;

public class ProjectOperationalChanges<T> implements IProjectOperationalChanges<T>
{
	private final LocationTemplate _projectLocationRef;
	private final TimeWindowMap _timeWindowMap = new TimeWindowMap();
	private final NavigableMap<Date, T> _changes = new TreeMap<>();

	public ProjectOperationalChanges(LocationTemplate projectLocationRef)
	{
		_projectLocationRef = projectLocationRef;
	}

	@Override
	public LocationTemplate getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	@Override
	public TimeWindowMap getTimeWindowMap()
	{
		return _timeWindowMap;
	}

	@Override
	public NavigableMap<Date, T> getOperationalChanges()
	{
		return _changes;
	}
}
