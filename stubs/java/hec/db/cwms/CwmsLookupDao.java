// Stand-in for the maker's hec.db.cwms.CwmsLookupDao: lookup tables on a given connection.
package hec.db.cwms;

import hec.data.lookup.ILookupType;
import hec.db.DbIoException;
import hec.db.StatelessDao;
import hec.db.util.LookupCategoryPrefix;

import java.sql.Connection;
import java.util.List;

public interface CwmsLookupDao extends StatelessDao
{
	List<ILookupType> retrieveList(Connection connection, LookupCategoryPrefix lookupCategoryPrefix, String officeId)
			throws DbIoException;

	void storeList(Connection connection, LookupCategoryPrefix lookupCategoryPrefix, List<ILookupType> list)
			throws DbIoException;

	void deleteList(Connection connection, LookupCategoryPrefix lookupCategoryPrefix, List<ILookupType> list)
			throws DbIoException;
}
