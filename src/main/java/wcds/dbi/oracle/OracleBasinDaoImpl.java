/*
 * Adapts the connection-holding BasinDao interface to the stateless CwmsBasinDao, whose methods
 * take a connection on every call. The nested builder accepts only BasinDao and creates the
 * wrapper. Each method then forwards its arguments unchanged, together with the connection kept by
 * OracleCwmsDaoImpl, and returns whatever the delegate returns.
 */
package wcds.dbi.oracle;

import hec.data.basin.IBasin;
import hec.data.location.LocationTemplate;
import hec.db.BasinDao;
import hec.db.DataAccessObject;
import hec.db.DbIoException;
import hec.db.cwms.CwmsBasinDao;

import java.sql.Connection;
import java.util.List;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsBasinDaoImpl;

/**
 * Implementation of BasinDao delegating to CwmsBasinDaoImpl so that the legacy BasinDao can return
 * the CWMS object when using the DataAccessFactory.
 */
public final class OracleBasinDaoImpl extends OracleCwmsDaoImpl implements BasinDao
{
    /**
     * The builder class for this implementation.
     */
    public static class OracleBasinDaoBuilder implements OracleDaoBuilder
    {

        @Override
        public boolean canBuild(Class<? extends DataAccessObject> daoType) {
            // Class equality rather than isAssignableFrom, so a subinterface or implementation
            // class passed as daoType is refused.
            return Objects.equals(BasinDao.class, daoType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends DataAccessObject> T build(Connection connection, Class<T> daoType) {
            // daoType is not consulted; the unchecked cast holds because canBuild admits only
            // BasinDao, which this class implements.
            return (T) new OracleBasinDaoImpl(connection);
        }
    }

    /**
     * One stateless delegate per wrapper; it holds no connection, so every call must supply one.
     */
    private final CwmsBasinDao _cwmsBasinDao = new CwmsBasinDaoImpl();

    /**
     * Private, so outside this class instances come only from the nested builder.
     */
    private OracleBasinDaoImpl(Connection c) {
        super(c);
    }

    @Override
    public IBasin retrieveBasin(LocationTemplate basinId) throws DbIoException
    {
        return _cwmsBasinDao.retrieveBasin(getConnection(), basinId);
    }

    @Override
    public List<IBasin> retrieveBasinsForStream(String streamId) throws DbIoException
    {
        return _cwmsBasinDao.retrieveBasinsForStream(getConnection(), streamId);
    }

    @Override
    public void storeBasin(IBasin basin) throws DbIoException
    {
        _cwmsBasinDao.storeBasin(getConnection(), basin);
    }

    @Override
    public void deleteBasin(LocationTemplate basinLocationTemplate) throws DbIoException
    {
        _cwmsBasinDao.deleteBasin(getConnection(), basinLocationTemplate);
    }

    @Override
    public List<IBasin> retrieveAllBasins() throws DbIoException
    {
        return _cwmsBasinDao.retrieveAllBasins(getConnection());
    }

    @Override
    public void renameBasin(String oldBasinId, String newBasinId, String officeId)
            throws DbIoException
    {
        // The office id passes through as given, with no defaulting to the connection's office
        // here.
        _cwmsBasinDao.renameBasin(getConnection(), oldBasinId, newBasinId, officeId);
    }
}
