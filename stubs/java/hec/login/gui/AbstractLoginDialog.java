// Stand-in for the maker's hec.login.gui.AbstractLoginDialog: a modal login dialog with a server
// combo box, user and password fields, Login, Cancel and Setup buttons and a styled status pane.
// The buttons, Enter in the text fields and a change of server call the hooks a subclass fills in.
// While it is shown, warnings logged by the program (such as a refused login) appear in the status
// pane. It takes the server list a setup dialog hands back (ServerInfoDelegate).
package hec.login.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import hec.serversuite.data.ServerInfo;

public abstract class AbstractLoginDialog extends JDialog implements ServerInfoDelegate
{
	protected JButton jButtonLoginSetup = new JButton("Setup");
	protected JComboBox<ServerInfo> jComboBoxServer = new JComboBox<>();
	/** True until a subclass accepts a login; closing or cancelling leaves it true. */
	protected boolean _canceled = true;
	protected DefaultLoginSetup _loginSetup;
	protected List<ServerInfo> _serverInfoList = new ArrayList<>();
	/** True while a child dialog of this one is open. */
	protected boolean _errorDialogOpen;

	private final JLabel _label = new JLabel(" ");
	private final JTextField _userField = new JTextField(20);
	private final JPasswordField _passwordField = new JPasswordField(20);
	private final JTextPane _statusPane = new JTextPane();
	private final Handler _statusHandler = new StatusHandler();

	protected AbstractLoginDialog()
	{
		this(null);
	}

	protected AbstractLoginDialog(Window parent)
	{
		super(parent, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				actionPerformedCancel(null);
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				Logger.getLogger("").removeHandler(_statusHandler);
			}
		});
		JButton login = new JButton("Login");
		JButton cancel = new JButton("Cancel");
		login.addActionListener(this::actionPerformedLogin);
		cancel.addActionListener(this::actionPerformedCancel);
		jButtonLoginSetup.addActionListener(this::actionPerformedSetup);
		_userField.addActionListener(e -> enterPressed());
		_passwordField.addActionListener(e -> enterPressed());
		jComboBoxServer.addActionListener(e -> setCurrentServerToolTip());
		_statusPane.setEditable(false);
		name(login, "login");
		name(cancel, "cancel");
		name(jButtonLoginSetup, "setup");
		name(jComboBoxServer, "server");
		name(_userField, "user");
		name(_passwordField, "password");
		name(_statusPane, "status");

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		addRow(form, 0, "Server:", jComboBoxServer);
		addRow(form, 1, "User:", _userField);
		addRow(form, 2, "Password:", _passwordField);
		JScrollPane status = new JScrollPane(_statusPane);
		status.setPreferredSize(new java.awt.Dimension(360, 80));
		GridBagConstraints c = new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(4, 0, 0, 0), 0, 0);
		form.add(status, c);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(login);
		buttons.add(cancel);
		buttons.add(jButtonLoginSetup);
		_label.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		getContentPane().add(_label, BorderLayout.NORTH);
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(login);
		_passwordField.setEnabled(!isPasswordFieldDisabled());
	}

	private static void name(JComponent component, String name)
	{
		component.setName(name);
	}

	private static void addRow(JPanel form, int row, String label, JComponent field)
	{
		form.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 6), 0, 0));
		form.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
	}

	protected abstract boolean isPasswordFieldDisabled();

	protected abstract void enterPressed();

	protected abstract void actionPerformedCancel(ActionEvent event);

	protected abstract void actionPerformedLogin(ActionEvent event);

	protected abstract void actionPerformedSetup(ActionEvent event);

	/** Puts the selected server's tooltip on the combo box and starts the status pane afresh with it. */
	protected void setCurrentServerToolTip()
	{
		_statusPane.setText("");
		ServerInfo server = getSelectedServer();
		String tip = server == null ? null : server.getTooltip() != null ? server.getTooltip() : server.getUrl();
		jComboBoxServer.setToolTipText(tip);
		if (tip != null)
		{
			addStatus("Server " + tip, new SimpleAttributeSet());
		}
	}

	protected void setLabel(String text)
	{
		_label.setText(text);
	}

	/** Adds one line to the status pane in the given style. */
	protected void addStatus(String text, AttributeSet attributes)
	{
		StyledDocument document = _statusPane.getStyledDocument();
		try
		{
			document.insertString(document.getLength(), text + "\n", attributes);
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected void cancelDialog()
	{
		_canceled = true;
		setVisible(false);
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/** Offers the given servers and selects the first. */
	public void fillForm(List<ServerInfo> servers)
	{
		_serverInfoList = new ArrayList<>(servers);
		jComboBoxServer.setModel(new DefaultComboBoxModel<>(_serverInfoList.toArray(new ServerInfo[0])));
		setCurrentServerToolTip();
	}

	public List<ServerInfo> getServers()
	{
		return _serverInfoList;
	}

	/** Takes the list a setup dialog edited and keeps the selected server when it is still there. */
	@Override
	public void setServerInfoList(List<ServerInfo> servers)
	{
		ServerInfo selected = getSelectedServer();
		fillForm(servers);
		if (selected != null && servers.contains(selected))
		{
			setSelectedServer(selected);
		}
	}

	public void setSelectedServer(ServerInfo server)
	{
		jComboBoxServer.setSelectedItem(server);
	}

	public ServerInfo getSelectedServer()
	{
		return (ServerInfo) jComboBoxServer.getSelectedItem();
	}

	public void setUsername(String user)
	{
		_userField.setText(user);
	}

	public String getUsername()
	{
		return _userField.getText();
	}

	public void setPassword(String password)
	{
		_passwordField.setText(password);
	}

	public String getPassword()
	{
		return new String(_passwordField.getPassword());
	}

	/** Showing blocks until the dialog is hidden again; warnings logged meanwhile go to the status pane. */
	@Override
	public void setVisible(boolean visible)
	{
		Logger root = Logger.getLogger("");
		if (visible && !isVisible())
		{
			pack();
			setLocationRelativeTo(getOwner());
			root.addHandler(_statusHandler);
		}
		else if (!visible)
		{
			root.removeHandler(_statusHandler);
		}
		super.setVisible(visible);
	}

	/** Shows warnings in red in the status pane, with the message of their first cause. */
	private final class StatusHandler extends Handler
	{
		private final SimpleFormatter _formatter = new SimpleFormatter();

		@Override
		public void publish(LogRecord record)
		{
			if (record.getLevel().intValue() < Level.WARNING.intValue())
			{
				return;
			}
			StringBuilder text = new StringBuilder(_formatter.formatMessage(record));
			Throwable cause = record.getThrown();
			while (cause != null && cause.getCause() != null)
			{
				cause = cause.getCause();
			}
			if (cause != null)
			{
				text.append(": ").append(cause.getMessage());
			}
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			StyleConstants.setForeground(attributes, Color.RED);
			SwingUtilities.invokeLater(() -> addStatus(text.toString(), attributes));
		}

		@Override
		public void flush()
		{
		}

		@Override
		public void close()
		{
		}
	}
}
