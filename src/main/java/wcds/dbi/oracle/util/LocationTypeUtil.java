package wcds.dbi.oracle.util;

import hec.data.location.Location;
import hec.data.location.LocationTemplate;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.loc.LocationType;

/**
 * non-instantiable class with static methods to translate between
 * CWMS data DAO location beans and database interface location classes.
 * A null argument gives a null result.
 */
public final class LocationTypeUtil {
	private LocationTypeUtil() { throw new AssertionError("private ctor");}

	/**
	 * The location id is split at its first hyphen into base and sub location id.
	 */
	public static LocationRefType toLocationRefType(LocationTemplate locationRef) {
		if (locationRef == null) {
			return null;
		}
		return toLocationRefType(locationRef.getOfficeId(), locationRef.getLocationId());
	}

	private static LocationRefType toLocationRefType(String officeId, String locationId) {
		String baseLocationId = locationId;
		String subLocationId = null;
		int hyphen = locationId == null ? -1 : locationId.indexOf('-');
		if (hyphen >= 0) {
			baseLocationId = locationId.substring(0, hyphen);
			subLocationId = locationId.substring(hyphen + 1);
		}
		return new LocationRefType(officeId, baseLocationId, subLocationId);
	}

	public static LocationTemplate toLocationTemplate(LocationRefType locationRefType) {
		if (locationRefType == null) {
			return null;
		}
		return new LocationTemplate(locationRefType.getOfficeId(), locationRefType.getBaseLocationId(),
				locationRefType.getSubLocationId());
	}

	public static Location toLocation(LocationType locationType) {
		if (locationType == null) {
			return null;
		}
		LocationRefType ref = locationType.getLocationRef();
		Location retval = new Location(ref.getOfficeId(), ref.getLocationId());
		retval.setPublicName(locationType.getPublicName());
		return retval;
	}

	public static LocationType toLocationType(Location location) {
		if (location == null) {
			return null;
		}
		return new LocationType(toLocationRefType(location.getOfficeId(), location.getLocationId()), location.getPublicName());
	}
}
