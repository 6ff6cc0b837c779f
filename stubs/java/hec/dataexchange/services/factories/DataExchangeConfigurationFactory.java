// Stand-in for the maker's hec.dataexchange.services.factories.DataExchangeConfigurationFactory:
// builds a data exchange configuration from its XML root element. The implementations are
// registered under "dataexchange/configuration/<root element name>".
package hec.dataexchange.services.factories;

import hec.dataexchange.services.data.DataExchangeConfiguration;

public interface DataExchangeConfigurationFactory extends DataExchangeFactory<DataExchangeConfiguration>
{
}
