/*
 * Wraps the CWMS lock database service for location-based lock operations. A fresh CwmsDbLock is
 * built from the given connection on every call, so the class keeps no state of its own.
 * retrieveLockList first lists the lock locations under a project (retrieveLockLocRefs then
 * parseCursor) and then fetches each lock one at a time. Stores turn each ILock into a
 * JDomLockImpl and then into a LockType. Every SQLException is rethrown wrapped in a
 * DbIoException.
 */
package wcds.dbi.oracle.cwms;

import hec.data.location.LocationTemplate;
import hec.data.lock.ILock;
import hec.data.lock.JDomLockImpl;
import hec.db.DbIoException;
import hec.db.cwms.CwmsLockDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.lock.CwmsDbLock;
import usace.cwms.db.dao.ifc.lock.LockType;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.oracle.util.LocationTypeUtil;
import wcds.dbi.oracle.util.LockTypeUtil;

public class CwmsLockDaoImpl extends CwmsDaoImpl implements CwmsLockDao
{

    /**
     * Looked up again on each call rather than cached, so each service instance is bound to the
     * connection the caller passes in.
     */
    private CwmsDbLock buildCwmsDbLock(Connection connection) throws SQLException
    {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbLock.class, connection);
    }

	@Override
    public void deleteLock(Connection connection, LocationTemplate lockLocation, String deleteAction)
            throws DbIoException
	{
        try
        {
            String lockId = lockLocation.getLocationId();
            String officeId = lockLocation.getOfficeId();
            buildCwmsDbLock(connection).deleteLock(connection, lockId, deleteAction, officeId);
        }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
	}	

	@Override
    public void renameLock(Connection connection, String officeId, String oldLockId, String newLockId)
            throws DbIoException
    {
        try
        {
            buildCwmsDbLock(connection).renameLock(connection, oldLockId, newLockId, officeId);
        }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
    }

	private List<LocationTemplate> retrieveLockLocRefs(Connection connection, LocationTemplate projectLocationRef)
            throws DbIoException
	{
		String projectId = projectLocationRef.getLocationId();
		String officeId = projectLocationRef.getOfficeId();
		// The catalog cursor is opened in try-with-resources so it is closed after parsing, even
		// when parseCursor throws.
		try(ResultSet rs = buildCwmsDbLock(connection).catLock(connection, projectId, officeId);)
		{
			return parseCursor(projectLocationRef, rs);
		}
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}

	/**
	 * Filters the catalog rows on the client side against the reference's project id and office
	 * id. A null field in the reference acts as a wildcard, and the comparisons ignore case.
	 */
	private List<LocationTemplate> parseCursor(LocationTemplate projectLocationRef, ResultSet resultSet)
            throws SQLException
	{
		List<LocationTemplate> list = new ArrayList<>();
		String refLocId = projectLocationRef.getLocationId();
		String refOfficeId = projectLocationRef.getOfficeId();
		while(resultSet.next())
		{
			String projectLocationId = resultSet.getString("PROJECT_LOCATION_ID");
			String officeId = resultSet.getString("DB_OFFICE_ID");

			// With both reference fields set, a row must match both. For example, reference office
			// "SWT" with location "KEYS" keeps a row with project "keys" and office "swt". A row
			// with office "NWD" is dropped. A row whose office or project column is null can only
			// pass through the no-filter branch.
			if( 
					(refOfficeId == null && refLocId == null) || // no filter
					(refOfficeId == null && projectLocationId != null && projectLocationId.equalsIgnoreCase(refLocId)) || // only filter on locId
					(refLocId == null && officeId != null && officeId.equalsIgnoreCase(refOfficeId)) // only filter on officeId
					|| // both filters
					( 
					( refLocId != null && refLocId.equalsIgnoreCase(projectLocationId)) &&
					officeId != null && officeId.equalsIgnoreCase(refOfficeId))
				)
			{
				String baseLocationId = resultSet.getString("BASE_LOCATION_ID");
				String subLocationId = resultSet.getString("SUB_LOCATION_ID");
				// The template takes the row's own office id, not the reference's, so the office's
				// case comes from the database.
				LocationTemplate templ = new LocationTemplate(officeId, baseLocationId, subLocationId);
				list.add(templ);
			}
		}
		return list;
	}
	
	/**
	 * Retrieves list of locks from a database.
	 * @param connection connection to the database.
	 * @param projectLocationRef location of the project.
	 * @return list of locks
	 * @throws DbIoException if there is an error reading the database.
	 */
	@Override
    public List<ILock> retrieveLockList(Connection connection, LocationTemplate projectLocationRef)
            throws DbIoException
	{
        List<ILock> retval = new ArrayList<ILock>();
        try
        {
            // Each listed location leads to a separate retrieveLock round trip, so N locks cost
            // one catalog query plus N retrievals.
            List<LocationTemplate> locRefs = retrieveLockLocRefs(connection, projectLocationRef);
            for(LocationTemplate locRef: locRefs)
            {
				LocationRefType pLockLocationRef = LocationTypeUtil.toLocationRefType(locRef);
				LockType lockType = buildCwmsDbLock(connection).retrieveLock(connection, pLockLocationRef);
				retval.add(LockTypeUtil.toILock(lockType));
			}
			return retval;
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}

	/**
	 * Stores list of locks to the database.  If there are no locks, the function will return without an error.
	 * @param connection connection to the database.
	 * @param lockList list of locks to store.
	 * @throws DbIoException if it is unable to update the database.
	 */
	@Override
    public void storeLockList(Connection connection, List<ILock> lockList) throws DbIoException
	{
        // Each lock is stored with its own call. If one fails, the exception stops the loop: the
        // locks before it have already been sent, and the later ones are never tried. An empty
        // list makes no database calls.
        for(ILock iLock : lockList)
        {
            storeLock(connection, iLock);
        }
	}

    private void storeLock(Connection connection, ILock lock) throws DbIoException
    {
        try
        {
            JDomLockImpl jdom;
            // LockTypeUtil.toLockType needs a JDomLockImpl, so any other ILock implementation is
            // wrapped through the copy constructor first.
            if(lock instanceof JDomLockImpl)
            {
                jdom = (JDomLockImpl) lock;
            }
            else
            {
                jdom = new JDomLockImpl(lock);
            }
            LockType lockType = LockTypeUtil.toLockType(jdom);
            // With failIfExists set to false, the store is asked not to fail when the lock already
            // exists.
            boolean failIfExists = false;
            buildCwmsDbLock(connection).storeLock(connection, lockType, failIfExists);
        }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
    }

	/**
	 * Retrieves a lock.
	 * @param connection connection to the database.
	 * @param lockLocation location of lock
	 * @return ILock
	 * @throws DbIoException if there is an error reading the database.
	 */
	@Override
    public ILock retrieveLock(Connection connection, LocationTemplate lockLocation) throws DbIoException
	{
        try
        {
            LocationRefType pLockLocationRef = LocationTypeUtil.toLocationRefType(lockLocation);
            LockType lockType = buildCwmsDbLock(connection).retrieveLock(connection, pLockLocationRef);
            ILock retval = LockTypeUtil.toILock(lockType);
            // Marking a freshly read lock as unmodified means callers tracking edits see only
            // their own changes. The null check covers a conversion that yields no lock.
            if(retval != null)
            {
                retval.setModified(false);
            }
            return retval;
        }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
	}
}
