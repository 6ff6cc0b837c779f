/*
 * Oracle version of the shared login dialog. Login tests the selected server's values through
 * OracleLoginAction and hides the dialog, marked not canceled, only when the test succeeds;
 * otherwise the dialog stays open for another try. The office id comes from the selected
 * OracleServerInfo, and a tooltip refresh adds a red bold status line when that office is missing.
 * The setup button opens an OracleLoginSetup over the same server list.
 */
package wcds.dbi.oracle.ui;

import hec.login.gui.AbstractLoginDialog;
import hec.serversuite.data.ServerInfo;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class OracleLoginDialog extends AbstractLoginDialog
{
    public OracleLoginDialog(Window parent)
    {
        super(parent);
        initOracleComponents();
    }

    public OracleLoginDialog()
    {
        initOracleComponents();
    }

    private void initOracleComponents()
    {
        setTitle("Oracle Login");
        setLabel("Oracle Login");

        jButtonLoginSetup.setText("Oracle Server Setup");
        jButtonLoginSetup.setMnemonic('O');
    }

    protected boolean isPasswordFieldDisabled()
    {
        return false;
    }

    /**
     * Enter does the same as the login button, passing a null event that OracleLoginAction does
     * not read.
     */
    protected void enterPressed()
    {
        actionPerformedLogin(null);
    }

    protected void actionPerformedCancel(ActionEvent event)
    {
        cancelDialog();
    }

    protected void actionPerformedLogin(ActionEvent event)
    {
        OracleServerInfo selectedServer = (OracleServerInfo) getSelectedServer();
        // With no server selected, login does nothing and the dialog stays open.
        if(selectedServer == null)
        {
            return;
        }
        String jdbcUrl = selectedServer.getJdbcUrl();
        String url = selectedServer.getUrl();
        String userName = getUsername();
        String password = getPassword();
        String officeId = getOfficeId();
        OracleLoginAction action = new OracleLoginAction();
        action.setDatabaseUrls(url, jdbcUrl);
        action.setUserName(userName);
        action.setPassword(password);
        action.setOfficeId(officeId);
        action.actionPerformed(event);
        // On failure, neither _canceled nor visibility changes, so the user can correct the values
        // and retry.
        if(action.isSuccessful())
        {
            _canceled = false;
            setVisible(false);
        }
    }


    public void setSingleServerMode(boolean singleServerMode)
    {
        // In single-server mode the user can neither pick another server nor edit the list.
        jButtonLoginSetup.setEnabled(!singleServerMode);
        jComboBoxServer.setEnabled(!singleServerMode);
    }

    protected void actionPerformedSetup(ActionEvent event)
    {
        // The setup window is created once and reused. It is refilled from _serverInfoList each
        // time it opens so it shows the current entries, and _errorDialogOpen is held true while
        // it is shown.
        if (_loginSetup == null)
        {
            _loginSetup = new OracleLoginSetup(this, this, "Oracle Server Setup");
            _loginSetup.fillForm(_serverInfoList, OracleServerInfo.class);
            _errorDialogOpen = true;
            _loginSetup.setVisible(true);
            _errorDialogOpen = false;
        }
        else
        {
            _errorDialogOpen = true;
            // refill form
            _loginSetup.fillForm(_serverInfoList, OracleServerInfo.class);
            // show setup
            _loginSetup.setVisible(true);
            _loginSetup.toFront();
            _errorDialogOpen = false;
        }
    }

    /**
     * Returns null when nothing is selected or the selection is not an OracleServerInfo.
     */
    public String getOfficeId()
    {
        String retval = null;
        ServerInfo selectedServer = getSelectedServer();
        if(selectedServer instanceof OracleServerInfo)
        {
            retval = ((OracleServerInfo)selectedServer).getOfficeId();
        }
        return retval;
    }

    @Override
    protected void setCurrentServerToolTip()
    {
        super.setCurrentServerToolTip();

        String officeId = getOfficeId();
        // An empty office is treated the same as a missing one.
        if(officeId == null || officeId.isEmpty())
        {
            ServerInfo selectedServer = getSelectedServer();
            if(selectedServer != null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Office is undefined for: ").append(selectedServer.toString());
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                StyleConstants.setForeground(attrs, Color.RED);
                StyleConstants.setBold(attrs, true);
                addStatus(sb.toString(), attrs);
            }
        }
    }
}
