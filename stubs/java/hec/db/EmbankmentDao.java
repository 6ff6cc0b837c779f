// Stand-in for the maker's hec.db.EmbankmentDao: embankments and their lookup lists over a bound
// connection.
package hec.db;

import hec.data.embankment.IEmbankment;
import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;

import java.util.List;

public interface EmbankmentDao extends DataAccessObject
{
	List<ILookupType> retrieveProtectionTypeList(String officeId) throws DbIoException;

	List<ILookupType> retrieveStructureTypeList(String officeId) throws DbIoException;

	List<IEmbankment> retrieveEmbankmentList(LocationTemplate projectLocationRef) throws DbIoException;

	void storeEmbankmentList(List<IEmbankment> embankments) throws DbIoException;

	void storeEmbankment(IEmbankment embankment) throws DbIoException;

	void deleteEmbankment(LocationTemplate embankmentLocationRef, String deleteAction) throws DbIoException;

	void renameEmbankment(String officeId, String oldEmbankmentId, String newEmbankmentId) throws DbIoException;

	void setProtectionTypeList(List<ILookupType> list) throws DbIoException;

	void setStructureTypeList(List<ILookupType> list) throws DbIoException;

	void removeProtectionTypeList(List<ILookupType> list) throws DbIoException;

	void removeStructureTypeList(List<ILookupType> list) throws DbIoException;
}
