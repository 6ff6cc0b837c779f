// Stand-in for the maker's hec.data.Parameter: a parameter id "Base" or "Base-Sub".
package hec.data;

public class Parameter
{
	private final String _parameterId;

	public Parameter(String parameterId) throws DataSetIllegalArgumentException
	{
		if (parameterId == null || parameterId.isBlank())
		{
			throw new DataSetIllegalArgumentException("No parameter id");
		}
		_parameterId = parameterId;
	}

	public String getBaseParameter()
	{
		return _parameterId.split("-", 2)[0];
	}

	@Override
	public String toString()
	{
		return _parameterId;
	}
}
