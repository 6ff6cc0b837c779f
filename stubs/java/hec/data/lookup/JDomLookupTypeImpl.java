// Stand-in for the maker's hec.data.lookup.JDomLookupTypeImpl: a lookup table entry with its office.
package hec.data.lookup;

import java.util.Objects;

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
	public boolean getActive()
	{
		return _active;
	}

	/** Marks the entry as changed since it was read, or not. */
	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof JDomLookupTypeImpl other && Objects.equals(_officeId, other._officeId)
				&& Objects.equals(_displayValue, other._displayValue) && Objects.equals(_tooltip, other._tooltip)
				&& _active == other._active;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_officeId, _displayValue, _tooltip, _active);
	}

	@Override
	public String toString()
	{
		return _officeId + "/" + _displayValue;
	}
}
