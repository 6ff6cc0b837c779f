// Stand-in for the maker's hec.data.lock.JDomLockImpl.
package hec.data.lock;

import hec.data.location.Location;
import hec.data.location.LocationTemplate;

public class JDomLockImpl implements ILock
{
	private final LocationTemplate _projectLocationRef;
	private final Location _location;
	private double _lockWidth = Double.NaN;
	private double _lockLength = Double.NaN;
	private double _normalLockLift = Double.NaN;
	private String _lengthUnits;
	private boolean _modified = true;

	public JDomLockImpl(LocationTemplate projectLocationRef, Location location)
	{
		_projectLocationRef = projectLocationRef;
		_location = location;
	}

	/** A copy of another lock. */
	public JDomLockImpl(ILock lock)
	{
		this(lock.getProjectLocationRef(), lock.getLocation());
		_lockWidth = lock.getLockWidth();
		_lockLength = lock.getLockLength();
		_normalLockLift = lock.getNormalLockLift();
		_lengthUnits = lock.getLengthUnits();
		_modified = lock.isModified();
	}

	@Override
	public LocationTemplate getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	@Override
	public Location getLocation()
	{
		return _location;
	}

	@Override
	public double getLockWidth()
	{
		return _lockWidth;
	}

	public void setLockWidth(double lockWidth)
	{
		_lockWidth = lockWidth;
	}

	@Override
	public double getLockLength()
	{
		return _lockLength;
	}

	public void setLockLength(double lockLength)
	{
		_lockLength = lockLength;
	}

	@Override
	public double getNormalLockLift()
	{
		return _normalLockLift;
	}

	public void setNormalLockLift(double normalLockLift)
	{
		_normalLockLift = normalLockLift;
	}

	@Override
	public String getLengthUnits()
	{
		return _lengthUnits;
	}

	public void setLengthUnits(String lengthUnits)
	{
		_lengthUnits = lengthUnits;
	}

	@Override
	public boolean isModified()
	{
		return _modified;
	}

	@Override
	public void setModified(boolean modified)
	{
		_modified = modified;
	}
}
