// Stand-in for the maker's hec.data.Parameter: a parameter id "Base-Sub" with the storage unit of its base parameter.
package hec.data;

import java.util.Locale;
import java.util.Map;

public class Parameter
{
	/** Storage units of the base parameters that this stand-in knows. */
	private static final Map<String, String> UNITS = Map.of("ELEV", "m", "STAGE", "m", "FLOW", "cms",
			"PRECIP", "mm", "TEMP", "C", "STOR", "m3", "DEPTH", "mm");

	private final String _id;

	public Parameter(String id)
	{
		_id = id;
	}

	/** The part before the first '-'. */
	public String getBaseParameter()
	{
		int dash = _id.indexOf('-');
		return dash < 0 ? _id : _id.substring(0, dash);
	}

	/** The storage unit of the base parameter, or null when it is not known. */
	public String getUnitsString()
	{
		return UNITS.get(getBaseParameter().toUpperCase(Locale.ROOT));
	}

	@Override
	public String toString()
	{
		return _id;
	}
}
