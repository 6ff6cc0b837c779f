// Stand-in for the maker's hec.data.lookup.JDomLookupTypeImpl.
package hec.data.lookup;

public class JDomLookupTypeImpl implements ILookupType
{
	private final String _officeId;
	private final String _displayValue;
	private final String _tooltip;
	private final boolean _active;
	private boolean _modified = true;

	public JDomLookupTypeImpl(String officeId, String displayValue, String tooltip, boolean active)
	{
		_officeId = officeId;
		_displayValue = displayValue;
		_tooltip = tooltip;
		_active = active;
	}

	@Override
	public String getOfficeId()
	{
		return _officeId;
	}

	@Override
	public String getDisplayValue()
	{
		return _displayValue;
	}

	@Override
	public String getTooltip()
	{
		return _tooltip;
	}

	@Override
	public boolean isActive()
	{
		return _active;
	}

	@Override
	public boolean isModified()
	{
		return _modified;
	}

	@Override
	public void setModified(boolean modified)
	{
		_modified = modified;
	}
}
