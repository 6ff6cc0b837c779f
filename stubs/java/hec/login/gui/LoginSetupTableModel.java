// Stand-in for the maker's server setup table model: one row per server entry. Columns 0 to 3 are
// the entry's name, host, port and description (tooltip); column 4, when a column info is put
// there, is the entry's extra column. Further columns read and write through the getter/setter put
// for them.
package hec.login.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

import hec.serversuite.data.ServerInfo;

public class LoginSetupTableModel extends AbstractTableModel
{
	/** Index of the column that holds ServerInfo's extra column. */
	public static final int EXTRA_COLUMN = 4;

	private final TreeMap<Integer, LoginSetupColumnInfo> _columnInfos = new TreeMap<>();
	private final Map<Integer, ColumnGetterSetter> _getterSetters = new TreeMap<>();
	private final List<ServerInfo> _rows = new ArrayList<>();

	public LoginSetupTableModel()
	{
		putColumnInfo(0, new LoginSetupColumnInfo("Name", String.class));
		putColumnInfo(1, new LoginSetupColumnInfo("Host", String.class));
		putColumnInfo(2, new LoginSetupColumnInfo("Port", String.class));
		putColumnInfo(3, new LoginSetupColumnInfo("Description", String.class));
	}

	public void putColumnInfo(int column, LoginSetupColumnInfo info)
	{
		_columnInfos.put(column, info);
		fireTableStructureChanged();
	}

	public void putColumnGetterSetter(int column, ColumnGetterSetter getterSetter)
	{
		_getterSetters.put(column, getterSetter);
	}

	public List<ServerInfo> getRows()
	{
		return new ArrayList<>(_rows);
	}

	public void setRows(List<ServerInfo> rows)
	{
		_rows.clear();
		_rows.addAll(rows);
		fireTableDataChanged();
	}

	public void addRow(ServerInfo serverInfo)
	{
		_rows.add(serverInfo);
		fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
	}

	public void removeRow(int row)
	{
		_rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	@Override
	public int getRowCount()
	{
		return _rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return _columnInfos.isEmpty() ? 0 : _columnInfos.lastKey() + 1;
	}

	@Override
	public String getColumnName(int column)
	{
		LoginSetupColumnInfo info = _columnInfos.get(column);
		return info == null ? "" : info.getName();
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		LoginSetupColumnInfo info = _columnInfos.get(column);
		return info == null ? Object.class : info.getColumnClass();
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		ServerInfo serverInfo = _rows.get(row);
		ColumnGetterSetter getterSetter = _getterSetters.get(column);
		if (getterSetter != null)
		{
			return getterSetter.getColumnValueAt(serverInfo, column);
		}
		switch (column)
		{
			case 0: return serverInfo.getDisplayName();
			case 1: return serverInfo.getHost();
			case 2: return serverInfo.getPort() == null ? null : serverInfo.getPort().toString();
			case 3: return serverInfo.getTooltip();
			case EXTRA_COLUMN: return serverInfo.getExtraColumn1();
			default: return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		ServerInfo serverInfo = _rows.get(row);
		String text = value == null ? null : value.toString();
		ColumnGetterSetter getterSetter = _getterSetters.get(column);
		if (getterSetter != null)
		{
			getterSetter.setColumnValueAt(serverInfo, column, value);
		}
		else if (column == 0)
		{
			serverInfo.setDisplayName(text);
		}
		else if (column == 1)
		{
			serverInfo.setHost(text);
		}
		else if (column == 2)
		{
			serverInfo.setPort(text);
		}
		else if (column == 3)
		{
			serverInfo.setTooltip(text);
		}
		else if (column == EXTRA_COLUMN)
		{
			serverInfo.setExtraColumn1(text);
		}
		fireTableRowsUpdated(row, row);
	}
}
