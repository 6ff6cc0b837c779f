// Stand-in for the maker's hec.data.characteristic.JDomCharacteristicTypeRef.
package hec.data.characteristic;

public class JDomCharacteristicTypeRef implements ICharacteristicTypeRef
{
	private final String _officeId;
	private final String _usageId;
	private final String _characteristicTypeId;

	public JDomCharacteristicTypeRef(String officeId, String usageId, String characteristicTypeId)
	{
		_officeId = officeId;
		_usageId = usageId;
		_characteristicTypeId = characteristicTypeId;
	}

	@Override
	public String getOfficeId()
	{
		return _officeId;
	}

	public String getUsageId()
	{
		return _usageId;
	}

	@Override
	public String getCharacteristicTypeId()
	{
		return _characteristicTypeId;
	}
}
