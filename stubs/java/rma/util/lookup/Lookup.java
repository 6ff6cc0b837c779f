// Stand-in for the maker's rma.util.lookup.Lookup: hands on to the NetBeans lookup library
// (getDefault() reads META-INF/services).
package rma.util.lookup;

import java.util.Collection;

public abstract class Lookup
{
	private static final Lookup DEFAULT = wrap(org.openide.util.Lookup.getDefault());

	public static Lookup getDefault()
	{
		return DEFAULT;
	}

	static Lookup wrap(org.openide.util.Lookup lookup)
	{
		return new Lookup()
		{
			@Override
			public <T> T lookup(Class<T> type)
			{
				return lookup.lookup(type);
			}

			@Override
			public <T> Collection<? extends T> lookupAll(Class<T> type)
			{
				return lookup.lookupAll(type);
			}
		};
	}

	/** The first registered instance of the type, or null. */
	public abstract <T> T lookup(Class<T> type);

	/** Every registered instance of the type, in registration order. */
	public abstract <T> Collection<? extends T> lookupAll(Class<T> type);
}
