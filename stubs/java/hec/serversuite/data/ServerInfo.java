// Stand-in for the maker's hec.serversuite.data.ServerInfo: one server entry of a login dialog's
// list (host, port, one extra column such as a SID, display name and tooltip). Its text form is
// the display name followed by getUrl(), which subclasses may give another form.
package hec.serversuite.data;

import java.util.Objects;

public class ServerInfo
{
	private String _host;
	private Integer _port;
	private String _extraColumn1;
	private String _displayName;
	private String _tooltip;

	public ServerInfo()
	{
	}

	public String getHost() { return _host; }

	public void setHost(String host) { _host = host; }

	public Integer getPort() { return _port; }

	/** Text that is no whole number, such as "1521/svc", leaves no port. */
	public void setPort(String port)
	{
		try
		{
			_port = port == null ? null : Integer.valueOf(port.trim());
		}
		catch (NumberFormatException e)
		{
			_port = null;
		}
	}

	public String getExtraColumn1() { return _extraColumn1; }

	public void setExtraColumn1(String extraColumn1) { _extraColumn1 = extraColumn1; }

	public String getDisplayName() { return _displayName; }

	public void setDisplayName(String displayName) { _displayName = displayName; }

	public String getTooltip() { return _tooltip; }

	public void setTooltip(String tooltip) { _tooltip = tooltip; }

	/** "//host:port:extra". */
	public String getUrl()
	{
		return "//" + _host + ":" + _port + ":" + _extraColumn1;
	}

	/** The display name followed by getUrl(), the form a list of servers is stored in. */
	public String toSerializeString()
	{
		return (_displayName == null ? "" : _displayName) + getUrl();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		ServerInfo that = (ServerInfo) o;
		return Objects.equals(_host, that._host) && Objects.equals(_port, that._port)
				&& Objects.equals(_extraColumn1, that._extraColumn1) && Objects.equals(_displayName, that._displayName);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_host, _port, _extraColumn1, _displayName);
	}

	/** The display name, or host:port when there is none. */
	@Override
	public String toString()
	{
		return _displayName != null && !_displayName.isEmpty() ? _displayName : _host + ":" + _port;
	}
}
