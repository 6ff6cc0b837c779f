/*
 * Provides water-supply operations over a JDBC connection, covering water users, their contracts,
 * contract type lookups and contract accounting. Each method forwards its arguments to a CWMS
 * water supply DAO held in a final field, puts the base class connection first, and returns the
 * delegate's result unchanged. The constructor is private, so instances come only from the nested
 * builder, which responds only to the WaterSupplyDao type.
 */
package wcds.dbi.oracle;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.data.watersupply.IContractWaterSupplyAccounting;
import hec.data.watersupply.IWaterUser;
import hec.data.watersupply.IWaterUserContract;
import hec.data.watersupply.IWaterUserContractRef;
import hec.db.DataAccessObject;
import hec.db.DbIoException;
import hec.db.WaterSupplyDao;
import hec.db.cwms.CwmsWaterSupplyDao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsWaterSupplyDaoImpl;

public final class OracleWaterSupplyDaoImpl extends OracleCwmsDaoImpl implements WaterSupplyDao
{
    public static class OracleWaterSupplyDaoBuilder implements OracleDaoBuilder {

        @Override
        public boolean canBuild(final Class<? extends DataAccessObject> daoType) {
            // Exact class match only, so subtypes and null give false.
            return Objects.equals(WaterSupplyDao.class,daoType);
        }

        @Override
        public <T extends DataAccessObject> T build(final Connection c, final Class<T> daoType) {
            // daoType is ignored and a new instance wrapping the given connection is returned, so
            // the cast to T holds only for types that canBuild accepted.
            return (T) new OracleWaterSupplyDaoImpl(c);
        }
    }

	/**
	 * Created once per instance, so all calls on one instance share this delegate, while the
	 * connection comes from getConnection() on each call.
	 */
	private final CwmsWaterSupplyDao _cwmsWaterSupply = new CwmsWaterSupplyDaoImpl();

	/**
	 * Only the nested builder can reach this constructor; the connection is handed to the base
	 * class, which supplies it to every delegated call.
	 */
	private OracleWaterSupplyDaoImpl(final Connection connection)
	{
		super(connection);
	}

	/**
	 * 
	 * @param waterUser water user object
	 * @return list of water user contracts associated with this water user
	 * @throws DbIoException unable to retrieve the contract list
	 */
	public List<IWaterUserContract> retrieveWaterUserContractList(final IWaterUser waterUser) throws DbIoException
	{
		return _cwmsWaterSupply.retrieveWaterUserContractList(getConnection(), waterUser);
	}

	public IWaterUserContract retrieveWaterUserContract(final IWaterUserContractRef contractRef) throws DbIoException
	{
		return _cwmsWaterSupply.retrieveWaterUserContract(getConnection(), contractRef);
	}

	public List<ILookupType> retrieveWaterSupplyContractTypeList(final String officeId) throws DbIoException
	{
		return _cwmsWaterSupply.retrieveWaterSupplyContractTypeList(getConnection(), officeId);
	}

	public List<IWaterUser> retrieveWaterUserList(final LocationTemplate location) throws DbIoException
	{
		return _cwmsWaterSupply.retrieveWaterUserList(getConnection(), location);
	}

	public IWaterUser retrieveWaterUser(final LocationTemplate location, final String entityName) throws DbIoException
	{
		return _cwmsWaterSupply.retrieveWaterUser(getConnection(), location, entityName);
	}

	public void storeWaterUserContract(final IWaterUserContract contract) throws DbIoException
	{
		_cwmsWaterSupply.storeWaterUserContract(getConnection(), contract);
	}

	public void storeContractList(final List<IWaterUserContract> list) throws DbIoException
	{
		// Calls the delegate's two-argument overload rather than choosing values for failIfExists
		// and ignoreNulls itself.
		_cwmsWaterSupply.storeContractList(getConnection(), list);
	}
    /**
     * Overload that passes failIfExists and ignoreNulls straight through to the delegate.
     */
    public void storeContractList(List<IWaterUserContract> list, boolean failIfExists, boolean ignoreNulls) throws DbIoException
    {
        _cwmsWaterSupply.storeContractList(getConnection(), list, failIfExists, ignoreNulls);
    }

	public void renameWaterUser(final IWaterUser waterUser, final String newName) throws DbIoException
	{
		_cwmsWaterSupply.renameWaterUser(getConnection(), waterUser, newName);
	}

	public void storeWaterUser(final IWaterUser waterUser) throws DbIoException
	{
		_cwmsWaterSupply.storeWaterUser(getConnection(), waterUser);
	}

	public void storeWaterUserList(final List<IWaterUser> list) throws DbIoException
	{
		_cwmsWaterSupply.storeWaterUserList(getConnection(), list);
	}

	public void renameWaterUserContract(final IWaterUserContractRef contractRef, final String newName) throws DbIoException
	{
		_cwmsWaterSupply.renameWaterUserContract(getConnection(), contractRef, newName);
	}

	/**
	 * Identifies the user by office, location and entity name strings rather than by an IWaterUser
	 * object, unlike renameWaterUser.
	 */
	public void deleteWaterUser(final String officeId, final String locationId, final String entityName, final String deleteAction) throws DbIoException
	{
		_cwmsWaterSupply.deleteWaterUser(getConnection(), officeId, locationId, entityName, deleteAction);
	}

	public void deleteWaterUserContract(final IWaterUserContractRef contractRef, final String deleteAction) throws DbIoException
	{
		_cwmsWaterSupply.deleteWaterUserContract(getConnection(), contractRef, deleteAction);
	}

	public void setWaterSupplyContractTypeList(final List<ILookupType> list) throws DbIoException
	{
		_cwmsWaterSupply.setWaterSupplyContractTypeList(getConnection(), list);
	}

	/**
	 * startInclusive and endInclusive control whether each window bound is included; these,
	 * headFlag and rowLimit all pass through unchanged for the delegate to apply.
	 */
	public IContractWaterSupplyAccounting retrieveAccounting(final IWaterUserContractRef contractRef, final Date startTime, final Date endTime, final boolean startInclusive, final boolean endInclusive, final boolean headFlag, final int rowLimit) throws DbIoException
	{
		return _cwmsWaterSupply.retrieveAccounting(getConnection(), contractRef, startTime, endTime, startInclusive, endInclusive, headFlag, rowLimit);
	}

	public void storeAccounting(final IContractWaterSupplyAccounting contractAccounting) throws DbIoException
	{
		_cwmsWaterSupply.storeAccounting(getConnection(), contractAccounting);
	}
}
