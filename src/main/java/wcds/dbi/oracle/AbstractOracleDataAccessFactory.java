package wcds.dbi.oracle;

import hec.db.DaoLookupFactory;
import hec.db.DataAccessFactory;
import hec.db.DataAccessObject;
import hec.db.DbConnection;
import hec.db.DbConnectionException;
import hec.db.DbIoException;
import hec.db.SecurityDao;
import hec.db.StatelessDao;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.lookup.Lookup;
import rma.util.lookup.Lookups;

import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.OracleDataAccessFactory;

/** DataAccessFactory for Oracle lookups and implementations. */
public abstract class AbstractOracleDataAccessFactory implements OracleDataAccessFactory {
  /**
   * Shared logger. The lookup helpers below fetch the same logger by name instead of using this
   * field.
   */
  private static final Logger LOGGER =
      Logger.getLogger(AbstractOracleDataAccessFactory.class.getName());

  /** The lookup path for the Dao lookup factory. */
  public static final String ORACLE_LOOKUP_DAO_FACTORY_SERVICE = "usace/cwms/db";

  private String _name = null;

  /** The DbConnection to connect to the database. */
  protected final DbConnection _dbConnection;

  /**
   * Constructs {@link AbstractOracleDataAccessFactory} with a database connection.
   *
   * @param dbConnection the database connection.
   */
  public AbstractOracleDataAccessFactory(DbConnection dbConnection) {
    _dbConnection = dbConnection;
  }

