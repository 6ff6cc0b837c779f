// Part of the stand-ins for the maker's hec.data.cwmsRating: the one XML form of ratings that these
// classes write and the database stand-in (usace.cwms.db.h2.CwmsDbRatingH2) reads and writes:
//   <ratings>
//     <rating-template office-id="SWT"><parameters-id>Elev;Flow</parameters-id><version>Standard</version>
//       <description/></rating-template>
//     <rating-spec office-id="SWT"><rating-spec-id>KEYS.Elev;Flow.Standard.Production</rating-spec-id>
//       <template-id>Elev;Flow.Standard</template-id><location-id>KEYS</location-id>
//       <version>Production</version><description/></rating-spec>
//     <simple-rating office-id="SWT"><rating-spec-id>...</rating-spec-id><units-id>ft;cfs</units-id>
//       <effective-date>2020-01-01T00:00:00Z</effective-date><create-date>...</create-date>
//       <description/><rating-points><point><ind>700</ind><dep>0</dep></point>...</rating-points>
//     </simple-rating>
//   </ratings>
// A point has one <ind> per independent parameter; dates are ISO-8601 with an offset.
package hec.data.cwmsRating;

import java.util.stream.Collectors;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class RatingXml
{
	public static final String OFFICE_ID = "office-id";

	private RatingXml()
	{
	}

	/** The element, pretty printed with the indent, every line shifted right by level indents. */
	public static String toXmlString(Element element, String indent, int level)
	{
		Format format = Format.getPrettyFormat().setIndent(indent).setOmitDeclaration(true).setLineSeparator("\n");
		String prefix = indent.repeat(level);
		return new XMLOutputter(format).outputString(element).lines().map(line -> prefix + line)
				.collect(Collectors.joining("\n", "", "\n"));
	}

	/** A new element of the name holding the text, added to the parent. */
	public static Element addChild(Element parent, String name, String text)
	{
		Element child = new Element(name).setText(text == null ? "" : text);
		parent.addContent(child);
		return child;
	}

	static Element withOffice(String name, String officeId)
	{
		return new Element(name).setAttribute(OFFICE_ID, officeId);
	}
}
