// Stand-in for the maker's hec.data.lookup.ILookupType: one entry of an office's lookup list.
package hec.data.lookup;

public interface ILookupType
{
	String getOfficeId();

	String getDisplayValue();

	String getTooltip();

	boolean isActive();

	boolean isModified();

	void setModified(boolean modified);
}
