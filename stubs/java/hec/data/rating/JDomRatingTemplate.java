// Stand-in for the maker's hec.data.rating.JDomRatingTemplate: a template built from its id,
// "ind1,ind2,...;dep.version".
package hec.data.rating;

import hec.data.DataSetException;
import hec.data.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JDomRatingTemplate implements IRatingTemplate
{
	private final RatingOffice _office;
	private final String _templateId;
	private final List<Parameter> _independentParameters = new ArrayList<>();
	private final Parameter _dependentParameter;

	public JDomRatingTemplate(String officeId, String templateId) throws DataSetException
	{
		int dot = templateId == null ? -1 : templateId.indexOf('.');
		int semicolon = templateId == null ? -1 : templateId.indexOf(';');
		if (semicolon <= 0 || dot <= semicolon + 1 || dot == templateId.length() - 1)
		{
			throw new DataSetException("Not a rating template id (ind1,...;dep.version): " + templateId);
		}
		for (String parameter : templateId.substring(0, semicolon).split(","))
		{
			_independentParameters.add(new Parameter(parameter));
		}
		_dependentParameter = new Parameter(templateId.substring(semicolon + 1, dot));
		_office = new RatingOffice(officeId);
		_templateId = templateId;
	}

	@Override
	public RatingOffice getOfficeId()
	{
		return _office;
	}

	@Override
	public Parameter getDependentParameter()
	{
		return _dependentParameter;
	}

	@Override
	public List<Parameter> getIndependentParameterList()
	{
		return Collections.unmodifiableList(_independentParameters);
	}

	@Override
	public int compareTo(IRatingTemplate other)
	{
		return RatingIds.compare(_office.getOfficeId(), _templateId, other.getOfficeId().getOfficeId(), other.toString());
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof IRatingTemplate && compareTo((IRatingTemplate) other) == 0;
	}

	@Override
	public int hashCode()
	{
		return RatingIds.hash(_office.getOfficeId(), _templateId);
	}

	@Override
	public String toString()
	{
		return _templateId;
	}
}
