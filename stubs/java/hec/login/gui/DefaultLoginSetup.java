// Stand-in for the maker's hec.login.gui.DefaultLoginSetup: a modal dialog with a table of the
// servers a login dialog offers. Add makes a new entry of the class given to fillForm, Remove drops
// the selected one, OK hands the list to the delegate and Cancel hands nothing back (edited cells
// change the entries themselves). Subclasses add columns in configureTableModel.
package hec.login.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import hec.serversuite.data.ServerInfo;

public class DefaultLoginSetup extends JDialog
{
	protected List<Integer> _colWidthsList;
	protected LoginSetupTableModel _tableModel;
	private final ServerInfoDelegate _delegate;
	private final JTable _table;
	private Class<? extends ServerInfo> _serverInfoClass = ServerInfo.class;

	public DefaultLoginSetup(Window parent, ServerInfoDelegate delegate, String title)
	{
		super(parent, title, ModalityType.APPLICATION_MODAL);
		_delegate = delegate;
		configureTableModel();
		_table = new JTable(_tableModel);
		_table.setName("servers");
		for (int i = 0; i < _colWidthsList.size() && i < _table.getColumnCount(); i++)
		{
			_table.getColumnModel().getColumn(i).setPreferredWidth(_colWidthsList.get(i));
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button("Add", e -> addServer()));
		buttons.add(button("Remove", e -> removeServer()));
		buttons.add(button("OK", e -> ok()));
		buttons.add(button("Cancel", e -> setVisible(false)));
		getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	private static JButton button(String text, java.awt.event.ActionListener listener)
	{
		JButton button = new JButton(text);
		button.setName(text);
		button.addActionListener(listener);
		return button;
	}

	/** Makes the table model and the widths of its first columns. */
	protected void configureTableModel()
	{
		_tableModel = new LoginSetupTableModel();
		_colWidthsList = new ArrayList<>(List.of(120, 150, 60, 200));
	}

	/** Shows the given servers; Add makes entries of the given class through its no-argument constructor. */
	public void fillForm(List<ServerInfo> servers, Class<? extends ServerInfo> serverInfoClass)
	{
		_serverInfoClass = serverInfoClass;
		_tableModel.setRows(servers == null ? new ArrayList<>() : servers);
	}

	private void addServer()
	{
		try
		{
			_tableModel.addRow(_serverInfoClass.getDeclaredConstructor().newInstance());
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot make a server entry of " + _serverInfoClass, e);
		}
	}

	private void removeServer()
	{
		int row = _table.getSelectedRow();
		if (row >= 0)
		{
			_tableModel.removeRow(row);
		}
	}

	private void ok()
	{
		if (_table.isEditing())
		{
			_table.getCellEditor().stopCellEditing();
		}
		_delegate.setServerInfoList(_tableModel.getRows());
		setVisible(false);
	}
}
