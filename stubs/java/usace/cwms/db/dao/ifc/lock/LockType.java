// Stand-in for the maker's usace.cwms.db.dao.ifc.lock.LockType: a navigation lock of a project as
// the database takes it.
package usace.cwms.db.dao.ifc.lock;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;

public class LockType
{
	private final LocationRefType _projectLocationRef;
	private final LocationType _lockLocation;
	private final Double _lockWidth;
	private final Double _lockLength;
	private final Double _normalLockLift;
	private final String _lengthUnits;

	public LockType(LocationRefType projectLocationRef, LocationType lockLocation, Double lockWidth, Double lockLength,
			Double normalLockLift, String lengthUnits)
	{
		_projectLocationRef = projectLocationRef;
		_lockLocation = lockLocation;
		_lockWidth = lockWidth;
		_lockLength = lockLength;
		_normalLockLift = normalLockLift;
		_lengthUnits = lengthUnits;
	}

	public LocationRefType getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	public LocationType getLockLocation()
	{
		return _lockLocation;
	}

	public Double getLockWidth()
	{
		return _lockWidth;
	}

	public Double getLockLength()
	{
		return _lockLength;
	}

	public Double getNormalLockLift()
	{
		return _normalLockLift;
	}

	public String getLengthUnits()
	{
		return _lengthUnits;
	}
}
