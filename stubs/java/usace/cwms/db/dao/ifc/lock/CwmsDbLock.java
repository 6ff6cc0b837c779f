// Stand-in for the maker's usace.cwms.db.dao.ifc.lock.CwmsDbLock: the database's navigation lock
// procedures.
package usace.cwms.db.dao.ifc.lock;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.loc.LocationRefType;

public interface CwmsDbLock
{
	/** Columns PROJECT_LOCATION_ID, DB_OFFICE_ID, BASE_LOCATION_ID, SUB_LOCATION_ID. */
	ResultSet catLock(Connection c, String projectId, String officeId) throws SQLException;

	LockType retrieveLock(Connection c, LocationRefType lockLocationRef) throws SQLException;

	void storeLock(Connection c, LockType lock, boolean failIfExists) throws SQLException;

	void deleteLock(Connection c, String lockId, String deleteAction, String officeId) throws SQLException;

	void renameLock(Connection c, String oldLockId, String newLockId, String officeId) throws SQLException;
}
