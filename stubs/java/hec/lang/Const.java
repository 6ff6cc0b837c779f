// Stand-in for the maker's hec.lang.Const: the store rules and the names the database knows them by.
package hec.lang;

public final class Const
{
	public static final int REPLACE_ALL = 0;
	public static final int DO_NOT_REPLACE = 1;
	public static final int REPLACE_MISSING_VALUES_ONLY = 2;
	public static final int REPLACE_WITH_NON_MISSING = 3;
	public static final int DELETE_INSERT = 4;

	private static final String[] RULES = {"REPLACE ALL", "DO NOT REPLACE", "REPLACE MISSING VALUES ONLY",
			"REPLACE WITH NON MISSING", "DELETE INSERT"};

	private Const()
	{
	}

	/** The database's name of the store rule. */
	public static String getRule(int storeRule)
	{
		if (storeRule < 0 || storeRule >= RULES.length)
		{
			throw new IllegalArgumentException("Unknown store rule " + storeRule);
		}
		return RULES[storeRule];
	}
}
