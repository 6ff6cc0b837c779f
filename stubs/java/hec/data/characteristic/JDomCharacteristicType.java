// Stand-in for the maker's hec.data.characteristic.JDomCharacteristicType: a characteristic type
// kept as the property rows (id, value, comment) of one office and category.
package hec.data.characteristic;

import hec.data.ICwmsProperty;
import hec.data.JDomDataObjectException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JDomCharacteristicType implements ICharacteristicType
{
	private String _officeId;
	private String _category;
	private final List<ICwmsProperty> _properties = new ArrayList<>();

	public JDomCharacteristicType()
	{
	}

	public JDomCharacteristicType(ICharacteristicTypeRef ref)
	{
		_officeId = ref.getOfficeId();
		_category = ref.getPropertyCategory();
	}

	/** Copies another type's reference and values. */
	public JDomCharacteristicType(ICharacteristicType other) throws JDomDataObjectException
	{
		this(checkedRef(other));
		for (ICwmsProperty property : other.getProperties())
		{
			setProperty(property.getPropertyId(), property.getPropertyValue(), property.getPropertyComment());
		}
	}

	private static ICharacteristicTypeRef checkedRef(ICharacteristicType other) throws JDomDataObjectException
	{
		if (other == null || other.getCharacteristicTypeRef() == null)
		{
			throw new JDomDataObjectException("A characteristic type needs a reference");
		}
		return other.getCharacteristicTypeRef();
	}

	/** Sets (or replaces) one value of the type. */
	public void setProperty(String id, String value, String comment)
	{
		_properties.removeIf(p -> p.getPropertyId().equalsIgnoreCase(id));
		_properties.add(new Property(id, value, comment));
	}

	/** Fills the type from property rows with the keys "id", "value" and "comment". */
	public void setPropertyList(String officeId, String category, List<Map<String, String>> rows)
	{
		_officeId = officeId;
		_category = category;
		_properties.clear();
		for (Map<String, String> row : rows)
		{
			setProperty(row.get("id"), row.get("value"), row.get("comment"));
		}
	}

	/** The type as the properties to store; a type without office or category cannot be stored. */
	public List<ICwmsProperty> getPropertyList() throws JDomDataObjectException
	{
		if (_officeId == null || _category == null)
		{
			throw new JDomDataObjectException("A characteristic type needs an office and a category");
		}
		return getProperties();
	}

	@Override
	public List<ICwmsProperty> getProperties()
	{
		return new ArrayList<>(_properties);
	}

	@Override
	public ICharacteristicTypeRef getCharacteristicTypeRef()
	{
		String officeId = _officeId;
		String category = _category;
		return new ICharacteristicTypeRef()
		{
			@Override
			public String getOfficeId()
			{
				return officeId;
			}

			@Override
			public String getPropertyCategory()
			{
				return category;
			}

			@Override
			public String getCharacteristicTypeId()
			{
				return category == null ? null : category.substring(category.lastIndexOf('.') + 1);
			}
		};
	}

	/** The value of one property id, or null. */
	public String getPropertyValue(String id)
	{
		return _properties.stream().filter(p -> p.getPropertyId().equalsIgnoreCase(id))
				.map(ICwmsProperty::getPropertyValue).findFirst().orElse(null);
	}

	private final class Property implements ICwmsProperty
	{
		private final String _id;
		private final String _value;
		private final String _comment;

		private Property(String id, String value, String comment)
		{
			_id = id;
			_value = value;
			_comment = comment;
		}

		@Override
		public String getOfficeId()
		{
			return _officeId;
		}

		@Override
		public String getPropertyCategory()
		{
			return _category;
		}

		@Override
		public String getPropertyId()
		{
			return _id;
		}

		@Override
		public String getPropertyValue()
		{
			return _value;
		}

		@Override
		public String getPropertyComment()
		{
			return _comment;
		}
	}
}
