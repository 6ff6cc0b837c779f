// Stand-in for the maker's base of the operational change references.
package hec.data.operations;

import hec.data.location.LocationTemplate;

import java.util.Date;

public class OperationalChangeRef implements IOperationalChangeRef
{
	private final LocationTemplate _projectLocationRef;
	private final Date _changeDate;

	public OperationalChangeRef(LocationTemplate projectLocationRef, Date changeDate)
	{
		_projectLocationRef = projectLocationRef;
		_changeDate = changeDate;
	}

	@Override
	public LocationTemplate getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	@Override
	public Date getChangeDate()
	{
		return _changeDate;
	}
}
