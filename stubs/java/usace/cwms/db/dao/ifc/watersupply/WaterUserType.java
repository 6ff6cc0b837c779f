// Stand-in for the maker's water user transfer type of the water supply database interface: one
// water user (entity) of a project, as the database passes it.
package usace.cwms.db.dao.ifc.watersupply;

public class WaterUserType
{
	private final String _officeId;
	private final String _projectId;
	private final String _entityName;
	private final String _waterRight;

	public WaterUserType(String officeId, String projectId, String entityName, String waterRight)
	{
		_officeId = officeId;
		_projectId = projectId;
		_entityName = entityName;
		_waterRight = waterRight;
	}

	public String getOfficeId()
	{
		return _officeId;
	}

	public String getProjectId()
	{
		return _projectId;
	}

	public String getEntityName()
	{
		return _entityName;
	}

	public String getWaterRight()
	{
		return _waterRight;
	}
}
