package wcds.dbi.oracle.cwms;

import hec.data.lookup.ILookupType;
import hec.db.DbIoException;
import hec.db.cwms.CwmsLookupDao;
import hec.db.util.LookupCategoryPrefix;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.CwmsDbCat;
import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.oracle.util.LookupTypeUtil;

/**
 * DAO for CWMS lookup tables selected by category and prefix. Every SQLException is rethrown as
 * DbIoException.
 */
public class CwmsLookupDaoImpl extends CwmsDaoImpl implements CwmsLookupDao
{
    private CwmsDbCat buildCwmsDbCat(Connection connection) throws SQLException
    {
        return  CwmsDbServiceLookup.buildCwmsDb(CwmsDbCat.class, connection);
    }

	/**
	 * This retrieves the lookup table for the specified category and optional prefix
	 * @param connection connection to the database.
	 * @param lookupCategoryPrefix category & prefix of lookup table to retrieve
	 * @param officeId office to retrieve the lookup table for
	 * @return lookup table for the specified category and optional prefix
	 * @throws DbIoException if there is an error reading from the database.
	 */
	@Override
    public List<ILookupType> retrieveList(Connection connection, LookupCategoryPrefix lookupCategoryPrefix,
            String officeId) throws DbIoException
    {
        try
        {
            String pLookupCategory = lookupCategoryPrefix.getLookupCategory();
            // The prefix is optional and is passed to the database exactly as given, null
            // included.
            String pLookupPrefix = lookupCategoryPrefix.getLookupPrefix();
            List<LookupType> lookupTypes = buildCwmsDbCat(connection).getLookupTable(connection,
                    pLookupCategory, pLookupPrefix, officeId);
            return LookupTypeUtil.buildILookupTypes(lookupTypes);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

	/**
	 * Stores the list of lookup values into the lookup table of CWMS.
	 * @param connection connection to the database.
	 * @param lookupCategoryPrefix category & prefix of lookup table to store
	 * @param list list of lookups to store
	 * @throws DbIoException if there is a problem storing the lookups
	 */
	@Override
    public void storeList(Connection connection, LookupCategoryPrefix lookupCategoryPrefix, List<ILookupType> list)
            throws DbIoException
	{
        try
        {
            // No office id is passed when storing. The call gets only the entries, the category
            // and the prefix.
            List<LookupType> lookupTypes = LookupTypeUtil.buildLookupTypes(list);
            String pLookupCategory = lookupCategoryPrefix.getLookupCategory();
            String pLookupPrefix = lookupCategoryPrefix.getLookupPrefix();
            buildCwmsDbCat(connection).setLookupTable(connection, lookupTypes, pLookupCategory, pLookupPrefix);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}

	/**
	 * Deletes the list of lookup values from the lookup table of CWMS.
	 * @param connection connection to the database.
	 * @param lookupCategoryPrefix category & prefix
	 * @param list list of lookups to delete
	 * @throws DbIoException if there is a problem deleting the lookups
	 */
	@Override
    public void deleteList(Connection connection, LookupCategoryPrefix lookupCategoryPrefix, List<ILookupType> list)
            throws DbIoException
	{
        try
        {
            // The whole list is deleted in a single call, not entry by entry as for embankment
            // types.
            List<LookupType> lookupTypes = LookupTypeUtil.buildLookupTypes(list);
            buildCwmsDbCat(connection).deleteLookups(connection, lookupTypes,
                    lookupCategoryPrefix.getLookupCategory(),
                    lookupCategoryPrefix.getLookupPrefix());
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
	}
	
}
