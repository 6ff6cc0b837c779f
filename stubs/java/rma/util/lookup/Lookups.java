// Stand-in for the maker's rma.util.lookup.Lookups: hands on to the NetBeans lookup library
// (forPath(p) reads META-INF/namedservices/p/).
package rma.util.lookup;

public final class Lookups
{
	private Lookups()
	{
	}

	public static Lookup forPath(String path)
	{
		return Lookup.wrap(org.openide.util.lookup.Lookups.forPath(path));
	}
}
