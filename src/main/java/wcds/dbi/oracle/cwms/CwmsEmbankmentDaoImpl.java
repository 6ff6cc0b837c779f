package wcds.dbi.oracle.cwms;

import hec.data.embankment.IEmbankment;
import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.db.DbIoException;
import hec.db.cwms.CwmsEmbankmentDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.embank.CwmsDbEmbank;
import usace.cwms.db.dao.ifc.embank.EmbankmentType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.oracle.util.EmbankmentTypeUtil;
import wcds.dbi.oracle.util.LocationTypeUtil;
import wcds.dbi.oracle.util.LookupTypeUtil;

/**
 * DAO for embankments and their protection and structure type lookups. Every method builds a new
 * CwmsDbEmbank through the service lookup and rethrows any SQLException as DbIoException.
 */
public class CwmsEmbankmentDaoImpl extends CwmsDaoImpl implements CwmsEmbankmentDao
{

    private CwmsDbEmbank buildCwmsDbEmbank(Connection connection) throws SQLException
    {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbEmbank.class, connection);
    }
	
	/**
	 * Retrieves the list of protection types from the database.
	 * @param connection connection to the database
	 * @param officeId office to retrieve the protection types for
	 * @return list of protection types
	 * @throws hec.db.DbIoException if there is an issue reading the list from the database.
	 */
	@Override
    public List<ILookupType> retrieveProtectionTypeList(Connection connection, String officeId)
            throws DbIoException
    {
        try
        {
            List<LookupType> lookupTypes = buildCwmsDbEmbank(connection).getProtectionTypes(connection, officeId);
            return LookupTypeUtil.buildILookupTypes(lookupTypes);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }
	/**
	 * Retrieves the list of structure types from the database.
	 * @param connection connection to the database
	 * @param officeId office to retrieve the structure types for
	 * @return list of structure types
	 * @throws hec.db.DbIoException if there is an issue reading the list from the database.
	 */
	@Override
    public List<ILookupType> retrieveStructureTypeList(Connection connection, String officeId)
            throws DbIoException
	{
        try
        {
            List<LookupType> lookupTypes = buildCwmsDbEmbank(connection).getStructureTypes(connection, officeId);
            return LookupTypeUtil.buildILookupTypes(lookupTypes);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}


	/**
	 * Retrieves embankments at the project location.
	 * @param connection connection to the database.
	 * @param projectLocationRef project to search within.
	 * @return list of embankments.
	 * @throws hec.db.DbIoException if it is unable to read the embankments from the database.
	 */
	@Override
    public List<IEmbankment> retrieveEmbankmentList(Connection connection, LocationTemplate projectLocationRef)
            throws DbIoException
    {
        try
        {
            LocationRefType locationRefType = LocationTypeUtil.toLocationRefType(projectLocationRef);
            List<EmbankmentType> embankmentTypes = buildCwmsDbEmbank(connection).retrieveEmbankments(connection, locationRefType);
            List<IEmbankment> list = new ArrayList<>();
            // An empty database result gives an empty, mutable list.
            for(EmbankmentType embankmentType: embankmentTypes)
            {
                IEmbankment embank = EmbankmentTypeUtil.toIEmbankment(embankmentType);
                // Embankments just read from the database are marked unmodified, so the caller
                // does not see them as pending edits.
                embank.setModified(false);
                list.add(embank);
            }
            return list;
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}


	/**
	 * Stores the embankments to the database.
	 * @param connection connection to the database.
	 * @param embankments embankments to store.
	 * @throws hec.db.DbIoException if it is unable to update the database.
	 */
	@Override
    public void storeEmbankmentList(Connection connection, List<IEmbankment> embankments)
            throws DbIoException
	{
        // Conversion sits outside the try because it throws no SQLException; any runtime exception
        // from it reaches the caller unwrapped.
        List<EmbankmentType> pEmbankments = EmbankmentTypeUtil.buildEmbankmentTypes(embankments);
        try
        {
            // With this false, storing an embankment that already exists is not rejected as a
            // duplicate.
            boolean pFailIfExists = false;
            buildCwmsDbEmbank(connection).storeEmbankments(connection, pEmbankments, pFailIfExists);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}


	/**
	 * Stores an embankment to the database.
	 * @param connection connection to the database.
	 * @param embankment embankment to store.
	 * @throws hec.db.DbIoException if it is unable to update the database.
	 */

	@Override
    public void storeEmbankment(Connection connection, IEmbankment embankment)
            throws DbIoException
    {
        // As in storeEmbankmentList, conversion runs before the try, so only database errors
        // become DbIoException.
        EmbankmentType pEmbankment = EmbankmentTypeUtil.buildEmbankmentType(embankment);
        try
        {
            boolean pFailIfExists = false;
            buildCwmsDbEmbank(connection).storeEmbankment(connection, pEmbankment, pFailIfExists);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }
	
	/**
	 * Deletes the specified embankment using the supplied delete action.
	 * @param connection connection to the database.
	 * @param embankmentLocationRef embankment to delete.
	 * @param deleteAction delete action to use.
	 * @throws hec.db.DbIoException if it is unable to update the database.
	 */
	@Override
    public void deleteEmbankment(Connection connection, LocationTemplate embankmentLocationRef, String deleteAction)
            throws DbIoException
    {
        try
        {
            // Only the location id and office id of the template are used. The database call takes
            // them in the order id, action, office.
            String pEmbankmentId = embankmentLocationRef.getLocationId();
            String pDbOfficeId = embankmentLocationRef.getOfficeId();
            buildCwmsDbEmbank(connection).deleteEmbankment(connection, pEmbankmentId, deleteAction, pDbOfficeId);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

	/**
	 * Renames an embankment within one office. The database call takes the office id last, after
	 * both embankment ids, unlike this method's parameter order.
	 */
	@Override
    public void renameEmbankment(Connection connection, String officeId, String oldEmbankmentId,
            String newEmbankmentId) throws DbIoException
    {
        try
        {
            buildCwmsDbEmbank(connection).renameEmbankment(connection, oldEmbankmentId, newEmbankmentId, officeId);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

	/**
	 * Set list of protection types to the database.
	 * @param connection connection to the database
	 * @param list list of protection types
	 * @throws hec.db.DbIoException if there is an issue writing the list to the database.
	 */
	@Override
    public void setProtectionTypeList(Connection connection, List<ILookupType> list)
            throws DbIoException
    {
        try
        {
            List<LookupType> pLookupTypeTab = LookupTypeUtil.buildLookupTypes(list);
            // As with embankments, entries that already exist do not fail the call.
            boolean pFailIfExists = false;
            buildCwmsDbEmbank(connection).setProtectionTypes(connection, pLookupTypeTab, pFailIfExists);
        }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
    }
	/**
	 * Set list of structure types to the database.
	 * @param connection connection to the database
	 * @param list list of structure types
	 * @throws hec.db.DbIoException if there is an issue writing the list to the database.
	 */
	@Override
    public void setStructureTypeList(Connection connection, List<ILookupType> list)
            throws DbIoException
    {
        try
        {
            List<LookupType> pLookupTypeTab = LookupTypeUtil.buildLookupTypes(list);
            boolean pFailIfExists = false;
            buildCwmsDbEmbank(connection).setStructureTypes(connection, pLookupTypeTab, pFailIfExists);
        }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
	}

	@Override
    public void removeProtectionTypeList(Connection connection, List<ILookupType> list)
            throws DbIoException
    {
        try
        {
            List<LookupType> lookupTypes = LookupTypeUtil.buildLookupTypes(list);
            // Each type is removed in its own database call, with a new CwmsDbEmbank each time.
            // The first SQLException stops the loop, and removals already sent are not undone
            // here.
            for(LookupType lookupType: lookupTypes)
            {
                buildCwmsDbEmbank(connection).removeProtectionType(connection, lookupType);
            }
       }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
    }

	@Override
    public void removeStructureTypeList(Connection connection, List<ILookupType> list)
            throws DbIoException
    {
        try
        {
            List<LookupType> lookupTypes = LookupTypeUtil.buildLookupTypes(list);
            // Same per-entry removal as for protection types: the first failure stops the loop.
            for(LookupType lookupType: lookupTypes)
            {
                buildCwmsDbEmbank(connection).removeStructureType(connection, lookupType);
            }
        }
        catch(SQLException ex)
        {
            throw new DbIoException(ex);
        }
    }

}
