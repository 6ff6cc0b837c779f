// Stand-in for the maker's hec.data.turbines.JDomTurbineSetting.
package hec.data.turbines;

import hec.data.location.LocationTemplate;

public class JDomTurbineSetting implements ITurbineSetting
{
	private final LocationTemplate _locationRef;
	private final double _oldDischarge;
	private final double _newDischarge;
	private double _realPower = Double.NaN;
	private double _scheduledLoad = Double.NaN;
	private String _dischargeUnits;
	private String _generationUnits;

	public JDomTurbineSetting(ITurbineChangeRef changeRef, LocationTemplate turbineLocationRef, double oldDischarge,
			double newDischarge)
	{
		_locationRef = turbineLocationRef;
		_oldDischarge = oldDischarge;
		_newDischarge = newDischarge;
	}

	@Override
	public LocationTemplate getLocationRef()
	{
		return _locationRef;
	}

	@Override
	public double getOldDischarge()
	{
		return _oldDischarge;
	}

	@Override
	public double getNewDischarge()
	{
		return _newDischarge;
	}

	@Override
	public double getRealPower()
	{
		return _realPower;
	}

	public void setRealPower(double realPower)
	{
		_realPower = realPower;
	}

	@Override
	public double getScheduledLoad()
	{
		return _scheduledLoad;
	}

	public void setScheduledLoad(double scheduledLoad)
	{
		_scheduledLoad = scheduledLoad;
	}

	@Override
	public String getDischargeUnits()
	{
		return _dischargeUnits;
	}

	public void setDischargeUnits(String dischargeUnits)
	{
		_dischargeUnits = dischargeUnits;
	}

	@Override
	public String getGenerationUnits()
	{
		return _generationUnits;
	}

	public void setGenerationUnits(String generationUnits)
	{
		_generationUnits = generationUnits;
	}
}
