// Stand-in for the maker's usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl: login info with value equality.
package usace.cwms.db.dao.util.connection;

import java.io.Serializable;
import java.util.Objects;

public class ConnectionLoginInfoImpl implements ConnectionLoginInfo, Serializable
{
	private static final long serialVersionUID = 1L;

	private String _url;
	private String _user;
	private String _password;
	private String _userOfficeId;

	public ConnectionLoginInfoImpl(String url, String user, String password, String userOfficeId)
	{
		_url = url;
		_user = user;
		_password = password;
		_userOfficeId = userOfficeId;
	}

	public ConnectionLoginInfoImpl(ConnectionLoginInfo other)
	{
		this(other.getUrl(), other.getUser(), other.getPassword(), other.getUserOfficeId());
	}

	@Override
	public boolean isValid()
	{
		return !isEmpty(_url) && !isEmpty(_user) && !isEmpty(_password);
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}

	@Override public String getUrl() { return _url; }

	@Override public void setUrl(String url) { _url = url; }

	@Override public String getUser() { return _user; }

	@Override public void setUser(String user) { _user = user; }

	@Override public String getPassword() { return _password; }

	@Override public void setPassword(String password) { _password = password; }

	@Override public String getUserOfficeId() { return _userOfficeId; }

	@Override public void setUserOfficeId(String userOfficeId) { _userOfficeId = userOfficeId; }

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ConnectionLoginInfo))
		{
			return false;
		}
		ConnectionLoginInfo other = (ConnectionLoginInfo) o;
		return Objects.equals(_url, other.getUrl()) && Objects.equals(_user, other.getUser())
				&& Objects.equals(_password, other.getPassword()) && Objects.equals(_userOfficeId, other.getUserOfficeId());
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_url, _user, _password, _userOfficeId);
	}
}
