// Stand-in for the maker's hec.login.gui.LoginSetupColumnInfo: name and value class of one column
// of a server setup table.
package hec.login.gui;

public class LoginSetupColumnInfo
{
	private final String _name;
	private final Class<?> _columnClass;

	public LoginSetupColumnInfo(String name, Class<?> columnClass)
	{
		_name = name;
		_columnClass = columnClass;
	}

	public String getName() { return _name; }

	public Class<?> getColumnClass() { return _columnClass; }
}