  public void setName(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  /**
   * Returns a clone of the held connection, or null when the DbConnection does not support
   * cloning. That failure is logged only at FINEST, so callers must handle null.
   */
  public DbConnection getDbConnection() {
    DbConnection retval = null;
    try {
      retval = (DbConnection) _dbConnection.clone();
    } catch (CloneNotSupportedException ex) {
      LOGGER.log(Level.FINEST, "Clone not supported for DbConnection instance", ex);
    }
    return retval;
  }

  @Override
  public void closeConnection(Connection connection, boolean commit) {
    // Maps the boolean onto the three-way control: true commits, and false closes without
    // committing. No savepoint is passed.
    var transactionControl = DataAccessFactory.TransactionControl.NoCommit;
    if (commit) {
      transactionControl = DataAccessFactory.TransactionControl.Commit;
    }

    closeConnection(connection, transactionControl, null);
  }

  @Override
  public void closeConnection(
      Connection connection, DataAccessFactory.TransactionControl transactionControl,
      Savepoint savePoint) {
    // A null connection is logged and ignored rather than passed to the pool.
    if (connection == null) {
      LOGGER.log(Level.FINE, "Close occurred on a null connection");
      return;
    }

    // A null transaction control stays null and is passed to the pool as-is. Any value other than
    // Commit or Rollback maps to NO_COMMIT.
    CwmsDbConnectionPool.OracleTransactionControl oracleTransactionControl = null;
    if (transactionControl != null) {
      oracleTransactionControl =
          switch (transactionControl) {
            case Commit -> CwmsDbConnectionPool.OracleTransactionControl.COMMIT;
            case Rollback -> CwmsDbConnectionPool.OracleTransactionControl.ROLLBACK;
            default -> CwmsDbConnectionPool.OracleTransactionControl.NO_COMMIT;
          };
    }

    // SQL failures from the pool close are logged and never rethrown to the caller.
    try {
      CwmsDbConnectionPool.close(connection, oracleTransactionControl, savePoint);
    } catch (SQLException ex) {
      // A failure on a no-commit close is logged at a lower level.
      var control =
          Optional.ofNullable(oracleTransactionControl)
              .orElse(CwmsDbConnectionPool.OracleTransactionControl.NO_COMMIT);
      // For the log message, a null control is reported as NO_COMMIT. Failures are SEVERE only
      // when a commit or rollback was requested.
      var level = java.util.logging.Level.SEVERE;
      if (control == CwmsDbConnectionPool.OracleTransactionControl.NO_COMMIT) {
        level = java.util.logging.Level.FINE;
      }

      LOGGER.log(level, "Error on " + control.name() + " and close connection.", ex);
    }
  }

  @Override
  public <T extends StatelessDao> T getDao(Class<T> daoClass) {
    // Uses the default Lookup and returns null, not an exception, when nothing is registered or
    // the lookup fails.
    return CwmsDaoServiceLookup.getDao(daoClass);
  }

  /**
   * Attempts to load a DAO using the Lookup API. It will fallback on parsing the type and loading
   * it by implied class name based on WCDS naming conventions.
   *
   * @param <T> The DAO type to lookup
   * @param daoClass The Class of the dao
   * @param connection The connection to use
   * @return The dao instance. Cannot be null
   * @throws DbConnectionException if unable to load the dao
   */
  public <T extends DataAccessObject> T getDao(Class<T> daoClass, Connection connection)
      throws DbConnectionException {
    // The Lookup API is tried first. The naming-convention fallback runs only when that yields
    // null, and it throws DbConnectionException instead of returning null.
    T retval = getDaoFromLookupApi(daoClass, connection);
    if (retval == null) {
      retval = getDaoFromStringParse(daoClass, connection);
    }

    return retval;
  }

  /**
   * Attempts to load a DAO using a naming convention. Looks for the class name plus a prefix of
   * Oracle and a suffix of Impl placed in this dao package hierarchy. So for instance for the
   * {@code hec.db.LocationTemplateDao} class the expected Oracle implementation is
   * {@code wcds.dbi.oracle.OracleLocationTemplateDaoImpl}.
   *
   * @param <T> The DataAccessObject to return.
   * @param daoClass the interface type to load
   * @param connection the connection to pass into the dao
   * @return the instance of the DAO object
   * @throws DbConnectionException If unable to load type
   */
  private <T extends DataAccessObject> T getDaoFromStringParse(
      Class<T> daoClass, Connection connection) throws DbConnectionException {
    T retval;
    try {
      // Only the simple name is used, so the interface's package is ignored. Example:
      // hec.db.LocationTemplateDao becomes wcds.dbi.oracle.OracleLocationTemplateDaoImpl. A name
      // already starting with "Oracle" is not prefixed again.
      var name = daoClass.getSimpleName();
      var sb = new StringBuilder(name);
      if (!name.startsWith("Oracle")) {
        sb.insert(0, "Oracle");
      }

      sb.append("Impl");

      // The package comes from this class, so a convention-named implementation must sit directly
      // in this package.
      var pkgName = AbstractOracleDataAccessFactory.class.getPackage().getName();
      sb.insert(0, ".");
      sb.insert(0, pkgName);
      var className = sb.toString();
      var implClass = (Class<T>) Class.forName(className);
      // getConstructor finds only public constructors, so the implementation needs a public
      // constructor taking exactly one Connection.
      var constructor = implClass.getConstructor(Connection.class);
      retval = constructor.newInstance(connection);
    } catch (RuntimeException | IllegalAccessException | InvocationTargetException
        | InstantiationException | NoSuchMethodException | ClassNotFoundException ex) {
      throw new DbConnectionException(ex);
    }
    return retval;
  }

  /**
   * Attempts to load a DAO using the Lookup Api. Any exception is logged and suppressed.
   *
   * @param <T> return type
   * @param daoClass The class to load. This helps determine the proper implementation.
   * @param connection the connection to pass into the list of Dao objects
   * @return The DataAccessObject or null if not found or an error occured
   */
  private <T extends DataAccessObject> T getDaoFromLookupApi(Class<T> daoClass, Connection connection) {
    T retval = null;
    try {
      String lookupPath = ORACLE_LOOKUP_DAO_FACTORY_SERVICE;
      // Runtime and SQL failures anywhere in this chain are logged as warnings and become a null
      // result, so the caller falls back to the naming convention.
      var lookup = Lookups.forPath(lookupPath);
      var lookupFactory = lookup.lookup(DaoLookupFactory.class);
      retval = lookupFactory.getDao(connection, daoClass);
      var logger = Logger.getLogger(AbstractOracleDataAccessFactory.class.getName());
      if (retval == null) {
        logger.log(Level.WARNING, "Unable to lookup class: {0} with Lookup API", daoClass);
      }
    } catch (RuntimeException | SQLException ex) {
      var logger = Logger.getLogger(AbstractOracleDataAccessFactory.class.getName());
      logger.log(Level.WARNING, "Error to looking up class: " + daoClass + " with Lookup API", ex);
    }
    return retval;
  }

  /**
   * Gets the office id for the factory.
   *
   * @return The office id.
   * @throws DbConnectionException db connection failed
   * @throws DbIoException unable to retrieve office iod.
   */
  public String getOfficeId() throws DbConnectionException, DbIoException {
    // The pooled connection is handed to the DAO, and closing the DAO at the end of the block is
    // what releases it. For DAOs built on OracleCwmsDaoImpl, close() ends in closeConnection().
    try (var securityDao = getSecurityDao(); ) {
      return securityDao.getUserOfficeId();
    }
  }

  /**
   * Gets the office name for the factory
   *
   * @return The office name.
   * @throws DbConnectionException db connection failed
   * @throws DbIoException unable to retrieve office iod.
   */
  public String getOfficeName() throws DbConnectionException, DbIoException {
    try (var securityDao = getSecurityDao(); ) {
      return securityDao.getUserOfficeName();
    }
  }

  /** The security DAO on a pooled connection, which goes back to the pool when no DAO is built. */
  private SecurityDao getSecurityDao() throws DbConnectionException {
    var connection = getPooledConnection();
    try {
      return getDao(SecurityDao.class, connection);
    } catch (DbConnectionException ex) {
      closeConnection(connection, false);
      throw ex;
    }
  }
}
