// Stand-in for the maker's usace.cwms.db.dao.ifc.turbine.TurbineSettingType: one turbine's setting
// in a turbine change.
package usace.cwms.db.dao.ifc.turbine;

import usace.cwms.db.dao.ifc.loc.LocationRefType;

public class TurbineSettingType
{
	private final LocationRefType _turbineLocationRef;
	private final Double _newDischarge;
	private final Double _oldDischarge;
	private final Double _realPower;
	private final Double _scheduledLoad;
	private final String _dischargeUnits;
	private final String _generationUnits;

	public TurbineSettingType(LocationRefType turbineLocationRef, Double newDischarge, Double oldDischarge,
			Double realPower, Double scheduledLoad, String dischargeUnits, String generationUnits)
	{
		_turbineLocationRef = turbineLocationRef;
		_newDischarge = newDischarge;
		_oldDischarge = oldDischarge;
		_realPower = realPower;
		_scheduledLoad = scheduledLoad;
		_dischargeUnits = dischargeUnits;
		_generationUnits = generationUnits;
	}

	public LocationRefType getTurbineLocationRef()
	{
		return _turbineLocationRef;
	}

	public Double getNewDischarge()
	{
		return _newDischarge;
	}

	public Double getOldDischarge()
	{
		return _oldDischarge;
	}

	public Double getRealPower()
	{
		return _realPower;
	}

	public Double getScheduledLoad()
	{
		return _scheduledLoad;
	}

	public String getDischargeUnits()
	{
		return _dischargeUnits;
	}

	public String getGenerationUnits()
	{
		return _generationUnits;
	}
}
