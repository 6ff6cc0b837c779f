// Stand-in for the maker's usace.cwms.db.dao.ifc.embank.CwmsDbEmbank: the database's embankment
// procedures and its protection and structure type lookups.
package usace.cwms.db.dao.ifc.embank;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;

public interface CwmsDbEmbank
{
	List<LookupType> getProtectionTypes(Connection c, String officeId) throws SQLException;

	List<LookupType> getStructureTypes(Connection c, String officeId) throws SQLException;

	void setProtectionTypes(Connection c, List<LookupType> types, boolean failIfExists) throws SQLException;

	void setStructureTypes(Connection c, List<LookupType> types, boolean failIfExists) throws SQLException;

	void removeProtectionType(Connection c, LookupType type) throws SQLException;

	void removeStructureType(Connection c, LookupType type) throws SQLException;

	List<EmbankmentType> retrieveEmbankments(Connection c, LocationRefType projectLocationRef) throws SQLException;

	void storeEmbankments(Connection c, List<EmbankmentType> embankments, boolean failIfExists) throws SQLException;

	void storeEmbankment(Connection c, EmbankmentType embankment, boolean failIfExists) throws SQLException;

	void deleteEmbankment(Connection c, String embankmentId, String deleteAction, String officeId) throws SQLException;

	void renameEmbankment(Connection c, String oldEmbankmentId, String newEmbankmentId, String officeId)
			throws SQLException;
}
