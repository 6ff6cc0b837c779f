// Stand-in for the maker's hec.dataexchange.services.data.DataExchangeConfiguration: a data
// exchange configuration kept as its XML document. This stand-in's format:
//   <dataexchange-configuration>
//     <datastore id="..." url="..."/>
//     <set office-id="..." id="..." source-datastore="..." dest-datastore="...">
//       <mapping a="time series id" b="id or path in the other data store"/>
//     </set>
//   </dataexchange-configuration>
package hec.dataexchange.services.data;

import hec.dataexchange.services.exception.DataExchangeXmlException;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DataExchangeConfiguration
{
	/** Name of the root element; its factory is registered under "dataexchange/configuration/" + ROOT. */
	public static final String ROOT = "dataexchange-configuration";

	private final Element _root;

	/** A configuration of a copy of the root element. */
	public DataExchangeConfiguration(Element root)
	{
		_root = (Element) root.clone();
	}

	/**
	 * Checks that data stores have an id and URL, sets an office, id and two declared data stores,
	 * and mappings both ends; data store ids, set ids per office (any case) and mapping sources per set
	 * are unique.
	 */
	public void validate() throws DataExchangeXmlException
	{
		if (!ROOT.equals(_root.getName()))
		{
			throw new DataExchangeXmlException("Root element is " + _root.getName() + ", not " + ROOT);
		}
		Set<String> dataStores = new HashSet<>();
		for (Element dataStore : children(_root, "datastore"))
		{
			String id = required(dataStore, "id");
			required(dataStore, "url");
			if (!dataStores.add(id))
			{
				throw new DataExchangeXmlException("Data store " + id + " is declared twice");
			}
		}
		Set<String> sets = new HashSet<>();
		for (Element set : children(_root, "set"))
		{
			String setKey = required(set, "office-id").toUpperCase(Locale.ROOT) + "/" + required(set, "id");
			if (!sets.add(setKey))
			{
				throw new DataExchangeXmlException("Set " + setKey + " is declared twice");
			}
			for (String end : new String[] {"source-datastore", "dest-datastore"})
			{
				if (!dataStores.contains(required(set, end)))
				{
					throw new DataExchangeXmlException("Set " + setKey + " names the undeclared data store "
							+ set.getAttributeValue(end));
				}
			}
			Set<String> sources = new HashSet<>();
			for (Element mapping : children(set, "mapping"))
			{
				required(mapping, "b");
				if (!sources.add(required(mapping, "a")))
				{
					throw new DataExchangeXmlException("Set " + setKey + " maps " + mapping.getAttributeValue("a")
							+ " twice");
				}
			}
		}
	}

	public String toXmlString() throws DataExchangeXmlException
	{
		return new XMLOutputter(Format.getPrettyFormat()).outputString(new Document((Element) _root.clone()));
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element parent, String name)
	{
		return parent.getChildren(name);
	}

	private static String required(Element element, String attribute) throws DataExchangeXmlException
	{
		String value = element.getAttributeValue(attribute);
		if (value == null || value.isBlank())
		{
			throw new DataExchangeXmlException(element.getName() + " has no " + attribute);
		}
		return value;
	}
}
