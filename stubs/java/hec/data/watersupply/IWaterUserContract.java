// Stand-in for the maker's hec.data.watersupply.IWaterUserContract: a water user's contract with its
// type, dates, contracted storage and pump locations. Values not known are null.
package hec.data.watersupply;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

import java.util.Date;

public interface IWaterUserContract extends IWaterUserContractRef
{
	ILookupType getContractType();

	Date getEffectiveDate();

	Date getExpirationDate();

	Double getContractedStorage();

	String getStorageUnit();

	LocationTemplate getPumpOutLocation();

	LocationTemplate getPumpOutBelowLocation();

	LocationTemplate getPumpInLocation();
}
