/*
 * Shows an Oracle login dialog when a login info needs filling in, then writes the result back
 * into that login info and into user preferences. A caller sets the login info and flags, then
 * calls generateValidConnectionLoginInfo. That call returns at once if the login info is already
 * valid or prompting is off. Otherwise it runs presentLoginDialog on the Swing event thread and
 * waits for it to finish. The dialog is prefilled from the login info and the "oracle_url",
 * "oracle_user" and "oracle_servers" keys, and generateConnectionInfo stores the choices. The
 * helpers read the login info without a null check, so a missing one ends as a logged warning.
 */
package wcds.dbi.oracle.ui;

import hec.serversuite.data.ServerInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;

import wcds.dbi.oracle.ConnectionLoginInfoSecurity;

public class OracleClientSecurityImpl implements ConnectionLoginInfoSecurity
{
    private final static Logger LOGGER = Logger.getLogger(OracleClientSecurityImpl.class.getName());
    private ConnectionLoginInfo _connectionLoginInfo;
    private boolean _showSecurityLogin;
    private boolean _singleServerMode;
    /**
     * Node holding the stored url, user and server list; when null, getPreferences falls back to
     * the user node for this class's package.
     */
    private Preferences _prefs;

    public void setPreferences(Preferences prefs)
    {
        _prefs = prefs;
    }

    public Preferences getPreferences()
    {
        Preferences prefs;
        if(_prefs == null)
        {
            prefs = Preferences.userNodeForPackage(this.getClass());
        }
        else
        {
            prefs = _prefs;
        }
        return prefs;
    }

    @Override
    public void setConnectionLoginInfo(ConnectionLoginInfo connectionLoginInfo)
    {
        _connectionLoginInfo = connectionLoginInfo;
    }

