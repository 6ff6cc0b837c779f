// Stand-in for the maker's hec.data.project.ProjectLock: a held lock of a project for an
// application.
package hec.data.project;

import hec.data.location.LocationTemplate;

import java.time.ZonedDateTime;

public class ProjectLock
{
	private final LocationTemplate _projectLocRef;
	private final String _applicationId;
	private final ZonedDateTime _acquireTime;
	private final String _sessionUser;
	private final String _osUser;
	private final String _sessionProgram;
	private final String _sessionMachine;

	public ProjectLock(LocationTemplate projectLocRef, String applicationId, ZonedDateTime acquireTime,
			String sessionUser, String osUser, String sessionProgram, String sessionMachine)
	{
		_projectLocRef = projectLocRef;
		_applicationId = applicationId;
		_acquireTime = acquireTime;
		_sessionUser = sessionUser;
		_osUser = osUser;
		_sessionProgram = sessionProgram;
		_sessionMachine = sessionMachine;
	}

	public LocationTemplate getProjectLocRef()
	{
		return _projectLocRef;
	}

	public String getApplicationId()
	{
		return _applicationId;
	}

	public ZonedDateTime getAcquireTime()
	{
		return _acquireTime;
	}

	public String getSessionUser()
	{
		return _sessionUser;
	}

	public String getOsUser()
	{
		return _osUser;
	}

	public String getSessionProgram()
	{
		return _sessionProgram;
	}

	public String getSessionMachine()
	{
		return _sessionMachine;
	}
}
