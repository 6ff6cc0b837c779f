// Stand-in for the maker's hec.db.cwms.CwmsEmbankmentDao: embankments and their lookup lists,
// connection per call.
package hec.db.cwms;

import hec.data.embankment.IEmbankment;
import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.List;

public interface CwmsEmbankmentDao extends StatelessDao
{
	List<ILookupType> retrieveProtectionTypeList(Connection connection, String officeId) throws DbIoException;

	List<ILookupType> retrieveStructureTypeList(Connection connection, String officeId) throws DbIoException;

	List<IEmbankment> retrieveEmbankmentList(Connection connection, LocationTemplate projectLocationRef)
			throws DbIoException;

	void storeEmbankmentList(Connection connection, List<IEmbankment> embankments) throws DbIoException;

	void storeEmbankment(Connection connection, IEmbankment embankment) throws DbIoException;

	void deleteEmbankment(Connection connection, LocationTemplate embankmentLocationRef, String deleteAction)
			throws DbIoException;

	void renameEmbankment(Connection connection, String officeId, String oldEmbankmentId, String newEmbankmentId)
			throws DbIoException;

	void setProtectionTypeList(Connection connection, List<ILookupType> list) throws DbIoException;

	void setStructureTypeList(Connection connection, List<ILookupType> list) throws DbIoException;

	void removeProtectionTypeList(Connection connection, List<ILookupType> list) throws DbIoException;

	void removeStructureTypeList(Connection connection, List<ILookupType> list) throws DbIoException;
}
