// Stand-in for the maker's contract reference model class: an IWaterUserContractRef held in memory.
package hec.data.watersupply;

public class JDomWaterUserContractRef implements IWaterUserContractRef
{
	private final IWaterUser _waterUser;
	private final String _contractName;

	public JDomWaterUserContractRef(IWaterUser waterUser, String contractName)
	{
		_waterUser = waterUser;
		_contractName = contractName;
	}

	@Override
	public IWaterUser getWaterUser()
	{
		return _waterUser;
	}

	@Override
	public String getContractName()
	{
		return _contractName;
	}
}
