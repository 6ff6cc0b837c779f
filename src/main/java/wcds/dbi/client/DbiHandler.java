package wcds.dbi.client;

import hec.security.ApplicationPermissionCollection;
import hec.security.UserProfile;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;

/**
 * The remote interface of the DBI server, bound in its RMI registry under {@link #NAME}. A client
 * logs a user in for a session key and asks with that key for the login info of the database, the
 * user's profile and permissions.
 */
public interface DbiHandler extends Remote
{
	/** The name the handler is bound under in the registry. */
	String NAME = "DbiHandler";

	/** Logs the user in.
	 * @return The session key, or null when the login is refused.
	 */
	String login( String user, String password ) throws RemoteException;

	/** Returns true while the session is open. */
	boolean isLoggedOn( String session ) throws RemoteException;

	/** Returns the login info of the database for the session's user: JDBC URL, user, password and office. */
	ConnectionLoginInfo getConnectionLoginInfo( String session ) throws RemoteException;

	/** Returns the profile of the session's user. */
	UserProfile getUserProfile( String session ) throws RemoteException;

	/** Returns the permissions of the session's user. */
	ApplicationPermissionCollection[] getPermissions( String session ) throws RemoteException;

	/** Returns the URLs ("host:port/DbiHandler") of the DBI servers that take logins. */
	List<String> getLoginServerUrls( ) throws RemoteException;

	/** Closes the session. */
	void logout( String session ) throws RemoteException;
}
