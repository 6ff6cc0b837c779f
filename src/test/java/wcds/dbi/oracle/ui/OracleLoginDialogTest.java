/*
 * Drives the Oracle login dialog end to end through a host thread. Each window test submits the
 * factory's connect() on a single-thread executor, polls the window list until the dialog shows,
 * then reads, types into and clicks named components on the event dispatch thread. The connect's
 * Future carries the outcome: it completes after a good login and fails with
 * UndefinedDbConnectionException after a cancel. Preferences live under a temporary user root and
 * are cleared before each test, and all windows are disposed after it. The last test checks
 * server-entry parsing with no window.
 */
package wcds.dbi.oracle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hec.db.ConnectionFactory;
import hec.db.DataAccessFactory;
import hec.db.DbConnection;
import hec.db.UndefinedDbConnectionException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import wcds.dbi.oracle.OracleDirectDataAccessFactoryImpl;
import wcds.dbi.oracle.OracleDirectDataAccessFactoryTest;

/** The login dialog in a real Swing window, reached as the host reaches it: through the factory's connect(). */
public class OracleLoginDialogTest
{
	/**
	 * Runs once when the class loads, before any test touches Preferences.
	 */
	static
	{
		try
		{
			// The dialog's preferences go to a scratch folder, never the user's own.
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		}
		catch (java.io.IOException e)
		{
			// A failed temp folder stops class loading, so no test runs without the scratch root.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * connect() does not return until the dialog closes, so it runs here while the test thread
	 * drives the dialog.
	 */
	private final ExecutorService _host = Executors.newSingleThreadExecutor();

	@Before
	public void clearPreferences() throws Exception
	{
		// The tests read oracle_url and oracle_user from this node; clearing it stops one test's
		// saved server and user from prefilling the next.
		Preferences.userNodeForPackage(OracleClientSecurityImpl.class).clear();
	}

	@After
	public void closeWindows() throws Exception
	{
		// Waits on the EDT so a dialog left open by a failed test is gone before the next test's
		// awaitShowing could pick it up.
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		_host.shutdownNow();
	}

	/** A factory for a host that gives no password but lets the login dialog ask. */
	private static DataAccessFactory askingFactory(String url, String user) throws Exception
	{
		// No session office is given.
		return askingFactory(url, user, null);
	}

	private static DataAccessFactory askingFactory(String url, String user, String sessionOfficeId) throws Exception
	{
		DbConnection dbConnection = new DbConnection("db-oracle");
		dbConnection.setDatabaseUrl(url);
		dbConnection.setUserName(user);
		dbConnection.setSessionOfficeId(sessionOfficeId);
		// Naming the security class and turning on the security login make connect() show the
		// dialog, as every window test relies on; no password is set.
		dbConnection.setSecurityClassName(OracleClientSecurityImpl.class.getName());
		dbConnection.setShowSecurityLogin(true);
		return ConnectionFactory.newInstance(dbConnection);
	}

	private static String newServerUrl()
	{
		// A JDBC URL of the form jdbc:oracle:thin:@h:1521:DB becomes //h:1521:DB:SWT, a server
		// entry with office SWT.
		return OracleDirectDataAccessFactoryTest.newUrl().replace("jdbc:oracle:thin:@", "//") + ":SWT";
	}

	private static <T> T onEdt(Callable<T> callable) throws Exception
	{
		// The one-slot array carries the value out of the lambda; invokeAndWait returns only after
		// it is written.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = callable.call();
			}
			catch (Exception e)
			{
				// Runnable cannot throw checked exceptions, so they are wrapped, and invokeAndWait
				// reports them as an InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	private static <W extends Window> W awaitShowing(Class<W> type) throws Exception
	{
		// The host thread opens the window on its own schedule, so this polls 200 times at 50 ms,
		// about ten seconds.
		for (int i = 0; i < 200; i++)
		{
			W found = onEdt(() -> {
				for (Window w : Window.getWindows())
				{
					// isShowing skips windows that exist but are not on screen.
					if (type.isInstance(w) && w.isShowing())
					{
						return type.cast(w);
					}
				}
				return null;
			});
			if (found != null)
			{
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " was not shown");
	}

	private static <C extends Component> C find(Container container, String name, Class<C> type)
	{
		// Depth-first search on the names set with setName; the first match wins and null means
		// none.
		for (Component c : container.getComponents())
		{
			if (name.equals(c.getName()) && type.isInstance(c))
			{
				return type.cast(c);
			}
			if (c instanceof Container)
			{
				C found = find((Container) c, name, type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Window w, String name) throws Exception
	{
		// A wrong name fails with a NullPointerException, wrapped by onEdt.
		return onEdt(() -> find(w, name, JTextComponent.class).getText());
	}

	private static void type(Window w, String name, String value) throws Exception
	{
		onEdt(() -> { find(w, name, JTextComponent.class).setText(value); return null; });
	}

	/** Clicks later, so that a click which opens a modal window does not hold up the test. */
	private static void click(Window w, String name)
	{
		// The click is only queued, so its effect must be awaited by polling or a Future; a wrong
		// name throws on the EDT, not in the test.
		SwingUtilities.invokeLater(() -> find(w, name, AbstractButton.class).doClick());
	}

	private Future<?> connectInBackground(DataAccessFactory factory)
	{
		// Returning null makes this a Callable, so a failure of connect() reaches Future.get as
		// the cause of an ExecutionException.
		return _host.submit(() -> { factory.connect(); return null; });
	}

	/** Cancel closes the dialog and the connect fails: the login info stays undefined. */
	private static void cancelLeavesTheLoginUndefined(OracleLoginDialog dialog, Future<?> connected) throws Exception
	{
		click(dialog, "cancel");
		try
		{
			// A TimeoutException after 20 seconds escapes and fails the test.
			connected.get(20, TimeUnit.SECONDS);
			fail("a cancelled login must not connect");
		}
		catch (ExecutionException e)
		{
			assertTrue(e.getCause() instanceof UndefinedDbConnectionException);
		}
	}

	@Test(timeout = 60000)
	public void loginInTheDialogConnectsAndTheNextStartReadsThePreferences() throws Exception
	{
		// The host gives the URL in JDBC form and a session office; the dialog offers both as a server entry.
		String jdbcUrl = OracleDirectDataAccessFactoryTest.newUrl();
		// For a JDBC URL jdbc:oracle:thin:@h:1521:DB this gives //h:1521:DB:SWF, the entry the
		// login should save.
		String serverUrl = jdbcUrl.replace("jdbc:oracle:thin:@", "//") + ":SWF";
		DataAccessFactory factory = askingFactory(jdbcUrl, OracleDirectDataAccessFactoryTest.DEMO_USER, "SWF");
		Future<?> connected = connectInBackground(factory);
		OracleLoginDialog dialog = awaitShowing(OracleLoginDialog.class);
		OracleServerInfo selected = onEdt(() -> (OracleServerInfo) dialog.getSelectedServer());
		// The selected entry splits back into the host's JDBC URL and office.
		assertEquals(List.of(jdbcUrl, "SWF"), List.of(selected.getJdbcUrl(), selected.getOfficeId()));
		assertEquals(OracleDirectDataAccessFactoryTest.DEMO_USER, text(dialog, "user"));
		type(dialog, "password", OracleDirectDataAccessFactoryTest.DEMO_PASSWORD);
		click(dialog, "login");
		// Returns only once the dialog's login has connected, and rethrows any connect failure.
		connected.get(20, TimeUnit.SECONDS);
		Connection connection = factory.getPooledConnection();
		assertEquals(OracleDirectDataAccessFactoryTest.DEMO_USER, connection.getMetaData().getUserName());
		factory.closeConnection(connection, false);
		Preferences prefs = Preferences.userNodeForPackage(OracleClientSecurityImpl.class);
		// Only a successful login is expected to have saved the entry and the user.
		assertEquals(serverUrl, prefs.get("oracle_url", null));
		assertEquals(OracleDirectDataAccessFactoryTest.DEMO_USER, prefs.get("oracle_user", null));

		// Next start: no URL and no user; both come back from the preferences.
		DataAccessFactory next = askingFactory(null, null);
		connected = connectInBackground(next);
		OracleLoginDialog shown = awaitShowing(OracleLoginDialog.class);
		assertEquals(serverUrl, onEdt(() -> shown.getSelectedServer().getUrl()));
		assertEquals(OracleDirectDataAccessFactoryTest.DEMO_USER, text(shown, "user"));
		type(shown, "password", OracleDirectDataAccessFactoryTest.DEMO_PASSWORD);
		click(shown, "login");
		connected.get(20, TimeUnit.SECONDS);
		// This factory got no office, so SWF can only come from the saved entry's last part.
		assertEquals("SWF", ((OracleDirectDataAccessFactoryImpl) next).getConnectionLoginInfo().getUserOfficeId());
	}

	@Test(timeout = 60000)
	public void wrongPasswordKeepsTheDialogOpenAndCancelLeavesTheLoginUndefined() throws Exception
	{
		DataAccessFactory factory = askingFactory(newServerUrl(), OracleDirectDataAccessFactoryTest.DEMO_USER);
		Future<?> connected = connectInBackground(factory);
		OracleLoginDialog dialog = awaitShowing(OracleLoginDialog.class);
		type(dialog, "password", "wrong");
		click(dialog, "login");
		// The status text changes after the login attempt, so this polls up to 100 times at 50 ms.
		for (int i = 0; i < 100 && !text(dialog, "status").contains("password"); i++)
		{
			Thread.sleep(50);
		}
		// The status text is the message, so a failure shows what the dialog said.
		assertTrue(text(dialog, "status"), text(dialog, "status").contains("Wrong user name or password"));
		assertTrue(onEdt(dialog::isShowing));

		cancelLeavesTheLoginUndefined(dialog, connected);
		// A login that failed and was cancelled saved no server.
		assertNull(Preferences.userNodeForPackage(OracleClientSecurityImpl.class).get("oracle_url", null));

		// the refused password is not kept: the next connect asks again
		connected = connectInBackground(factory);
		dialog = awaitShowing(OracleLoginDialog.class);
		type(dialog, "password", OracleDirectDataAccessFactoryTest.DEMO_PASSWORD);
		click(dialog, "login");
		connected.get(20, TimeUnit.SECONDS);
	}

	@Test(timeout = 60000)
	public void setupListsTheOracleColumnsAndAnAddedServerShowsInTheList() throws Exception
	{
		String serverUrl = newServerUrl();
		Future<?> connected = connectInBackground(askingFactory(serverUrl, OracleDirectDataAccessFactoryTest.DEMO_USER));
		OracleLoginDialog dialog = awaitShowing(OracleLoginDialog.class);
		click(dialog, "setup");
		OracleLoginSetup setup = awaitShowing(OracleLoginSetup.class);
		JTable table = find(setup, "servers", JTable.class);
		// For //localhost:1521:DB:SWT, splitting on ':' gives //localhost, 1521, DB and SWT, so
		// index 2 is the SID.
		String sid = serverUrl.split(":")[2];
		onEdt(() -> {
			// Row 0 is the host's own entry.
			assertEquals("SID", table.getColumnName(4));
			assertEquals("JDBC Url", table.getColumnName(5));
			assertEquals("Office Id", table.getColumnName(6));
			assertEquals(sid, table.getValueAt(0, 4));
			assertEquals("localhost:1521:" + sid, table.getValueAt(0, 5));
			assertEquals("SWT", table.getValueAt(0, 6));
			return null;
		});
		// Add appends row 1; column 3 is left empty.
		click(setup, "Add");
		onEdt(() -> {
			table.setValueAt("backup", 1, 0);
			table.setValueAt("db2", 1, 1);
			table.setValueAt("1522", 1, 2);
			table.setValueAt("CWMS", 1, 4);
			table.setValueAt("SPK", 1, 6);
			return null;
		});
		click(setup, "OK");
		// OK fills the combo later, so this waits for a second item.
		JComboBox<?> servers = find(dialog, "server", JComboBox.class);
		for (int i = 0; i < 100 && onEdt(servers::getItemCount) < 2; i++)
		{
			Thread.sleep(50);
		}
		OracleServerInfo added = (OracleServerInfo) onEdt(() -> servers.getItemAt(1));
		// Name, host, port, SID and office give name//host:port:SID:office.
		assertEquals("backup//db2:1522:CWMS:SPK", added.toSerializeString());
		assertEquals("jdbc:oracle:thin:@db2:1522:CWMS", added.getJdbcUrl());
		cancelLeavesTheLoginUndefined(dialog, connected);
	}

	@Test
	public void serverEntriesParseAndFormat()
	{
		// An entry is name//host:port:SID:office.
		OracleServerInfo office = new OracleServerInfo("prod//h:1521:CWMS:SWT");
		assertEquals("h", office.getHost());
		assertEquals(Integer.valueOf(1521), office.getPort());
		assertEquals("CWMS", office.getExtraColumn1());
		assertEquals("SWT", office.getOfficeId());
		assertEquals("//h:1521:CWMS:SWT", office.getUrl());
		assertEquals("prod//h:1521:CWMS:SWT", office.toSerializeString());
		assertEquals(office, new OracleServerInfo(office.toSerializeString()));

		// With three colon parts there is no office.
		OracleServerInfo old = new OracleServerInfo("old//h:1521:CWMS");
		assertNull(old.getOfficeId());
		assertEquals("jdbc:oracle:thin:@h:1521:CWMS", old.getJdbcUrl());

		// Only the last colon part is the office; the rest after // is the connect descriptor.
		OracleServerInfo failover = new OracleServerInfo("fo//(DESCRIPTION=(ADDRESS=(HOST=h)))/svc:SWT");
		assertEquals("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=h)))/svc", failover.getJdbcUrl());
		assertEquals("SWT", failover.getOfficeId());
		// Entries with and without an office differ.
		assertNotEquals(office, old);
	}
}
