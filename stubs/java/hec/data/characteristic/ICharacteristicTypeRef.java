// Stand-in for the maker's hec.data.characteristic.ICharacteristicTypeRef: a reference to a
// characteristic type of an office.
package hec.data.characteristic;

public interface ICharacteristicTypeRef
{
	String getOfficeId();

	String getCharacteristicTypeId();
}
