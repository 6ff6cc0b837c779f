// Stand-in for the maker's hec.csinterface.RmiLogin: the login server's remote interface, the member used here.
package hec.csinterface;

import hec.security.EncryptedPayload;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.PublicKey;

public interface RmiLogin extends Remote
{
	/** The service account's credentials, sealed to the caller's public key. */
	EncryptedPayload<String> getServiceUserCredentials(PublicKey publicKey) throws RemoteException;
}
