package wcds.dbi.plugins.loginserver;

import java.io.IOException;
import java.io.StringReader;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Properties;

/**
 * Reads the service account credentials that the login server hands out, a text of
 * <code>key=value</code> lines: <code>user</code>, <code>password</code>, <code>duration</code>
 * (ISO-8601, for example PT1H) and <code>serverDate</code> (ISO-8601 zoned date-time).
 */
public final class CACCredentials
{
	private CACCredentials( )
	{
	}

	private static String get( final String credentials, final String key )
	{
		final Properties properties = new Properties( );
		try
		{
			properties.load( new StringReader( credentials ) );
		}
		catch ( final IOException e )
		{
			// a string reader does not fail
		}
		return properties.getProperty( key );
	}

	/** The user, or null when the text has none. */
	public static String getServiceCredentialsUser( final String credentials )
	{
		return get( credentials, "user" );
	}

	/** The password, or null when the text has none. */
	public static String getServiceCredentialsPassword( final String credentials )
	{
		return get( credentials, "password" );
	}

	/** How long the credentials are good for; zero when the text has no duration. */
	public static Duration getServiceCredentialsDuration( final String credentials )
	{
		final String duration = get( credentials, "duration" );
		return duration == null ? Duration.ZERO : Duration.parse( duration );
	}

	/** The login server's clock when it handed the credentials out; now when the text has none. */
	public static ZonedDateTime getServiceCredentialsServerDate( final String credentials )
	{
		final String date = get( credentials, "serverDate" );
		return date == null ? ZonedDateTime.now( ) : ZonedDateTime.parse( date );
	}
}
