/*
 * Carries CWMS property reads, writes and deletes for the CwmsPropertiesDao interface by
 * forwarding each call to a CwmsDbProperties service looked up for the given connection. Each
 * method that reaches the database builds its own service, passes its arguments straight through,
 * and rethrows any SQLException as a DbIoException. No state is kept between calls, and the
 * three-argument getProperties just delegates to the four-argument form.
 */
package wcds.dbi.oracle.cwms;

import hec.db.DbIoException;
import hec.db.cwms.CwmsPropertiesDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import usace.cwms.db.dao.ifc.properties.CwmsDbProperties;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

public class CwmsPropertiesDaoImpl extends CwmsDaoImpl 
  implements CwmsPropertiesDao
{
    /**
     * The methods below call this anew on every request, so no service object is kept across
     * calls. Any SQLException it raises is caught and wrapped by those callers.
     */
    public CwmsDbProperties getCwmsPropertiesDao(Connection connection)
            throws SQLException
    {
        return CwmsDbServiceLookup.buildCwmsDb(
                CwmsDbProperties.class, connection);

    }

  @Override
  public String getProperty(Connection connection, 
                            String category, 
                            String id, 
                            String defaultValue, 
                            String officeId)
                         throws DbIoException
  {
    try
    {
      CwmsDbProperties cwmsPropertiesDao = getCwmsPropertiesDao(connection);
      // defaultValue is handed to the service unchanged; whether it is returned is decided there.
      return cwmsPropertiesDao.getProperty(connection, 
                                           category, 
                                           id, 
                                           defaultValue, 
                                           officeId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }

  @Override
  public String getProperty(Connection connection, 
                            String[] comment, 
                            String category, 
                            String id, 
                            String defaultValue, 
                            String officeId)
                         throws DbIoException
  {
    try
    {
      CwmsDbProperties cwmsPropertiesDao = getCwmsPropertiesDao(connection);
      // This overload also forwards the String array named comment, unchanged and in second
      // position.
      return cwmsPropertiesDao.getProperty(connection, 
                                           comment, 
                                           category, 
                                           id, 
                                           defaultValue, 
                                           officeId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }

  @Override
  public List<Map<String, String>> 
    getProperties(Connection connection, 
                  String categoryMask, 
                  String idMask)
                         throws DbIoException
  {
    // Delegates with a null office mask, leaving the service to decide what a null mask matches.
    return this.getProperties(
      connection, 
      categoryMask, 
      idMask, 
      null);
  }

  @Override
  public List<Map<String, String>> getProperties(Connection connection, 
                                                 String categoryMask, 
                                                 String idMask, 
                                                 String officeIdMask)
                         throws DbIoException
  {
    try
    {
      CwmsDbProperties cwmsPropertiesDao = getCwmsPropertiesDao(connection);
      return cwmsPropertiesDao.getProperties(connection, categoryMask, idMask, officeIdMask);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
  }

  @Override
  public void setProperty(Connection connection, 
                          String category, 
                          String id, 
                          String value, 
                          String officeId)
                         throws DbIoException
  {
    try
    {
      CwmsDbProperties cwmsPropertiesDao = getCwmsPropertiesDao(connection);
      // Same forwarding as the overload below, but without a comment argument.
      cwmsPropertiesDao.setProperty(connection, category, id, value, officeId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }
    
    
  }

  @Override
  public void setProperty(Connection connection, 
                          String category, 
                          String id, 
                          String value, 
                          String comment, 
                          String officeId)
                         throws DbIoException
  {
    try
    {
      CwmsDbProperties cwmsPropertiesDao = getCwmsPropertiesDao(connection);
      cwmsPropertiesDao.setProperty(connection, category, id, value, comment, officeId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }

  }

  @Override
  public void deleteProperty(Connection connection, 
                             String category, 
                             String id, 
                             String officeId)
                         throws DbIoException
  {
    try
    {
      CwmsDbProperties cwmsPropertiesDao = getCwmsPropertiesDao(connection);
      // The delete is forwarded as is, and the service decides how a property that does not exist
      // is handled.
      cwmsPropertiesDao.deleteProperty(connection, category, id, officeId);
    }
    catch (SQLException e)
    {
      throw new DbIoException(e);
    }

  }




}
