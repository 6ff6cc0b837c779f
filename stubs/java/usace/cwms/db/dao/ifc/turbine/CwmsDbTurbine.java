// Stand-in for the maker's usace.cwms.db.dao.ifc.turbine.CwmsDbTurbine: the database's turbine and
// turbine change procedures.
package usace.cwms.db.dao.ifc.turbine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;

public interface CwmsDbTurbine
{
	List<ProjectStructureType> retrieveTurbines(Connection c, LocationRefType projectLocationRef) throws SQLException;

	ProjectStructureType retrieveTurbine(Connection c, LocationRefType turbineLocationRef) throws SQLException;

	void storeTurbines(Connection c, List<ProjectStructureType> turbines, boolean failIfExists) throws SQLException;

	void storeTurbine(Connection c, ProjectStructureType turbine, boolean failIfExists) throws SQLException;

	void renameTurbine(Connection c, String oldTurbineId, String newTurbineId, String officeId) throws SQLException;

	void deleteTurbine(Connection c, String turbineId, String deleteAction, String officeId) throws SQLException;

	List<TurbineChangeType> retrieveTurbineChanges(Connection c, LocationRefType projectLocationRef, Date startTime,
			Date endTime, TimeZone timeZone, String unitSystem, boolean startInclusive, boolean endInclusive,
			int maxItemCount) throws SQLException;

	void storeTurbineChanges(Connection c, List<TurbineChangeType> changes, Date startTime, Date endTime,
			TimeZone timeZone, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException;

	void deleteTurbineChanges(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			TimeZone timeZone, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException;

	void setTurbineChangeProtection(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			boolean setProtected, TimeZone timeZone, boolean startInclusive, boolean endInclusive) throws SQLException;
}
