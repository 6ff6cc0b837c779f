/*
 * Adapts the connection-holding CatalogDao interface to the stateless CwmsCatalogDaoImpl, passing
 * the connection kept by OracleCwmsDaoImpl on each call. The nested builder accepts only
 * CatalogDao and creates the wrapper. Shorter overloads fill their missing trailing arguments with
 * null and funnel into the fullest overload of the same name, so only the full forms reach the
 * delegate.
 */
package wcds.dbi.oracle;

import hec.data.meta.Catalog;
import hec.db.CatalogDao;
import hec.db.DataAccessObject;
import hec.db.DbIoException;

import java.sql.Connection;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsCatalogDaoImpl;

/**
 * Oracle specific us of a catalog for getting catalogs
 */
public final class OracleCatalogDaoImpl extends OracleCwmsDaoImpl implements CatalogDao
{

    /**
     * Builder for the {@link CatalogDao} implementation object.
     */
    public static class OracleCatalogDaoBuilder implements OracleDaoBuilder
    {

        @Override
        public boolean canBuild(Class<? extends DataAccessObject> daoType) {
            // Exact class match: a subinterface of CatalogDao passed as daoType is not accepted.
            return Objects.equals(daoType, CatalogDao.class);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends DataAccessObject> T build(Connection connection, Class<T> daoType) {
            // daoType is ignored; the cast holds because canBuild admits only CatalogDao, which
            // this class implements.
            return (T) new OracleCatalogDaoImpl(connection);
        }
    }

    /**
     * Created with the wrapper and shared by all its calls; it keeps no connection of its own.
     */
    private final CwmsCatalogDaoImpl _statelessDao = new CwmsCatalogDaoImpl();

    /**
     * Constructs {@link OracleCatalogDaoImpl} with a CWMS database connection.
     *
     * @param connection the CWMS database connection.
     */
    private OracleCatalogDaoImpl(Connection connection) {
        // The base class stores the connection; its close and closeConnection hand it back to
        // CwmsDbConnectionPool, so the wrapper owns it from here on.
        super(connection);
    }

    @Override
    public Catalog getLocationAliasCatalog(String officeId, String cwmsId)
            throws DbIoException {
        return _statelessDao.getLocationAliasCatalog(getConnection(), officeId, cwmsId);
    }

    @Override
    public Catalog getTimeSeriesCatalog(String tsSubselectString, String locationCategory,
            String locationGroup, String tsCategory, String tsGroup, String officeId)
            throws DbIoException {
        return _statelessDao.getTimeSeriesCatalog(getConnection(), tsSubselectString, locationCategory,
                locationGroup, tsCategory, tsGroup, officeId);
    }

    @Override
    public Catalog getTimeSeriesCatalog() throws DbIoException {
        // All six filters are null; they reach the delegate unchanged, so what an unfiltered
        // catalog contains is decided there.
        return getTimeSeriesCatalog(null, null, null, null, null, null);
    }

    @Override
    public Catalog getStateCatalog() throws DbIoException {
        return _statelessDao.getStateCatalog(getConnection());
    }

    @Override
    public Catalog getCountyCatalog() throws DbIoException {
        return _statelessDao.getCountyCatalog(getConnection());
    }

    @Override
    public Catalog getTimeZoneCatalog() throws DbIoException {
        return _statelessDao.getTimeZoneCatalog(getConnection());
    }

    @Override
    public Catalog getLocationGroupCatalog(String officeId) throws DbIoException {
        return _statelessDao.getLocationGroupCatalog(getConnection(), officeId);
    }

    @Override
    public Catalog getLocationGroupCatalog() throws DbIoException {
        // Passes a null office id straight through to the delegate.
        return getLocationGroupCatalog(null);
    }

    @Override
    public Catalog getLocation2Catalog() throws DbIoException {
        // Example: this calls getLocation2Catalog(null, null, null), which hands the delegate the
        // connection and three nulls.
        return getLocation2Catalog(null, null, null);
    }

    @Override
    public Catalog getLocationCatalog() throws DbIoException {
        return getLocationCatalog(null, null, null);
    }

    @Override
    public Catalog getLocationCatalog(String categoryId, String groupId)
            throws DbIoException {
        // Example: getLocationCatalog("cat", "grp") becomes getLocationCatalog("cat", "grp",
        // null), so the delegate gets a null office id.
        return getLocationCatalog(categoryId, groupId, null);
    }

    @Override
    public Catalog getLocation2Catalog(String categoryId, String groupId)
            throws DbIoException {
        // Same null-filling as the location catalog, but it ends in the delegate's
        // getLocation2Catalog.
        return getLocation2Catalog(categoryId, groupId, null);
    }

    @Override
    public Catalog getLocationCatalog(String categoryId, String groupId,
            String officeId) throws DbIoException {
        return _statelessDao.getLocationCatalog(getConnection(), categoryId, groupId,
                officeId);
    }

    @Override
    public Catalog getLocation2Catalog(String categoryId, String groupId,
            String officeId) throws DbIoException {
        return _statelessDao.getLocation2Catalog(getConnection(), categoryId, groupId,
                officeId);
    }

    @Override
    public Catalog getLocationKindCatalog(String officeIdMask, String locationKindIdMask) throws DbIoException {
        // Both masks pass as given, without the null defaulting used by the other overloads.
        return _statelessDao.getLocationKindCatalog(getConnection(), officeIdMask, locationKindIdMask);
    }

    @Override
    public Catalog getParameterCatalog() throws DbIoException {
        return _statelessDao.getParameterCatalog(getConnection());
    }

    @Override
    public Catalog getTsGroupCatalog() throws DbIoException {
        // Forwards a null office id to the one-argument form.
        return getTsGroupCatalog(null);
    }

    @Override
    public Catalog getTsGroupCatalog(String officeId) throws DbIoException{
    return _statelessDao.getTsGroupCatalog(getConnection(), officeId);
    }
}
