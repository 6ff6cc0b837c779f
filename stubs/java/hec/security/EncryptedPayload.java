// Stand-in for the maker's hec.security.EncryptedPayload: a serializable value sealed to a public
// key with JDK crypto (a random AES-GCM key wrapped with RSA-OAEP), opened with the private key.
package hec.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPayload<T extends Serializable> implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String KEY_WRAP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
	private static final String CIPHER = "AES/GCM/NoPadding";

	private final byte[] _wrappedKey;
	private final byte[] _iv;
	private final byte[] _cipherText;
	private transient PrivateKey _privateKey;

	public EncryptedPayload(T payload, PublicKey publicKey) throws GeneralSecurityException, IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(payload);
		}
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(256);
		SecretKey key = keyGenerator.generateKey();
		_iv = new byte[12];
		new SecureRandom().nextBytes(_iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, _iv));
		_cipherText = cipher.doFinal(bytes.toByteArray());
		Cipher wrap = Cipher.getInstance(KEY_WRAP);
		wrap.init(Cipher.ENCRYPT_MODE, publicKey);
		_wrappedKey = wrap.doFinal(key.getEncoded());
	}

	public void setPrivateKey(PrivateKey privateKey)
	{
		_privateKey = privateKey;
	}

	/** Opens the payload with the private key; null when no key is set. */
	@SuppressWarnings("unchecked")
	public T getPayload()
	{
		if (_privateKey == null)
		{
			return null;
		}
		try
		{
			Cipher unwrap = Cipher.getInstance(KEY_WRAP);
			unwrap.init(Cipher.DECRYPT_MODE, _privateKey);
			SecretKey key = new SecretKeySpec(unwrap.doFinal(_wrappedKey), "AES");
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, _iv));
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cipher.doFinal(_cipherText))))
			{
				return (T) in.readObject();
			}
		}
		catch (GeneralSecurityException | IOException | ClassNotFoundException e)
		{
			throw new IllegalStateException("Unable to open the payload", e);
		}
	}
}
