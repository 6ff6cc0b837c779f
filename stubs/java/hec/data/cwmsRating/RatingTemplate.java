// Stand-in for the maker's hec.data.cwmsRating.RatingTemplate: a rating template to store, written
// in the XML form of RatingXml.
package hec.data.cwmsRating;

import hec.data.DataSetException;
import hec.data.rating.JDomRatingTemplate;

import org.jdom.Element;

public class RatingTemplate
{
	private final JDomRatingTemplate _template;
	private final String _description;

	public RatingTemplate(String officeId, String templateId, String description) throws DataSetException
	{
		_template = new JDomRatingTemplate(officeId, templateId);
		_description = description;
	}

	/** Reads a rating-template element of the RatingXml form. */
	public static RatingTemplate fromXml(Element element) throws DataSetException
	{
		return new RatingTemplate(element.getAttributeValue(RatingXml.OFFICE_ID),
				element.getChildTextTrim("parameters-id") + "." + element.getChildTextTrim("version"),
				element.getChildText("description"));
	}

	public String getOfficeId()
	{
		return _template.getOfficeId().getOfficeId();
	}

	public String getTemplateId()
	{
		return _template.toString();
	}

	public String getParametersId()
	{
		return getTemplateId().substring(0, getTemplateId().indexOf('.'));
	}

	public String getVersion()
	{
		return getTemplateId().substring(getTemplateId().indexOf('.') + 1);
	}

	public String getDescription()
	{
		return _description;
	}

	public Element toXmlElement()
	{
		Element element = RatingXml.withOffice("rating-template", getOfficeId());
		RatingXml.addChild(element, "parameters-id", getParametersId());
		RatingXml.addChild(element, "version", getVersion());
		RatingXml.addChild(element, "description", _description);
		return element;
	}

	public String toXmlString(String indent, int level)
	{
		return RatingXml.toXmlString(toXmlElement(), indent, level);
	}
}
