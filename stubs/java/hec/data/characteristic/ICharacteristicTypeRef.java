// Stand-in for the maker's hec.data.characteristic.ICharacteristicTypeRef: names one characteristic
// type, stored as the properties of one category of one office.
package hec.data.characteristic;

public interface ICharacteristicTypeRef
{
	String getOfficeId();

	/** The exact property category the type's properties are stored under. */
	String getPropertyCategory();

	String getCharacteristicTypeId();
}
