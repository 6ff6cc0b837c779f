package wcds.dbi.oracle;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;

/**
 * Interface for setting connection information, password, etc.
 */
public interface ConnectionLoginInfoSecurity 
{
    /**
     * Sets the login info for a connection.
     * @param loginInfo the login info to set.
     */
    void setConnectionLoginInfo(ConnectionLoginInfo loginInfo);

    /**
     * Generates a valid connection login information.
     */
    void generateValidConnectionLoginInfo();

    /**
     * Indicate if the security login screen should display.
     * @param showSecurityLogin if true displays the secure login.
     */
    void setShowSecurityLogin(boolean showSecurityLogin);

    /**
     * Indicates to the factory to be in a single server mode meaning
     * offer options associated with a single server rather than a server with
     * multiple offices.
     * @param singleServerMode if true sets to a single server mode, false for multiple offices
     */
    void setSingleServerMode(boolean singleServerMode);
}
