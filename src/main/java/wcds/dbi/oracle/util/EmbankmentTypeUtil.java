/*
 * Translates embankments both ways between the database layer's EmbankmentType bean and the
 * IEmbankment model, building each field with the other converters in this package. Location
 * references go through LocationTypeUtil, which splits a hyphenated location id into base and sub
 * id on the way to the bean. The two lookup fields go through LookupTypeUtil, and the maximum
 * height goes through LockTypeUtil's number conversion, which swaps null and NaN. The list builder
 * applies the single-embankment builder to each entry in order.
 */
package wcds.dbi.oracle.util;

import hec.data.embankment.IEmbankment;
import hec.data.embankment.JDomEmbankmentImpl;

import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.embank.EmbankmentType;

/**
 * non-instantiable class with static methods to translate between
 * the CWMS data DAO embankment bean and the database interface embankment.
 */
public final class EmbankmentTypeUtil {
	private EmbankmentTypeUtil() { throw new AssertionError("private ctor");}

	/**
	 * The constructor takes the project reference as a LocationTemplate and the embankment's own
	 * location as a Location, and the remaining fields are set on the result afterwards.
	 */
	public static IEmbankment toIEmbankment(EmbankmentType embankmentType) {
		JDomEmbankmentImpl retval = new JDomEmbankmentImpl(
				LocationTypeUtil.toLocationTemplate(embankmentType.getProjectLocationRef()),
				LocationTypeUtil.toLocation(embankmentType.getEmbankmentLocation()));
		retval.setStructureType(LookupTypeUtil.toILookupType(embankmentType.getStructureType()));
		retval.setUpstreamProtectionType(LookupTypeUtil.toILookupType(embankmentType.getUpstreamProtectionType()));
		retval.setHeightMax(LockTypeUtil.toDouble(embankmentType.getHeightMax()));
		retval.setLengthUnits(embankmentType.getLengthUnits());
		return retval;
	}

	/**
	 * Keeps the input order and gives an empty list for an empty input.
	 */
	public static List<EmbankmentType> buildEmbankmentTypes(List<IEmbankment> embankments) {
		List<EmbankmentType> retval = new ArrayList<>();
		for (IEmbankment embankment : embankments) {
			retval.add(buildEmbankmentType(embankment));
		}
		return retval;
	}

	public static EmbankmentType buildEmbankmentType(IEmbankment embankment) {
		return new EmbankmentType(LocationTypeUtil.toLocationRefType(embankment.getProjectLocationRef()),
				LocationTypeUtil.toLocationType(embankment.getLocation()),
				LookupTypeUtil.toLookupType(embankment.getStructureType()),
				LookupTypeUtil.toLookupType(embankment.getUpstreamProtectionType()),
				LockTypeUtil.toDouble(embankment.getHeightMax()), embankment.getLengthUnits());
	}
}
