package wcds.dbi;

/**
 * Settings of the DBI layer, read from the system properties.
 */
public final class DbiProperties
{
	/** The system property holding the message level of the DAO logs. */
	public static final String MESSAGE_LEVEL = "wcds.dbi.messageLevel";

	private DbiProperties()
	{
		throw new AssertionError("Utility class");
	}

	/**
	 * The detail of the DAO log messages: 0 or less is silent, 1 counts and elapsed time, 2 adds
	 * ids and units, 3 the current time, 4 the first ten values and above 4 all values.
	 *
	 * @return the message level, 0 when the property is not set or no number.
	 */
	public static int getMessageLevel()
	{
		try
		{
			return Integer.parseInt(System.getProperty(MESSAGE_LEVEL, "0").trim());
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}
}
