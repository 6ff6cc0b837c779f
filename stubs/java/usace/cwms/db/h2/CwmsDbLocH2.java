// Stand-in for the database behind usace.cwms.db.dao.ifc.loc.CwmsDbLoc: vertical datum information
// per location in table LOC_VERT_DATUM of cwms-h2-schema.sql. Each location's element is kept
// without office and location; its numbers (elevation, offset values) are in the unit named by its
// unit attribute and are converted to the unit asked for.
package usace.cwms.db.h2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import usace.cwms.db.dao.ifc.loc.CwmsDbLoc;

public class CwmsDbLocH2 implements CwmsDbLoc
{
	private static final String SEPARATOR = "\u001E";
	private static final String INFO = "vertical-datum-info";

	private static Element parse(String xml) throws SQLException
	{
		try
		{
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new StringReader(xml));
			return (Element) doc.getRootElement().detach();
		}
		catch (JDOMException | IOException | RuntimeException e)
		{
			throw H2Support.error(H2Support.INVALID, "Invalid vertical datum XML: " + e.getMessage());
		}
	}

	/** The stored element of the location, or one naming only the unit when none is stored. */
	private static Element info(Connection connection, String officeId, String locationId, String units)
			throws SQLException
	{
		Element info = null;
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT XML FROM LOC_VERT_DATUM WHERE OFFICE_ID = ? AND UPPER_LOCATION_ID = UPPER(?)"))
		{
			ps.setString(1, H2Support.office(connection, officeId));
			ps.setString(2, locationId);
			try (ResultSet rs = ps.executeQuery())
			{
				info = rs.next() ? parse(rs.getString(1)) : new Element(INFO).setAttribute("unit", units);
			}
		}
		String from = info.getAttributeValue("unit");
		if (units != null && from != null && !units.equals(from))
		{
			double[] conversion = H2Support.conversion(connection, from, units);
			List<Element> numbers = new ArrayList<>();
			for (Iterator<?> it = info.getDescendants(new ElementFilter()); it.hasNext(); )
			{
				Element element = (Element) it.next();
				if ("elevation".equals(element.getName()) || "value".equals(element.getName()))
				{
					numbers.add(element);
				}
			}
			for (Element number : numbers)
			{
				number.setText(Double.toString(Double.parseDouble(number.getTextTrim()) * conversion[0]));
			}
			info.setAttribute("unit", units);
		}
		return info;
	}

	@Override
	public String getVerticalDatumInfo(Connection connection, String officeId, String locationId, String units)
			throws SQLException
	{
		String[] locations = locationId.split(SEPARATOR, -1);
		String[] offices = officeId == null ? new String[locations.length] : officeId.split(SEPARATOR, -1);
		if (locations.length == 1)
		{
			return new XMLOutputter().outputString(info(connection, offices[0], locations[0], units));
		}
		Element set = new Element(INFO + "-set");
		for (int i = 0; i < locations.length; i++)
		{
			set.addContent(info(connection, i < offices.length ? offices[i] : null, locations[i], units));
		}
		return new XMLOutputter().outputString(set);
	}

	@Override
	public void setVerticalDatumInfo(Connection connection, String officeId, String locationId, String verticalDatumXml,
			boolean failIfExists) throws SQLException
	{
		Element info = parse(verticalDatumXml);
		if (!INFO.equals(info.getName()) || locationId == null || locationId.isBlank())
		{
			throw H2Support.error(H2Support.INVALID, "Not vertical datum information of a location: " + locationId);
		}
		info.removeAttribute("office");
		info.removeChildren("location");
		String office = H2Support.office(connection, officeId);
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT COUNT(*) FROM LOC_VERT_DATUM WHERE OFFICE_ID = ? AND UPPER_LOCATION_ID = UPPER(?)"))
		{
			ps.setString(1, office);
			ps.setString(2, locationId);
			try (ResultSet rs = ps.executeQuery())
			{
				rs.next();
				if (rs.getInt(1) > 0 && failIfExists)
				{
					throw H2Support.error(H2Support.ALREADY_EXISTS, "Vertical datum information exists for " + locationId);
				}
			}
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"DELETE FROM LOC_VERT_DATUM WHERE OFFICE_ID = ? AND UPPER_LOCATION_ID = UPPER(?)"))
		{
			ps.setString(1, office);
			ps.setString(2, locationId);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO LOC_VERT_DATUM (OFFICE_ID, LOCATION_ID, XML) VALUES (?, ?, ?)"))
		{
			ps.setString(1, office);
			ps.setString(2, locationId);
			ps.setString(3, new XMLOutputter().outputString(info));
			ps.executeUpdate();
		}
	}

	@Override
	public void setVerticalDatumInfo(Connection connection, String verticalDatumSetXml, boolean failIfExists)
			throws SQLException
	{
		Element set = parse(verticalDatumSetXml);
		if (!(INFO + "-set").equals(set.getName()))
		{
			throw H2Support.error(H2Support.INVALID, "Not a vertical-datum-info-set: " + set.getName());
		}
		for (Object child : set.getChildren(INFO))
		{
			Element info = (Element) child;
			setVerticalDatumInfo(connection, info.getAttributeValue("office"), info.getChildTextTrim("location"),
					new XMLOutputter().outputString(info), failIfExists);
		}
	}
}
