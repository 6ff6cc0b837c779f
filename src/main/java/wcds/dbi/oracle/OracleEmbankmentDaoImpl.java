/*
 * Puts the embankment DAO interface on top of a CWMS implementation by passing every call along
 * with the DAO's connection. Instances come only from the nested builder, since the constructor is
 * private. The builder accepts just the EmbankmentDao type and wraps the connection it is given.
 * Each method hands the result of getConnection() and its own arguments to one delegate made at
 * construction. It returns the delegate's result or lets its DbIoException propagate.
 */
package wcds.dbi.oracle;

import hec.data.embankment.IEmbankment;
import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.db.DataAccessObject;
import hec.db.DbIoException;
import hec.db.EmbankmentDao;
import hec.db.cwms.CwmsEmbankmentDao;

import java.sql.Connection;
import java.util.List;
import java.util.Objects;

import wcds.dbi.oracle.cwms.CwmsEmbankmentDaoImpl;

public final class OracleEmbankmentDaoImpl
extends OracleCwmsDaoImpl
implements EmbankmentDao
{

	/** Builds a new DAO implementation instance.*/
	public static class OracleEmbankmentDaoBuilder implements OracleDaoBuilder
	{

		@Override
		public boolean canBuild( Class< ? extends DataAccessObject > daoType )
		{
			// Matches only the exact EmbankmentDao class, not subtypes, and a null daoType gives
			// false.
			return Objects.equals( EmbankmentDao.class, daoType );
		}

		@Override
		public < T extends DataAccessObject > T build( Connection c, Class< T > daoType )
		{
			// The result is an embankment DAO whatever T is, so callers are expected to call
			// canBuild first and get true.
			return ( T ) new OracleEmbankmentDaoImpl( c );
		}

	}

	/** The concrete CWMS DAO implementation for <code>EmbankmentDao</code> interface method delegation. */
	private final CwmsEmbankmentDao _cwmsEmbankmentDao;

	/**
	 * Constructor
	 *
	 * @param connection the database connection
	 */
	private OracleEmbankmentDaoImpl( final Connection connection )
	{
		super( connection );
		// One delegate per DAO instance. It takes the connection on each call rather than keeping
		// one.
		this._cwmsEmbankmentDao = new CwmsEmbankmentDaoImpl( );
	}

	public List<ILookupType> retrieveProtectionTypeList(String officeId)
		throws DbIoException
	{
		return _cwmsEmbankmentDao.retrieveProtectionTypeList( getConnection(), officeId );
	}

	public List<ILookupType> retrieveStructureTypeList(String officeId)
			throws DbIoException
	{
		return _cwmsEmbankmentDao.retrieveStructureTypeList( getConnection(), officeId );
	}

	/**
	 * Embankments are picked by a project location reference, where the lookup lists take an
	 * office id.
	 */
	public List<IEmbankment> retrieveEmbankmentList(LocationTemplate projectLocationRef)
			throws DbIoException
	{
		return _cwmsEmbankmentDao.retrieveEmbankmentList( getConnection(), projectLocationRef );
	}

	public void storeEmbankmentList(List<IEmbankment> embankments)
			throws DbIoException
	{
		_cwmsEmbankmentDao.storeEmbankmentList( getConnection(), embankments );
	}

	public void storeEmbankment(IEmbankment embankment)
			throws DbIoException
	{
		_cwmsEmbankmentDao.storeEmbankment( getConnection(), embankment );
	}

	public void deleteEmbankment(LocationTemplate embankmentLocationRef, String deleteAction)
			throws DbIoException
	{
		// deleteAction is passed through unchanged, and the delegate decides what it does.
		_cwmsEmbankmentDao.deleteEmbankment( getConnection(), embankmentLocationRef, deleteAction );
	}

	public void renameEmbankment(String officeId, String oldEmbankmentId, String newEmbankmentId)
			throws DbIoException
	{
		_cwmsEmbankmentDao.renameEmbankment( getConnection(), officeId, oldEmbankmentId, newEmbankmentId );
	}

	public void setProtectionTypeList(List<ILookupType> list)
			throws DbIoException
	{
		_cwmsEmbankmentDao.setProtectionTypeList( getConnection(), list );
	}

	public void setStructureTypeList(List<ILookupType> list)
			throws DbIoException
	{
		_cwmsEmbankmentDao.setStructureTypeList( getConnection(), list );
	}

	public void removeProtectionTypeList(List<ILookupType> list)
			throws DbIoException
	{
		_cwmsEmbankmentDao.removeProtectionTypeList( getConnection(), list );
	}

	public void removeStructureTypeList(List<ILookupType> list)
			throws DbIoException
	{
		_cwmsEmbankmentDao.removeStructureTypeList( getConnection(), list );
	}

}
