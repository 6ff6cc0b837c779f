// Stand-in for the maker's contract model class: an IWaterUserContract held in memory.
package hec.data.watersupply;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

import java.util.Date;

public class JDomWaterUserContractImpl extends JDomWaterUserContractRef implements IWaterUserContract
{
	private ILookupType _contractType;
	private Date _effectiveDate;
	private Date _expirationDate;
	private Double _contractedStorage;
	private String _storageUnit;
	private LocationTemplate _pumpOutLocation;
	private LocationTemplate _pumpOutBelowLocation;
	private LocationTemplate _pumpInLocation;

	public JDomWaterUserContractImpl(IWaterUser waterUser, String contractName)
	{
		super(waterUser, contractName);
	}

	@Override
	public ILookupType getContractType()
	{
		return _contractType;
	}

	public void setContractType(ILookupType contractType)
	{
		_contractType = contractType;
	}

	@Override
	public Date getEffectiveDate()
	{
		return _effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate)
	{
		_effectiveDate = effectiveDate;
	}

	@Override
	public Date getExpirationDate()
	{
		return _expirationDate;
	}

	public void setExpirationDate(Date expirationDate)
	{
		_expirationDate = expirationDate;
	}

	@Override
	public Double getContractedStorage()
	{
		return _contractedStorage;
	}

	public void setContractedStorage(Double contractedStorage, String storageUnit)
	{
		_contractedStorage = contractedStorage;
		_storageUnit = storageUnit;
	}

	@Override
	public String getStorageUnit()
	{
		return _storageUnit;
	}

	@Override
	public LocationTemplate getPumpOutLocation()
	{
		return _pumpOutLocation;
	}

	@Override
	public LocationTemplate getPumpOutBelowLocation()
	{
		return _pumpOutBelowLocation;
	}

	@Override
	public LocationTemplate getPumpInLocation()
	{
		return _pumpInLocation;
	}

	public void setPumpLocations(LocationTemplate pumpOut, LocationTemplate pumpOutBelow, LocationTemplate pumpIn)
	{
		_pumpOutLocation = pumpOut;
		_pumpOutBelowLocation = pumpOutBelow;
		_pumpInLocation = pumpIn;
	}
}
