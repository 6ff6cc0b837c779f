// Stand-in for the maker's hec.data.characteristic.ICharacteristicType: a characteristic type, that
// is, named values (property id to value and comment) under one reference.
package hec.data.characteristic;

import hec.data.ICwmsProperty;

import java.util.List;

public interface ICharacteristicType
{
	ICharacteristicTypeRef getCharacteristicTypeRef();

	/** The type's values, one property each. */
	List<ICwmsProperty> getProperties();
}
