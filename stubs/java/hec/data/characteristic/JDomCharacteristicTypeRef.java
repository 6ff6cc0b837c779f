// Stand-in for the maker's hec.data.characteristic.JDomCharacteristicTypeRef: the reference of a
// characteristic type of one usage (for example outlets); its properties live in the category
// "<definition category of the usage>.<characteristic id>".
package hec.data.characteristic;

public class JDomCharacteristicTypeRef implements ICharacteristicTypeRef
{
	private final String _officeId;
	private final String _usageId;
	private final String _characteristicId;

	public JDomCharacteristicTypeRef(String officeId, String usageId, String characteristicId)
	{
		_officeId = officeId;
		_usageId = usageId;
		_characteristicId = characteristicId;
	}

	/** The category prefix under which the types of a usage are defined. */
	public static String getDefinitionPropertyCategory(String usageId)
	{
		return "CharacteristicType." + usageId;
	}

	@Override
	public String getOfficeId()
	{
		return _officeId;
	}

	@Override
	public String getCharacteristicTypeId()
	{
		return _characteristicId;
	}

	@Override
	public String getPropertyCategory()
	{
		return getDefinitionPropertyCategory(_usageId) + "." + _characteristicId;
	}
}
