// Plain stand-in for the login server (a sign-in service, not rebuilt): hands out the service
// account it was given, with a lifetime from the setting hec.loginserver.duration (ISO-8601,
// default PT1H) and its own clock, in the text form CACCredentials parses, sealed to the caller's key.
package hec.serversuite;

import hec.csinterface.RmiLogin;
import hec.security.EncryptedPayload;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.time.ZonedDateTime;

public class LocalLoginServer implements RmiLogin
{
	private final String _user;
	private final String _password;

	public LocalLoginServer(String user, String password)
	{
		_user = user;
		_password = password;
	}

	@Override
	public EncryptedPayload<String> getServiceUserCredentials(PublicKey publicKey) throws RemoteException
	{
		String text = "user=" + _user + "\npassword=" + _password
				+ "\nduration=" + System.getProperty("hec.loginserver.duration", "PT1H")
				+ "\nserverDate=" + ZonedDateTime.now() + "\n";
		try
		{
			return new EncryptedPayload<>(text, publicKey);
		}
		catch (GeneralSecurityException | IOException e)
		{
			throw new RemoteException("Unable to seal the credentials", e);
		}
	}
}
