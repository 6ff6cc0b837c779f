// Stand-in for the maker's hec.data.watersupply.IContractWaterSupplyAccounting: the pumped flows of
// one contract by transfer time.
package hec.data.watersupply;

import java.util.NavigableMap;
import java.util.Date;

public interface IContractWaterSupplyAccounting
{
	IWaterUserContractRef getContractRef();

	String getFlowUnit();

	/** Flow by transfer time; a live, mutable map. */
	NavigableMap<Date, Double> getFlows();
}
