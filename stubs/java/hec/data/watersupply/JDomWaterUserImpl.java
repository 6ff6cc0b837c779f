// Stand-in for the maker's water user model class: an IWaterUser held in memory.
package hec.data.watersupply;

import hec.data.location.LocationTemplate;

public class JDomWaterUserImpl implements IWaterUser
{
	private final LocationTemplate _projectLocationRef;
	private final String _entityName;
	private final String _waterRight;

	public JDomWaterUserImpl(LocationTemplate projectLocationRef, String entityName, String waterRight)
	{
		_projectLocationRef = projectLocationRef;
		_entityName = entityName;
		_waterRight = waterRight;
	}

	@Override
	public LocationTemplate getProjectLocationRef()
	{
		return _projectLocationRef;
	}

	@Override
	public String getEntityName()
	{
		return _entityName;
	}

	@Override
	public String getWaterRight()
	{
		return _waterRight;
	}
}
