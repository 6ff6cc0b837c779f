// Stand-in for the maker's hec.io.VerticalDatumContainer: holds one vertical-datum-info XML element,
// checked when it is made.
package hec.io;

import hec.data.VerticalDatumException;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class VerticalDatumContainer
{
	private final String _xml;

	public VerticalDatumContainer(String xml) throws VerticalDatumException
	{
		if (xml == null)
		{
			throw new VerticalDatumException("No vertical datum information");
		}
		try
		{
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new StringReader(xml));
			if (!"vertical-datum-info".equals(doc.getRootElement().getName()))
			{
				throw new VerticalDatumException("Not a vertical-datum-info element: " + doc.getRootElement().getName());
			}
			_xml = new XMLOutputter().outputString(doc.getRootElement());
		}
		catch (JDOMException | IOException e)
		{
			throw new VerticalDatumException(e);
		}
	}

	/** The vertical-datum-info element as XML text. */
	public String getVerticalDatumInfo()
	{
		return _xml;
	}
}
