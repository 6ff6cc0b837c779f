/*
 * Exposes turbine storage and retrieval over a JDBC connection by forwarding every call to a CWMS
 * turbine DAO, together with the connection held by the base class. The constructor is private, so
 * the nested builder is the only way to create an instance; it answers only for the TurbineDao
 * type and wraps the connection it is given. Each instance owns its own delegate, and no method
 * here keeps state between calls, so any ordering rules belong to the delegate and the database.
 */
package wcds.dbi.oracle;

import hec.data.location.LocationTemplate;
import hec.data.turbines.IProjectTurbineChanges;
import hec.data.turbines.ITurbine;
import hec.db.DataAccessObject;
import hec.db.DbIoException;
import hec.db.TurbineDao;
import hec.db.cwms.CwmsTurbineDao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsTurbineDaoImpl;

/**
 * Oracle implementation of the Turbine Data Access Object.
 */
public final class OracleTurbineDaoImpl extends OracleCwmsDaoImpl implements TurbineDao {

    /**
     * Oracle implementation of a builder of Turbine Data Access Objects.
     */
    public static class OracleTurbineDaoBuilder implements OracleDaoBuilder {

        /**
         * Matches by exact class equality, so a subtype of TurbineDao or a null argument yields
         * false.
         */
        @Override
        public boolean canBuild(final Class<? extends DataAccessObject> daoType) {
            return Objects.equals(TurbineDao.class,daoType);
        }

        @Override
        public <T extends DataAccessObject> T build(final Connection c, final Class<T> daoType) {
            // The requested type is not consulted and a new instance bound to the given connection
            // is always returned, so the cast to T matches daoType only when canBuild accepted it.
            return (T) new OracleTurbineDaoImpl(c);
        }
    }

    /**
     * One delegate is created per instance; each method hands it the inherited connection on every
     * call instead of the delegate holding a connection of its own.
     */
    private CwmsTurbineDao _cwmsTurbineDao = new CwmsTurbineDaoImpl();


    /**
     * @param conn a valid data connection
     */
    private OracleTurbineDaoImpl(final Connection conn) {
        super(conn);
    }

	public List<ITurbine> retrieveList(final LocationTemplate projectLocationRef) throws DbIoException
	{
		return _cwmsTurbineDao.retrieveList(getConnection(), projectLocationRef);
	}

	public void storeList(final List<ITurbine> turbineList) throws DbIoException
	{
		_cwmsTurbineDao.storeList(getConnection(), turbineList);
	}

	public void rename(final String officeId, final String oldLocationId, final String newLocationId) throws DbIoException
	{
		_cwmsTurbineDao.rename(getConnection(), officeId, oldLocationId, newLocationId);
	}

	public void delete(final LocationTemplate turbineLocationRef, final String deleteAction) throws DbIoException
	{
		_cwmsTurbineDao.delete(getConnection(), turbineLocationRef, deleteAction);
	}

	/**
	 * The delegate's result is cast to ITurbine, so any other object type coming back would
	 * surface here as a ClassCastException.
	 */
	@Override
	public ITurbine retrieve(final LocationTemplate turbineLocationRef) throws DbIoException
	{
		return (ITurbine) _cwmsTurbineDao.retrieve(getConnection(), turbineLocationRef);
	}

	@Override
	public void store(final ITurbine turbine) throws DbIoException
	{
		_cwmsTurbineDao.store(getConnection(), turbine);
	}

	/**
	 * The time window, headFlag and rowLimit pass through unchanged for the delegate to apply, and
	 * its result is cast to IProjectTurbineChanges.
	 */
	@Override
	public IProjectTurbineChanges retrieveOperationalChanges(final LocationTemplate projectLocationRef, final Date startTime, final Date endTime, final boolean headFlag, final int rowLimit) throws DbIoException
	{
		return (IProjectTurbineChanges) _cwmsTurbineDao.retrieveOperationalChanges(getConnection(), projectLocationRef, startTime, endTime, headFlag, rowLimit);
	}

	public void storeOperationalChanges(final List<IProjectTurbineChanges> projectChangeList, final boolean overrideProtection) throws DbIoException
	{
		_cwmsTurbineDao.storeOperationalChanges(getConnection(), projectChangeList, overrideProtection);
	}

	public void deleteOperationalChanges(final LocationTemplate projectLocRef, final Date startDate, final Date endDate, final boolean overrideProtection) throws DbIoException
	{
		_cwmsTurbineDao.deleteOperationalChanges(getConnection(), projectLocRef, startDate, endDate, overrideProtection);
	}

	public void setOperationalChangeProtection(final LocationTemplate projectLocRef, final Date startDate, final Date endDate, final boolean setProtected) throws DbIoException
	{
		_cwmsTurbineDao.setOperationalChangeProtection(getConnection(), projectLocRef, startDate, endDate, setProtected);
	}
}
