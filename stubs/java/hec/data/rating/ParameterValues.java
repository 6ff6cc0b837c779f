// Stand-in for the maker's hec.data.rating.ParameterValues: values of one parameter.
package hec.data.rating;

import hec.data.Parameter;

public class ParameterValues
{
	private final Parameter _parameter;
	private final double[] _values;

	public ParameterValues(Parameter parameter, double[] values)
	{
		_parameter = parameter;
		_values = values;
	}

	public Parameter getParameter()
	{
		return _parameter;
	}

	public double[] getDoubleArray()
	{
		return _values;
	}
}
