// Stand-in for the maker's hec.data.Parameter: a parameter id such as "Elev" or "Flow".
package hec.data;

public class Parameter
{
	private final String _parameterId;

	public Parameter(String parameterId)
	{
		_parameterId = parameterId;
	}

	public String getParameterId()
	{
		return _parameterId;
	}

	@Override
	public String toString()
	{
		return _parameterId;
	}
}
