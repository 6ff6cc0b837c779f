/*
 * Adapts the connection-holding CharacteristicDao interface to the stateless
 * CwmsCharacteristicDao. The nested builder accepts only CharacteristicDao and creates the
 * wrapper. Each method adds the connection stored by OracleCwmsDaoImpl to its own arguments and
 * forwards the call. Results and DbIoException come straight from the delegate.
 */
package wcds.dbi.oracle;

import hec.data.characteristic.ICharacteristicType;
import hec.data.characteristic.ICharacteristicTypeRef;
import hec.db.CharacteristicDao;
import hec.db.DataAccessObject;
import hec.db.DbIoException;
import hec.db.cwms.CwmsCharacteristicDao;

import java.sql.Connection;
import java.util.List;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsCharacteristicDaoImpl;

/** Oracle implementation of CharacteristicDao. Delegates entirely to an implementation of the
* CwmsCharacteristicDao
*/
public class OracleCharacteristicDaoImpl extends OracleCwmsDaoImpl implements CharacteristicDao
{
  /**
   * Default builder
   */
  public static class OracleCharacteristicDaoBuilder implements OracleDaoBuilder
  {

    @Override
    public boolean canBuild(Class<? extends DataAccessObject> daoType) {
      // Exact class equality, so only CharacteristicDao itself is accepted, not subtypes.
      return Objects.equals(CharacteristicDao.class, daoType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends DataAccessObject> T build(Connection connection, Class<T> daoType)  {
      // daoType is not read; the unchecked cast holds because canBuild has limited the type to
      // CharacteristicDao.
      return (T) new OracleCharacteristicDaoImpl(connection);
    }
  }

  /**
   * Stateless delegate made once per wrapper; the connection reaches it as an argument on each
   * call.
   */
  private CwmsCharacteristicDao _cwmsCharacteristicDao = new CwmsCharacteristicDaoImpl();

  /**
   * Private, so outside this class the nested builder is the only way to obtain an instance.
   */
  private OracleCharacteristicDaoImpl(Connection conn) {
    super(conn);
  }

  @Override
  public List<ICharacteristicType> retrieveCharacteristicTypeList(String officeId, String usageId)
      throws DbIoException {
    return _cwmsCharacteristicDao.retrieveCharacteristicTypeList(getConnection(), officeId, usageId);
  }

  @Override
  public void storeCharacteristicTypeList(List<ICharacteristicType> characteristicList)
      throws DbIoException {
    // The whole list is handed over in one call on the stored connection.
    _cwmsCharacteristicDao.storeCharacteristicTypeList(getConnection(), characteristicList);
  }

  @Override
  public void deleteCharacteristicType(ICharacteristicType characteristicType)
      throws DbIoException {
    _cwmsCharacteristicDao.deleteCharacteristicType(getConnection(), characteristicType);

  }

  @Override
  public void storeCharacteristicType(ICharacteristicType characteristic) throws DbIoException {
    _cwmsCharacteristicDao.storeCharacteristicType(getConnection(), characteristic);
  }

  @Override
  public ICharacteristicType retrieveCharacteristicType(ICharacteristicTypeRef characteristicTypeRef)
      throws DbIoException {
    return _cwmsCharacteristicDao.retrieveCharacteristicType(getConnection(), characteristicTypeRef);
  }
}