    @Override
    public void generateValidConnectionLoginInfo()
    {
        // A null login info does not return here; it goes on to the dialog path.
        if(_connectionLoginInfo != null
                && _connectionLoginInfo.isValid())
        {
            return;
        }
        if(!_showSecurityLogin)
        {
            return;
        }
        try
        {

            // invokeAndWait blocks the caller until presentLoginDialog has finished, so the login
            // info is already updated on return; on the event thread itself invokeAndWait throws,
            // hence the direct call.
            if(!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeAndWait(this::presentLoginDialog);
            }
            else
            {
                presentLoginDialog();
            }
        }
        catch(InterruptedException e)
        {
            LOGGER.log(Level.FINE, "Thread interuppted", e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for code further up the stack.
            Thread.currentThread().interrupt();
        }
        catch(InvocationTargetException e)
        {
            LOGGER.log(Level.FINE, "Thread interuppted", e);
        }
    }


    private void presentLoginDialog()
    {
        try
        {
            Preferences preferences = getPreferences();
            String dburl = getDbUrlFromPreferences(preferences);
            String user = getUserFromPreferences(preferences);
            // The password comes only from the login info; it is never read from or written to
            // preferences.
            String pass = _connectionLoginInfo.getPassword();
            OracleLoginDialog loginDialog = new OracleLoginDialog();
            loginDialog.setSingleServerMode(isSingleServerMode());
            List<String> serverList = new ArrayList<>();
            // Stored entries are joined, in some cases, by the current url at the front, as
            // decided by addServersFromPreferences.
            boolean addedDbUrl = addServersFromPreferences(preferences, dburl, serverList);

            List<ServerInfo> serverInfoList = new ArrayList<>();
            ServerInfo selectedServerInfo = null;
            // The first entry containing dburl is selected; for example, with dburl
            // "//db1:1521:ORCL:SWT" the entry "Main//db1:1521:ORCL:SWT" matches.
            for(String combinedString : serverList)
            {
                ServerInfo oracleServerInfo = new OracleServerInfo(combinedString);
                serverInfoList.add(oracleServerInfo);
                if(selectedServerInfo == null
                && dburl != null && !dburl.isEmpty()
                && combinedString.contains(dburl))
                {
                    selectedServerInfo = oracleServerInfo;
                }
            }
            // The added url has nothing before "//", so its parsed display name is empty and host
            // plus port, such as "db1:1521", is shown instead; the added entry sits first, so it
            // is the one selected.
            if(addedDbUrl && selectedServerInfo != null)
            {
                String displayName = selectedServerInfo.getHost() + ":" + selectedServerInfo.getPort();
                selectedServerInfo.setDisplayName(displayName);
            }
            loginDialog.fillForm(serverInfoList);
            if(selectedServerInfo != null)
            {
                loginDialog.setSelectedServer(selectedServerInfo);
            }
            loginDialog.setUsername(user);
            loginDialog.setPassword(pass);
            loginDialog.setVisible(true);

            // On cancel, neither the login info nor the preferences change.
            if(loginDialog.isCanceled())
            {
                return;
            }

            generateConnectionInfo(preferences, loginDialog);
        }
        catch(Throwable t)
        {
            LOGGER.log(Level.WARNING, "Error logging into Oracle.", t);
        }
    }

    /**
     * A user in the login info wins, even an empty one. Only a null one falls back to
     * "oracle_user", and then to the system account name when that is missing or empty.
     */
    private String getUserFromPreferences(Preferences preferences)
    {
        String user = _connectionLoginInfo.getUser();
        if(user == null)
        {
            if(preferences != null)
            {
                user = preferences.get("oracle_user", null);
            }
            if(user == null || user.isEmpty())
            {
                user = System.getProperty("user.name");
            }
        }
        return user;
    }

    /**
     * The login info url wins over the stored one, read in the "//" form of the server entries
     * when it is in JDBC form, with the login info's office when it has one. An empty url is not
     * replaced.
     */
    private String getDbUrlFromPreferences(Preferences preferences)
    {
        String dburl = _connectionLoginInfo.getUrl();
        String officeId = _connectionLoginInfo.getUserOfficeId();
        // Example: "jdbc:oracle:thin:@db1:1521:ORCL" with office "SWT" becomes
        // "//db1:1521:ORCL:SWT".
        if(dburl != null && dburl.matches("(?i)^jdbc:oracle:thin:@.*"))
        {
            dburl = dburl.replaceFirst("(?i)^jdbc:oracle:thin:@", "//") + (officeId == null ? "" : ":" + officeId);
        }
        if(dburl == null && preferences != null)
        {
            dburl = preferences.get("oracle_url", null);
        }
        return dburl;
    }

    /**
     * The stored text is split on ";". The url goes first only when it is not a substring of the
     * stored text, and the return value tells the caller whether it was added. With nothing
     * stored, a non-empty url becomes the only entry.
     */
    private boolean addServersFromPreferences(Preferences preferences, String dburl, List<String> serverList)
    {
        boolean addedDbUrl = false;
        String storedServers = preferences.get("oracle_servers", null);
        if(storedServers != null)
        {
            String[] storedServerArray = storedServers.split(";");
            if (storedServerArray != null && storedServerArray.length > 0)
            {
                serverList.addAll(Arrays.asList(storedServerArray));
            }
            if(dburl != null && !dburl.isEmpty() && !storedServers.contains(dburl))
            {
                serverList.add(0,dburl);
                addedDbUrl = true;
            }
        }
        else if(dburl != null && !dburl.isEmpty())
        {
            serverList.add(0,dburl);
            addedDbUrl = true;
        }
        return addedDbUrl;
    }

    /**
     * With no server selected, the login info's url becomes null and "oracle_url" keeps its old
     * value. The user is saved only when non-null, and the server list only when non-empty, so an
     * empty list never overwrites the stored one.
     */
    private void generateConnectionInfo(Preferences preferences, OracleLoginDialog loginDialog)
    {
        String user = loginDialog.getUsername();

        _connectionLoginInfo.setUser(user);
        _connectionLoginInfo.setPassword(loginDialog.getPassword());

        _connectionLoginInfo.setUserOfficeId(loginDialog.getOfficeId());
        OracleServerInfo selectedServer = (OracleServerInfo)loginDialog.getSelectedServer();
        String jdbcUrl = null;
        String url = null;
        if(selectedServer != null)
        {
            url = selectedServer.getUrl();
            jdbcUrl = selectedServer.getJdbcUrl();
        }
        _connectionLoginInfo.setUrl(jdbcUrl);
        if(url != null)
        {
            preferences.put("oracle_url", url);
        }
        if(user != null)
        {
            preferences.put("oracle_user", user);
        }
        List<ServerInfo> servers = loginDialog.getServers();
        StringBuilder sb = new StringBuilder();
        // The entries are joined with ";" so addServersFromPreferences can split them back and
        // OracleServerInfo can parse each one.
        for (ServerInfo serverInfo : servers)
        {
            if (sb.length() > 0) { sb.append(";");}
            sb.append(serverInfo.toSerializeString());
        }
        String serverString = sb.toString();
        if(!serverString.isEmpty())
        {
            preferences.put("oracle_servers", serverString);
        }
        try
        {
            // flush writes the changes to the backing store, and sync also picks up outside
            // changes. A failure is only logged; the login info is already updated.
            preferences.flush();
            preferences.sync();
        }
        catch (BackingStoreException e)
        {
            LOGGER.log(Level.WARNING, "Error storing preferences.", e);
        }
    }

    @Override
    public void setShowSecurityLogin(boolean showSecurityLogin)
    {
        _showSecurityLogin = showSecurityLogin;
    }

    @Override
    public void setSingleServerMode(boolean singleServerMode)
    {
        _singleServerMode = singleServerMode;
    }

    public boolean isSingleServerMode()
    {
        return _singleServerMode;
    }
}
