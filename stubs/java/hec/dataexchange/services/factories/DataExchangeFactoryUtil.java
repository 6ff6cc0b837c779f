// Stand-in for the maker's hec.dataexchange.services.factories.DataExchangeFactoryUtil: finds the
// factory registered under a lookup path (META-INF/namedservices/<path>/) and builds an object
// from an XML element with it.
package hec.dataexchange.services.factories;

import org.jdom.Element;

import rma.util.lookup.Lookups;

public class DataExchangeFactoryUtil<T, F extends DataExchangeFactory<? extends T>>
{
	private final Class<T> _productType;
	private final Class<F> _factoryType;

	public DataExchangeFactoryUtil(Class<T> productType, Class<F> factoryType)
	{
		_productType = productType;
		_factoryType = factoryType;
	}

	/** The object built from the element, or null when no factory is registered under the path. */
	public T buildInstanceByPath(String lookupPath, Element element)
	{
		F factory = Lookups.forPath(lookupPath).lookup(_factoryType);
		if (factory == null)
		{
			return null;
		}
		return _productType.cast(factory.build(element));
	}
}
