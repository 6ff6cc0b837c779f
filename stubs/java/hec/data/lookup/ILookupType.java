// Stand-in for the maker's hec.data.lookup.ILookupType: one entry of a lookup table.
package hec.data.lookup;

public interface ILookupType
{
	String getOfficeId();

	String getDisplayValue();

	String getTooltip();

	boolean getActive();
}
