// Stand-in for the maker's hec.security.KeyPairFactory: RSA key pairs from the JDK.
package hec.security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public final class KeyPairFactory
{
	private KeyPairFactory()
	{
	}

	public static KeyPair generateKeyPair() throws NoSuchAlgorithmException
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}
}
