// Stand-in for the maker's data exchange library: the factory of this library's configuration
// document, registered under "dataexchange/configuration/" + DataExchangeConfiguration.ROOT.
package hec.dataexchange.services.factories;

import hec.dataexchange.services.data.DataExchangeConfiguration;

import org.jdom.Element;

public class DataExchangeConfigurationXmlFactory implements DataExchangeConfigurationFactory
{
	@Override
	public DataExchangeConfiguration build(Element element)
	{
		return new DataExchangeConfiguration(element);
	}
}
