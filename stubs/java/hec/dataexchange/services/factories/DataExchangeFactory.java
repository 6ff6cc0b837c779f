// Stand-in for the maker's data exchange library: what DataExchangeFactoryUtil asks of a factory
// registered under a lookup path, to build an object from its XML element.
package hec.dataexchange.services.factories;

import org.jdom.Element;

public interface DataExchangeFactory<T>
{
	T build(Element element);
}
