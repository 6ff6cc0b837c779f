// Stand-in for the maker's hec.db.cwms.CwmsLockDao: navigation locks, connection per call.
package hec.db.cwms;

import hec.data.location.LocationTemplate;
import hec.data.lock.ILock;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.List;

public interface CwmsLockDao extends StatelessDao
{
	void deleteLock(Connection connection, LocationTemplate lockLocation, String deleteAction) throws DbIoException;

	void renameLock(Connection connection, String officeId, String oldLockId, String newLockId) throws DbIoException;

	List<ILock> retrieveLockList(Connection connection, LocationTemplate projectLocationRef) throws DbIoException;

	void storeLockList(Connection connection, List<ILock> lockList) throws DbIoException;

	ILock retrieveLock(Connection connection, LocationTemplate lockLocation) throws DbIoException;
}
