// Stand-in for the maker's hec.data.ICwmsProperty: one stored property (office, category, id).
package hec.data;

public interface ICwmsProperty
{
	String getOfficeId();

	String getPropertyCategory();

	String getPropertyId();

	String getPropertyValue();

	String getPropertyComment();
}
