// Stand-in for the maker's hec.data.Units: a unit name; Units() and Units(null) are the undefined unit.
package hec.data;

import java.util.Objects;

public class Units
{
	private final String _name;

	/** The undefined unit. */
	public Units()
	{
		this(null);
	}

	public Units(String name)
	{
		_name = name == null || name.isBlank() ? null : name.trim();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Units && Objects.equals(_name, ((Units) o)._name);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(_name);
	}

	/** The unit name, empty for the undefined unit. */
	@Override
	public String toString()
	{
		return _name == null ? "" : _name;
	}
}
