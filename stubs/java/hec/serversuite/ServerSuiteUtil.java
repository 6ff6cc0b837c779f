// Stand-in for the maker's hec.serversuite.ServerSuiteUtil. The login server is a sign-in service
// and is not rebuilt: when the setting hec.loginserver.serviceAccount ("user/password") is set,
// getLoginServer() returns the in-process LocalLoginServer stand-in; otherwise there is none.
package hec.serversuite;

import hec.csinterface.RmiLogin;

public final class ServerSuiteUtil
{
	/** The setting naming the service account the login server stand-in hands out. */
	public static final String SERVICE_ACCOUNT_PROPERTY = "hec.loginserver.serviceAccount";

	private ServerSuiteUtil()
	{
	}

	public static RmiLogin getLoginServer()
	{
		String account = System.getProperty(SERVICE_ACCOUNT_PROPERTY);
		if (account == null || !account.contains("/"))
		{
			return null;
		}
		int slash = account.indexOf('/');
		return new LocalLoginServer(account.substring(0, slash), account.substring(slash + 1));
	}
}
