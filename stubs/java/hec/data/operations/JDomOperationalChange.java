// Stand-in for the maker's base of the operational changes (gate and turbine changes): one change
// of a project at a date, with its settings per structure. Unset numbers are NaN. A change without
// settings is undefined.
package hec.data.operations;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

import java.util.Date;
import java.util.NavigableMap;
import java.util.TreeMap;

public class JDomOperationalChange<R extends IOperationalChangeRef, S>
{
	private final R _changeRef;
	private final ILookupType _dischargeComputation;
	private final ILookupType _reason;
	private boolean _protected;
	private double _poolElevation = Double.NaN;
	private double _tailwaterElevation = Double.NaN;
	private Double _oldTotalDischargeOverride = Double.NaN;
	private Double _newTotalDischargeOverride = Double.NaN;
	private String _changeNotes;
	private String _elevationUnits;
	private String _dischargeUnits;
	private NavigableMap<LocationTemplate, S> _settings = new TreeMap<>(LocationTemplate.LocationComparator);

	public JDomOperationalChange(R changeRef, ILookupType dischargeComputation, ILookupType reason, boolean isProtected)
	{
		_changeRef = changeRef;
		_dischargeComputation = dischargeComputation;
		_reason = reason;
		_protected = isProtected;
	}

	public R getOperationalChangeRef()
	{
		return _changeRef;
	}

	public LocationTemplate getProjectLocationRef()
	{
		return _changeRef.getProjectLocationRef();
	}

	public Date getChangeDate()
	{
		return _changeRef.getChangeDate();
	}

	public ILookupType getDischargeComputation()
	{
		return _dischargeComputation;
	}

	public ILookupType getReason()
	{
		return _reason;
	}

	public boolean isProtected()
	{
		return _protected;
	}

	public void setProtected(boolean isProtected)
	{
		_protected = isProtected;
	}

	public double getPoolElevation()
	{
		return _poolElevation;
	}

	public void setPoolElevation(double poolElevation)
	{
		_poolElevation = poolElevation;
	}

	public double getTailwaterElevation()
	{
		return _tailwaterElevation;
	}

	public void setTailwaterElevation(double tailwaterElevation)
	{
		_tailwaterElevation = tailwaterElevation;
	}

	public Double getOldTotalDischargeOverride()
	{
		return _oldTotalDischargeOverride;
	}

	public void setOldTotalDischargeOverride(double override)
	{
		_oldTotalDischargeOverride = override;
	}

	public Double getNewTotalDischargeOverride()
	{
		return _newTotalDischargeOverride;
	}

	public void setNewTotalDischargeOverride(double override)
	{
		_newTotalDischargeOverride = override;
	}

	public String getChangeNotes()
	{
		return _changeNotes;
	}

	public void setChangeNotes(String changeNotes)
	{
		_changeNotes = changeNotes;
	}

	public String getElevationUnits()
	{
		return _elevationUnits;
	}

	public void setElevationUnits(String elevationUnits)
	{
		_elevationUnits = elevationUnits;
	}

	public String getDischargeUnits()
	{
		return _dischargeUnits;
	}

	public void setDischargeUnits(String dischargeUnits)
	{
		_dischargeUnits = dischargeUnits;
	}

	public NavigableMap<LocationTemplate, S> getOperationalSettings()
	{
		return _settings;
	}

	public void setOperationalSettings(NavigableMap<LocationTemplate, S> settings)
	{
		_settings = settings;
	}

	public boolean isUndefined()
	{
		return _settings.isEmpty();
	}
}
