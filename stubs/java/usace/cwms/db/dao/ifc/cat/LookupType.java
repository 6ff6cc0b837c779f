// Stand-in for the maker's usace.cwms.db.dao.ifc.cat.LookupType: one lookup table row as the
// database layer passes it, carrying its own office.
package usace.cwms.db.dao.ifc.cat;

public class LookupType
{
	private final String _officeId;
	private final String _displayValue;
	private final String _tooltip;
	private final boolean _active;

	public LookupType(String officeId, String displayValue, String tooltip, boolean active)
	{
		_officeId = officeId;
		_displayValue = displayValue;
		_tooltip = tooltip;
		_active = active;
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getDisplayValue()
	{
		return _displayValue;
	}

	public String getTooltip()
	{
		return _tooltip;
	}

	public boolean getActive()
	{
		return _active;
	}
}
