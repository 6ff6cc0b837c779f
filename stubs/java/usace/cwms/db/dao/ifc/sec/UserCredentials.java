// Stand-in for the maker's usace.cwms.db.dao.ifc.sec.UserCredentials: what the database answers to
// an application login or logout, the session's id and the last login and logout times.
package usace.cwms.db.dao.ifc.sec;

import java.time.ZonedDateTime;

public class UserCredentials
{
	private final String _uuid;
	private final ZonedDateTime _lastLoginTime;
	private final ZonedDateTime _lastLogoutTime;

	public UserCredentials(String uuid, ZonedDateTime lastLoginTime, ZonedDateTime lastLogoutTime)
	{
		_uuid = uuid;
		_lastLoginTime = lastLoginTime;
		_lastLogoutTime = lastLogoutTime;
	}

	public String getUuid()
	{
		return _uuid;
	}

	public ZonedDateTime getLastLoginTime()
	{
		return _lastLoginTime;
	}

	public ZonedDateTime getLastLogoutTime()
	{
		return _lastLogoutTime;
	}
}
