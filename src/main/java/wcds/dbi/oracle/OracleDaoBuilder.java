package wcds.dbi.oracle;

import hec.db.DataAccessObject;

import java.sql.Connection;

/**
 * The oracle factory uses this type to build up a list of Dao builders.
 * Take a look at the classes under this package directory for examples.
 */
public interface OracleDaoBuilder {

  /**
   * @param daoType interface type we are looking for output object type
   * @return true if this can build the object
   */
  boolean canBuild(Class<? extends DataAccessObject> daoType);
  
  /**
   * Builds a dao object
   * @param <T> The type to create.
   * @param connection The connection to use
   * @param daoType The interfacve type of the object
   * @return The built object
   */
  <T extends DataAccessObject> T build(Connection connection, Class<T> daoType);
}
