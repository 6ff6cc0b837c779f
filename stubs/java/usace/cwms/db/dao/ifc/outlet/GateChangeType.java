// Stand-in for the maker's usace.cwms.db.dao.ifc.outlet.GateChangeType: a gate change of a project
// as the database takes it.
package usace.cwms.db.dao.ifc.outlet;

import java.util.Date;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;

public class GateChangeType
{
	private final LocationRefType _projectLocationRef;
	private final Date _changeDate;
	private final Double _elevPool;
	private final LookupType _dischargeComputation;
	private final LookupType _releaseReason;
	private final String _changeNotes;
	private final List<GateSettingType> _settings;
	private final boolean _protected;
	private final Double _oldTotalDischargeOverride;
	private final Double _newTotalDischargeOverride;
	private final Double _referenceElev;
	private final Double _elevTailwater;
	private final String _elevationUnits;
	private final String _dischargeUnits;

	public GateChangeType(LocationRefType projectLocationRef, Date changeDate, Double elevPool,
			LookupType dischargeComputation, LookupType releaseReason, String changeNotes, List<GateSettingType> settings,
			boolean isProtected, Double oldTotalDischargeOverride, Double newTotalDischargeOverride, Double referenceElev,
			Double elevTailwater, String elevationUnits, String dischargeUnits)
	{
		_projectLocationRef = projectLocationRef;
		_changeDate = changeDate;
		_elevPool = elevPool;
		_dischargeComputation = dischargeComputation;
		_releaseReason = releaseReason;
		_changeNotes = changeNotes;
		_settings = settings;
		_protected = isProtected;
		_oldTotalDischargeOverride = oldTotalDischargeOverride;
		_newTotalDischargeOverride = newTotalDischargeOverride;
		_referenceElev = referenceElev;
		_elevTailwater = elevTailwater;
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

	public Double getElevPool()
	{
		return _elevPool;
	}

	public LookupType getDischargeComputation()
	{
		return _dischargeComputation;
	}

	public LookupType getReleaseReason()
	{
		return _releaseReason;
	}

	public String getChangeNotes()
	{
		return _changeNotes;
	}

	public List<GateSettingType> getSettings()
	{
		return _settings;
	}

	public boolean getProtected()
	{
		return _protected;
	}

	public Double getOldTotalDischargeOverride()
	{
		return _oldTotalDischargeOverride;
	}

	public Double getNewTotalDischargeOverride()
	{
		return _newTotalDischargeOverride;
	}

	public Double getReferenceElev()
	{
		return _referenceElev;
	}

	public Double getElevTailwater()
	{
		return _elevTailwater;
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
