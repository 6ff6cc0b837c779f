// Stand-in for the maker's hec.login.gui.ColumnGetterSetter: reads and writes one column of a
// server setup table for a server entry.
package hec.login.gui;

import hec.serversuite.data.ServerInfo;

public interface ColumnGetterSetter
{
	void setColumnValueAt(ServerInfo serverInfo, int column, Object value);

	Object getColumnValueAt(ServerInfo serverInfo, int column);
}
