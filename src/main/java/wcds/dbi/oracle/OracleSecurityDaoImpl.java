/*
 * Answers SecurityDao requests for one connection by handing each to a CwmsSecurityDaoImpl,
 * passing it the connection from getConnection on every call. The nested builder is how a DAO
 * lookup creates one, since the constructor is private.
 */
package wcds.dbi.oracle;

import hec.db.DataAccessObject;
import hec.db.DbIoException;
import hec.db.SecurityDao;
import hec.db.cwms.CwmsSecurityDao;

import java.sql.Connection;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsSecurityDaoImpl;

/**
 * Implementation of SecurityDao delegating to CwmsSecurityDaoImpl, so that the factory can ask for
 * the office of the logged-in user.
 */
public final class OracleSecurityDaoImpl extends OracleCwmsDaoImpl implements SecurityDao
{
    /**
     * The builder class for this implementation.
     */
    public static class OracleSecurityDaoBuilder implements OracleDaoBuilder
    {

        @Override
        public boolean canBuild(Class<? extends DataAccessObject> daoType) {
            // The class must be SecurityDao itself: a subtype of it gives false.
            return Objects.equals(SecurityDao.class, daoType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends DataAccessObject> T build(Connection connection, Class<T> daoType) {
            return (T) new OracleSecurityDaoImpl(connection);
        }
    }

    private final CwmsSecurityDao _cwmsSecurityDao = new CwmsSecurityDaoImpl();

    private OracleSecurityDaoImpl(Connection c) {
        super(c);
    }

    @Override
    public String getUserOfficeId() throws DbIoException
    {
        return _cwmsSecurityDao.getUserOfficeId(getConnection());
    }

    @Override
    public String getUserOfficeName() throws DbIoException
    {
        String[] officeId = new String[1];
        String[] officeName = new String[1];
        // The two one-element arrays are out-parameters that the call fills. Only the name is
        // returned, and the office id slot is dropped.
        _cwmsSecurityDao.getUserOfficeData(getConnection(), officeId, officeName);
        return officeName[0];
    }
}
