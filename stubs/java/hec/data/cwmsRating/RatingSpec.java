// Stand-in for the maker's hec.data.cwmsRating.RatingSpec: a rating specification to store, written
// in the XML form of RatingXml.
package hec.data.cwmsRating;

import hec.data.DataSetException;
import hec.data.rating.JDomRatingSpecification;

import org.jdom.Element;

public class RatingSpec
{
	private final JDomRatingSpecification _specification;
	private final String _description;

	public RatingSpec(String officeId, String ratingSpecId, String description) throws DataSetException
	{
		_specification = new JDomRatingSpecification(officeId, ratingSpecId);
		_description = description;
	}

	/** Reads a rating-spec element of the RatingXml form; the id is built from its parts. */
	public static RatingSpec fromXml(Element element) throws DataSetException
	{
		return new RatingSpec(element.getAttributeValue(RatingXml.OFFICE_ID),
				element.getChildTextTrim("location-id") + "." + element.getChildTextTrim("template-id") + "."
						+ element.getChildTextTrim("version"),
				element.getChildText("description"));
	}

	public JDomRatingSpecification getSpecification()
	{
		return _specification;
	}

	public String getRatingSpecId()
	{
		return _specification.toString();
	}

	public String getDescription()
	{
		return _description;
	}

	public Element toXmlElement()
	{
		String specId = getRatingSpecId();
		String templateId = _specification.getTemplate().toString();
		Element element = RatingXml.withOffice("rating-spec", _specification.getLocationRef().getOfficeId());
		RatingXml.addChild(element, "rating-spec-id", specId);
		RatingXml.addChild(element, "template-id", templateId);
		RatingXml.addChild(element, "location-id", _specification.getLocationRef().getLocationId());
		RatingXml.addChild(element, "version", specId.substring(specId.lastIndexOf('.') + 1));
		RatingXml.addChild(element, "description", _description);
		return element;
	}

	public String toXmlString(String indent, int level)
	{
		return RatingXml.toXmlString(toXmlElement(), indent, level);
	}
}
