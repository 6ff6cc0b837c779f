// Stand-in for the maker's hec.db.DbConnection: the connection settings the host hands to a plug-in.
package hec.db;

public class DbConnection implements Cloneable
{
	private final String _pluginName;
	private String _databaseUrl;
	private String _userName;
	private String _sessionOfficeId;
	private String _securityClassName;
	private boolean _showSecurityLogin;
	private boolean _alwaysShowSecurityLogin;
	private boolean _singleServerMode;
	private boolean _assignDefaultUserKey;

	public DbConnection(String pluginName)
	{
		_pluginName = pluginName;
	}

	public String getPluginName() { return _pluginName; }

	public String getDatabaseUrl() { return _databaseUrl; }

	public void setDatabaseUrl(String databaseUrl) { _databaseUrl = databaseUrl; }

	public String getUserName() { return _userName; }

	public void setUserName(String userName) { _userName = userName; }

	public String getSessionOfficeId() { return _sessionOfficeId; }

	public void setSessionOfficeId(String sessionOfficeId) { _sessionOfficeId = sessionOfficeId; }

	public String getSecurityClassName() { return _securityClassName; }

	public void setSecurityClassName(String securityClassName) { _securityClassName = securityClassName; }

	public boolean getShowSecurityLogin() { return _showSecurityLogin; }

	public void setShowSecurityLogin(boolean showSecurityLogin) { _showSecurityLogin = showSecurityLogin; }

	public boolean getAlwaysShowSecurityLogin() { return _alwaysShowSecurityLogin; }

	public void setAlwaysShowSecurityLogin(boolean alwaysShowSecurityLogin) { _alwaysShowSecurityLogin = alwaysShowSecurityLogin; }

	public boolean isSingleServerMode() { return _singleServerMode; }

	public void setSingleServerMode(boolean singleServerMode) { _singleServerMode = singleServerMode; }

	public boolean getAssignDefaultUserKey() { return _assignDefaultUserKey; }

	public void setAssignDefaultUserKey(boolean assignDefaultUserKey) { _assignDefaultUserKey = assignDefaultUserKey; }

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
