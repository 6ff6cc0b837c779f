package wcds.lang;

import com.google.common.flogger.FluentLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The product's settings. They are read once from a properties file into the system properties:
 * the file named by the system property <code>wcds.properties</code>, else
 * <code>wcds.properties</code> in the working directory. A system property that is already set
 * keeps its value.
 */
public final class WcdsProperties
{
	/** The system property that names the properties file. */
	public static final String FILE_PROPERTY = "wcds.properties";

	/** <code>Logger</code> instance. */
	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass( );

	/** True once the file has been read. */
	private static boolean _loaded;

	private WcdsProperties( )
	{
	}

	/** Loads the product's properties into the system properties; later calls do nothing. */
	public static synchronized void load( )
	{
		if ( _loaded )
		{
			return;
		}
		_loaded = true;
		final Path file = Paths.get( System.getProperty( FILE_PROPERTY, "wcds.properties" ) );
		if ( !Files.isRegularFile( file ) )
		{
			return;
		}
		final Properties properties = new Properties( );
		try ( InputStream in = Files.newInputStream( file ) )
		{
			properties.load( in );
		}
		catch ( final IOException e )
		{
			LOGGER.atWarning( ).withCause( e ).log( "Unable to read the properties file %s", file );
			return;
		}
		for ( final String name : properties.stringPropertyNames( ) )
		{
			if ( System.getProperty( name ) == null )
			{
				System.setProperty( name, properties.getProperty( name ) );
			}
		}
	}
}
