// Stand-in for the maker's hec.data.session.SessionInfo: an application login session, its id and
// the last login and logout times the database reported.
package hec.data.session;

import java.io.Serializable;
import java.time.ZonedDateTime;

public class SessionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String _uuid;
	private final ZonedDateTime _lastLoginTime;
	private final ZonedDateTime _lastLogoutTime;

	public SessionInfo(String uuid, ZonedDateTime lastLoginTime, ZonedDateTime lastLogoutTime)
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
