// Stand-in for the maker's hec.login.gui.ServerInfoDelegate: what a server setup dialog hands its
// edited server list to (the login dialog).
package hec.login.gui;

import java.util.List;

import hec.serversuite.data.ServerInfo;

public interface ServerInfoDelegate
{
	/** Takes the server list as the setup dialog left it. */
	void setServerInfoList(List<ServerInfo> servers);
}
