// Stand-in for the maker's accounting model class: an IContractWaterSupplyAccounting held in memory.
package hec.data.watersupply;

import java.util.Date;
import java.util.NavigableMap;
import java.util.TreeMap;

public class JDomContractWaterSupplyAccountingImpl implements IContractWaterSupplyAccounting
{
	private final IWaterUserContractRef _contractRef;
	private final String _flowUnit;
	private final NavigableMap<Date, Double> _flows = new TreeMap<>();

	public JDomContractWaterSupplyAccountingImpl(IWaterUserContractRef contractRef, String flowUnit)
	{
		_contractRef = contractRef;
		_flowUnit = flowUnit;
	}

	@Override
	public IWaterUserContractRef getContractRef()
	{
		return _contractRef;
	}

	@Override
	public String getFlowUnit()
	{
		return _flowUnit;
	}

	@Override
	public NavigableMap<Date, Double> getFlows()
	{
		return _flows;
	}
}
