// Stand-in for the maker's usace.cwms.db.dao.ifc.turbine.TurbineChangeType: a turbine change of a
// project as the database takes it.
package usace.cwms.db.dao.ifc.turbine;

import java.util.Date;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;

public class TurbineChangeType
{
	private final LocationRefType _projectLocationRef;
	private final Date _changeDate;
	private final LookupType _settingReason;
	private final LookupType _dischargeComputation;
	private final Double _elevPool;
	private final Double _elevTailwater;
	private final String _changeNotes;
	private final Double _newTotalDischargeOverride;
	private final Double _oldTotalDischargeOverride;
	private final boolean _protected;
	private final List<TurbineSettingType> _settings;
	private final String _elevationUnits;
	private final String _dischargeUnits;

	public TurbineChangeType(LocationRefType projectLocationRef, Date changeDate, LookupType settingReason,
			LookupType dischargeComputation, Double elevPool, Double elevTailwater, String changeNotes,
			Double newTotalDischargeOverride, Double oldTotalDischargeOverride, boolean isProtected,
			List<TurbineSettingType> settings, String elevationUnits, String dischargeUnits)
	{
		_projectLocationRef = projectLocationRef;
		_changeDate = changeDate;
		_settingReason = settingReason;
		_dischargeComputation = dischargeComputation;
		_elevPool = elevPool;
		_elevTailwater = elevTailwater;
		_changeNotes = changeNotes;
		_newTotalDischargeOverride = newTotalDischargeOverride;
		_oldTotalDischargeOverride = oldTotalDischargeOverride;
		_protected = isProtected;
		_settings = settings;
		_elevationUnits = elevationUnits;
		_dischargeUnits = dischargeUnits;
	}

	public LocationRefType getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	public Date getChangeDate()
	{
		return _changeDate;
	}

	public LookupType getSettingReason()
	{
		return _settingReason;
	}

	public LookupType getDischargeComputation()
	{
		return _dischargeComputation;
	}

	public Double getElevPool()
	{
		return _elevPool;
	}

	public Double getElevTailwater()
	{
		return _elevTailwater;
	}

	public String getChangeNotes()
	{
		return _changeNotes;
	}

	public Double getNewTotalDischargeOverride()
	{
		return _newTotalDischargeOverride;
	}

	public Double getOldTotalDischargeOverride()
	{
		return _oldTotalDischargeOverride;
	}

	public boolean getProtected()
	{
		return _protected;
	}

	public List<TurbineSettingType> getSettings()
	{
		return _settings;
	}

	public String getElevationUnits()
	{
		return _elevationUnits;
	}

	public String getDischargeUnits()
	{
		return _dischargeUnits;
	}
}
