// Plain stand-in for the DBI server of the maker's server suite (an RMI server, not rebuilt): it
// binds a wcds.dbi.client.DbiHandler under "DbiHandler" in an RMI registry that listens on the
// loopback address only, and its stubs call back on the loopback address. A login is checked by
// opening a connection to the H2 stand-in with the user's name and password; the session then gets
// the login info of that database (the JDBC URL and office the server was made with, the user as
// the database names it), a user profile, one permission collection, and the login server URLs
// the server was made with.
package hec.serversuite;

import hec.security.ApplicationPermissionCollection;
import hec.security.UserProfile;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.client.DbiHandler;

public class LocalDbiServer implements DbiHandler
{
	private static final LoopbackSockets LOOPBACK = new LoopbackSockets();

	private final String _jdbcUrl;
	private final String _officeId;
	private final List<String> _loginServerUrls;
	private final Map<String, ConnectionLoginInfo> _sessions = new ConcurrentHashMap<>();
	private Registry _registry;

	/**
	 * @param jdbcUrl the database the users log in to
	 * @param officeId the office of the database's login info
	 * @param loginServerUrls the URLs ("host:port/DbiHandler") of the DBI servers that take logins
	 */
	public LocalDbiServer(String jdbcUrl, String officeId, List<String> loginServerUrls)
	{
		_jdbcUrl = jdbcUrl;
		_officeId = officeId;
		_loginServerUrls = new ArrayList<>(loginServerUrls);
	}

	/** A registry on the loopback address at the port. */
	public static Registry createRegistry(int port) throws RemoteException
	{
		return LocateRegistry.createRegistry(port, LOOPBACK, LOOPBACK);
	}

	/** Starts a registry on the loopback address at the port and binds this server in it. */
	public void start(int port) throws RemoteException
	{
		_registry = createRegistry(port);
		_registry.rebind(NAME, UnicastRemoteObject.exportObject(this, 0, LOOPBACK, LOOPBACK));
	}

	/** Unbinds this server and closes its registry. */
	public void stop() throws NoSuchObjectException
	{
		UnicastRemoteObject.unexportObject(this, true);
		UnicastRemoteObject.unexportObject(_registry, true);
	}

	@Override
	public String login(String user, String password)
	{
		ConnectionLoginInfo loginInfo = new ConnectionLoginInfoImpl(_jdbcUrl, user, password, _officeId);
		try
		{
			Connection connection = CwmsDbConnectionPool.getInstance().getConnection(loginInfo);
			loginInfo.setUser(connection.getMetaData().getUserName());
			CwmsDbConnectionPool.close(connection);
		}
		catch (SQLException e)
		{
			return null;
		}
		String session = UUID.randomUUID().toString();
		_sessions.put(session, loginInfo);
		return session;
	}

	private ConnectionLoginInfo loginInfo(String session) throws RemoteException
	{
		ConnectionLoginInfo loginInfo = session == null ? null : _sessions.get(session);
		if (loginInfo == null)
		{
			throw new RemoteException("No session " + session);
		}
		return loginInfo;
	}

	@Override
	public boolean isLoggedOn(String session)
	{
		return session != null && _sessions.containsKey(session);
	}

	@Override
	public ConnectionLoginInfo getConnectionLoginInfo(String session) throws RemoteException
	{
		return loginInfo(session);
	}

	@Override
	public UserProfile getUserProfile(String session) throws RemoteException
	{
		loginInfo(session);
		return new UserProfile();
	}

	@Override
	public ApplicationPermissionCollection[] getPermissions(String session) throws RemoteException
	{
		loginInfo(session);
		return new ApplicationPermissionCollection[] { new ApplicationPermissionCollection() };
	}

	@Override
	public List<String> getLoginServerUrls()
	{
		return new ArrayList<>(_loginServerUrls);
	}

	@Override
	public void logout(String session)
	{
		if (session != null)
		{
			_sessions.remove(session);
		}
	}

	/** Sockets on the loopback address: the server listens there and the stubs connect there. */
	private static final class LoopbackSockets implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Socket createSocket(String host, int port) throws IOException
		{
			return new Socket(InetAddress.getLoopbackAddress(), port);
		}

		@Override
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof LoopbackSockets;
		}

		@Override
		public int hashCode()
		{
			return LoopbackSockets.class.hashCode();
		}
	}
}
