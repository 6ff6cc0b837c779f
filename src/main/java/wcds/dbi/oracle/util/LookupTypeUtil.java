package wcds.dbi.oracle.util;

import hec.data.lookup.ILookupType;
import hec.data.lookup.JDomLookupTypeImpl;

import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.LookupType;

/**
 * Conversions between the database layer's lookup rows and the lookup model objects. Each entry
 * keeps its office, because the store and delete calls of the database layer take none.
 */
public final class LookupTypeUtil
{
	private LookupTypeUtil()
	{
		throw new AssertionError("Utility class");
	}

	public static List<ILookupType> buildILookupTypes(List<LookupType> lookupTypes)
	{
		List<ILookupType> retval = new ArrayList<>();
		for (LookupType lookupType : lookupTypes)
		{
			retval.add(toILookupType(lookupType));
		}
		return retval;
	}

	public static List<LookupType> buildLookupTypes(List<ILookupType> lookupTypes)
	{
		List<LookupType> retval = new ArrayList<>();
		for (ILookupType lookupType : lookupTypes)
		{
			retval.add(toLookupType(lookupType));
		}
		return retval;
	}

	/** @return the database row of the entry, or null for null. */
	public static LookupType toLookupType(ILookupType lookupType)
	{
		if (lookupType == null)
		{
			return null;
		}
		return new LookupType(lookupType.getOfficeId(), lookupType.getDisplayValue(), lookupType.getTooltip(),
				lookupType.getActive());
	}

	/** @return the model object of the row, or null for null. */
	public static JDomLookupTypeImpl toILookupType(LookupType lookupType)
	{
		if (lookupType == null)
		{
			return null;
		}
		return new JDomLookupTypeImpl(lookupType.getOfficeId(), lookupType.getDisplayValue(),
				lookupType.getTooltip(), lookupType.getActive());
	}
}
