// Stand-in for the maker's hec.data.watersupply.IWaterUserContractRef: names one contract of a
// water user.
package hec.data.watersupply;

public interface IWaterUserContractRef
{
	IWaterUser getWaterUser();

	String getContractName();
}
