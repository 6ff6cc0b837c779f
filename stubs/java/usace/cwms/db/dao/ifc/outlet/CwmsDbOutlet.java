// Stand-in for the maker's usace.cwms.db.dao.ifc.outlet.CwmsDbOutlet: the database's outlet,
// compound outlet and gate change procedures.
package usace.cwms.db.dao.ifc.outlet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;

public interface CwmsDbOutlet
{
	List<OutletType> retrieveOutlets(Connection c, LocationRefType projectLocationRef) throws SQLException;

	OutletType retrieveOutlet(Connection c, LocationRefType outletLocationRef) throws SQLException;

	void storeOutlets(Connection c, List<ProjectStructureType> outlets, String ratingGroupId, boolean failIfExists)
			throws SQLException;

	void storeOutlet(Connection c, ProjectStructureType outlet, String ratingGroupId, boolean failIfExists)
			throws SQLException;

	void renameOutlet(Connection c, String oldOutletId, String newOutletId, String officeId) throws SQLException;

	void deleteOutlet(Connection c, String outletId, String deleteAction, String officeId) throws SQLException;

	List<GateChangeType> retrieveGateChanges(Connection c, LocationRefType projectLocationRef, Date startTime,
			Date endTime, TimeZone timeZone, String unitSystem, boolean startInclusive, boolean endInclusive,
			int maxItemCount) throws SQLException;

	void storeGateChanges(Connection c, List<GateChangeType> changes, Date startTime, Date endTime, TimeZone timeZone,
			boolean startInclusive, boolean endInclusive, boolean overrideProtection) throws SQLException;

	void deleteGateChanges(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			TimeZone timeZone, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException;

	void setGateChangeProtection(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			boolean setProtected, TimeZone timeZone, boolean startInclusive, boolean endInclusive) throws SQLException;

	/** One row [office, project, compound outlet id] per compound outlet of the project. */
	List<List<String>> retrieveCompoundOutletsF(Connection c, String projectId, String officeId) throws SQLException;

	/** One row [outlet, downstream outlet or null] per stored connection of the compound outlet. */
	List<List<String>> retrieveCompoundOutletF(Connection c, String compoundOutletId, String projectId, String officeId)
			throws SQLException;

	void storeCompoundOutlet(Connection c, String projectId, String compoundOutletId, List<List<String>> connections,
			boolean failIfExists, String officeId) throws SQLException;

	void deleteCompoundOutlet(Connection c, String projectId, String compoundOutletId, String deleteAction,
			String officeId) throws SQLException;
}
