// Stand-in for the maker's hec.data.rating.JDomRatingSpecification: a specification built from its
// parts or parsed from its id "location.ind1,...;dep.template version.version".
package hec.data.rating;

import hec.data.DataSetException;
import hec.data.Version;
import hec.data.location.LocationTemplate;

public class JDomRatingSpecification implements IRatingSpecification
{
	private final LocationTemplate _locationRef;
	private final JDomRatingTemplate _template;
	private final String _specId;

	public JDomRatingSpecification(LocationTemplate locationRef, JDomRatingTemplate template, Version version)
			throws DataSetException
	{
		String versionText = version == null ? null : version.toString();
		if (locationRef.getLocationId() == null || locationRef.getLocationId().isEmpty()
				|| locationRef.getLocationId().contains(".") || versionText == null || versionText.isEmpty()
				|| versionText.contains("."))
		{
			throw new DataSetException("Not a rating specification: location " + locationRef.getLocationId()
					+ ", version " + versionText);
		}
		_locationRef = locationRef;
		_template = template;
		_specId = locationRef.getLocationId() + "." + template + "." + versionText;
	}

	public JDomRatingSpecification(String officeId, String specId) throws DataSetException
	{
		this(new LocationTemplate(officeId, part(specId, 0, specId.indexOf('.'))),
				new JDomRatingTemplate(officeId, part(specId, specId.indexOf('.') + 1, specId.lastIndexOf('.'))),
				new Version(part(specId, specId.lastIndexOf('.') + 1, specId.length())));
	}

	private static String part(String specId, int start, int end) throws DataSetException
	{
		if (start < 0 || end <= start)
		{
			throw new DataSetException("Not a rating specification id (location.template id.version): " + specId);
		}
		return specId.substring(start, end);
	}

	@Override
	public LocationTemplate getLocationRef()
	{
		return _locationRef;
	}

	@Override
	public IRatingTemplate getTemplate()
	{
		return _template;
	}

	@Override
	public int compareTo(IRatingSpecification other)
	{
		return RatingIds.compare(_locationRef.getOfficeId(), _specId, other.getLocationRef().getOfficeId(),
				other.toString());
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof IRatingSpecification && compareTo((IRatingSpecification) other) == 0;
	}

	@Override
	public int hashCode()
	{
		return RatingIds.hash(_locationRef.getOfficeId(), _specId);
	}

	@Override
	public String toString()
	{
		return _specId;
	}
}
