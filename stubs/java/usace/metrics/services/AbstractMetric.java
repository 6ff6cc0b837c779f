// Stand-in for the maker's usace.metrics.services.AbstractMetric: a named metric with descriptive properties.
package usace.metrics.services;

import java.util.Properties;

public abstract class AbstractMetric
{
	private final String _name;
	private volatile Properties _properties = new Properties();

	protected AbstractMetric(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public void setMetricProperties(Properties properties)
	{
		_properties = properties;
	}

	public Properties getMetricProperties()
	{
		return _properties;
	}
}
