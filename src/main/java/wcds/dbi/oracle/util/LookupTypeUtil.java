package wcds.dbi.oracle.util;

import hec.data.lookup.ILookupType;
import hec.data.lookup.JDomLookupTypeImpl;

import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.LookupType;

/**
 * non-instantiable class with static methods to translate between
 * CWMS data DAO lookup beans and database interface lookup objects.
 * A null argument gives a null result; lists keep their order.
 */
public final class LookupTypeUtil {
	private LookupTypeUtil() { throw new AssertionError("private ctor");}

	public static List<ILookupType> buildILookupTypes(List<LookupType> lookupTypes) {
		List<ILookupType> retval = new ArrayList<>();
		for (LookupType lookupType : lookupTypes) {
			retval.add(toILookupType(lookupType));
		}
		return retval;
	}

	public static List<LookupType> buildLookupTypes(List<ILookupType> lookupTypes) {
		List<LookupType> retval = new ArrayList<>();
		for (ILookupType lookupType : lookupTypes) {
			retval.add(toLookupType(lookupType));
		}
		return retval;
	}

	public static JDomLookupTypeImpl toILookupType(LookupType lookupType) {
		if (lookupType == null) {
			return null;
		}
		return new JDomLookupTypeImpl(lookupType.getOfficeId(), lookupType.getDisplayValue(), lookupType.getTooltip(),
				lookupType.getActive());
	}

	public static LookupType toLookupType(ILookupType lookupType) {
		if (lookupType == null) {
			return null;
		}
		return new LookupType(lookupType.getOfficeId(), lookupType.getDisplayValue(), lookupType.getTooltip(),
				lookupType.isActive());
	}
}
