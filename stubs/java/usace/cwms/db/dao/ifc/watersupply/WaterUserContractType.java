// Stand-in for the maker's contract transfer type of the water supply database interface: one
// contract of a water user. The pump locations are location ids of the contract's office; values
// not known are null.
package usace.cwms.db.dao.ifc.watersupply;

import java.util.Date;

import usace.cwms.db.dao.ifc.cat.LookupType;

public class WaterUserContractType
{
	private final WaterUserType _waterUser;
	private final String _contractName;
	private final LookupType _contractType;
	private final Date _effectiveDate;
	private final Date _expirationDate;
	private final Double _contractedStorage;
	private final String _storageUnit;
	private final String _pumpOutLocationId;
	private final String _pumpOutBelowLocationId;
	private final String _pumpInLocationId;

	public WaterUserContractType(WaterUserType waterUser, String contractName, LookupType contractType,
			Date effectiveDate, Date expirationDate, Double contractedStorage, String storageUnit,
			String pumpOutLocationId, String pumpOutBelowLocationId, String pumpInLocationId)
	{
		_waterUser = waterUser;
		_contractName = contractName;
		_contractType = contractType;
		_effectiveDate = effectiveDate;
		_expirationDate = expirationDate;
		_contractedStorage = contractedStorage;
		_storageUnit = storageUnit;
		_pumpOutLocationId = pumpOutLocationId;
		_pumpOutBelowLocationId = pumpOutBelowLocationId;
		_pumpInLocationId = pumpInLocationId;
	}

	public WaterUserType getWaterUser()
	{
		return _waterUser;
	}

	public String getContractName()
	{
		return _contractName;
	}

	public LookupType getContractType()
	{
		return _contractType;
	}

	public Date getEffectiveDate()
	{
		return _effectiveDate;
	}

	public Date getExpirationDate()
	{
		return _expirationDate;
	}

	public Double getContractedStorage()
	{
		return _contractedStorage;
	}

	public String getStorageUnit()
	{
		return _storageUnit;
	}

	public String getPumpOutLocationId()
	{
		return _pumpOutLocationId;
	}

	public String getPumpOutBelowLocationId()
	{
		return _pumpOutBelowLocationId;
	}

	public String getPumpInLocationId()
	{
		return _pumpInLocationId;
	}
}
