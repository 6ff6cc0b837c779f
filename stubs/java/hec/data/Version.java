// Stand-in for the maker's hec.data.Version: a version label.
package hec.data;

public class Version
{
	private final String _version;

	public Version(String version)
	{
		_version = version;
	}

	@Override
	public String toString()
	{
		return _version;
	}
}
