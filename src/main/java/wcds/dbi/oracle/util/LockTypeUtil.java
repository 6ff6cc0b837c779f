package wcds.dbi.oracle.util;

import hec.data.lock.ILock;
import hec.data.lock.JDomLockImpl;

import usace.cwms.db.dao.ifc.lock.LockType;

/**
 * non-instantiable class with static methods to translate between
 * the CWMS data DAO lock bean and the database interface lock.
 * A null argument gives a null result; a missing number is NaN on the one side and null on the other.
 */
public final class LockTypeUtil {
	private LockTypeUtil() { throw new AssertionError("private ctor");}

	public static ILock toILock(LockType lockType) {
		if (lockType == null) {
			return null;
		}
		JDomLockImpl retval = new JDomLockImpl(LocationTypeUtil.toLocationTemplate(lockType.getProjectLocationRef()),
				LocationTypeUtil.toLocation(lockType.getLockLocation()));
		retval.setLockWidth(toDouble(lockType.getLockWidth()));
		retval.setLockLength(toDouble(lockType.getLockLength()));
		retval.setNormalLockLift(toDouble(lockType.getNormalLockLift()));
		retval.setLengthUnits(lockType.getLengthUnits());
		return retval;
	}

	public static LockType toLockType(JDomLockImpl lock) {
		if (lock == null) {
			return null;
		}
		return new LockType(LocationTypeUtil.toLocationRefType(lock.getProjectLocationRef()),
				LocationTypeUtil.toLocationType(lock.getLocation()), toDouble(lock.getLockWidth()),
				toDouble(lock.getLockLength()), toDouble(lock.getNormalLockLift()), lock.getLengthUnits());
	}

	/** Null becomes NaN. */
	static double toDouble(Double value) {
		return value == null ? Double.NaN : value;
	}

	/** NaN becomes null. */
	static Double toDouble(double value) {
		return Double.isNaN(value) ? null : value;
	}
}
