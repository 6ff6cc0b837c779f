// H2 stand-in for the maker's usace.cwms.db.dao.ifc.turbine.CwmsDbTurbine: turbines, and turbine
// changes stored in SI (m, cms, MW) and read back in SI, on the caller's connection (see
// StructureSql).
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;
import usace.cwms.db.dao.ifc.turbine.CwmsDbTurbine;
import usace.cwms.db.dao.ifc.turbine.TurbineChangeType;
import usace.cwms.db.dao.ifc.turbine.TurbineSettingType;

/**
 * Stores turbines and turbine changes in H2 tables through the StructureSql helpers on the
 * caller's connection, where the library's implementation calls the database's turbine routines.
 * Every TimeZone argument is ignored here, so window and change dates are used as the instants
 * given.
 */
public class CwmsDbTurbineH2 implements CwmsDbTurbine
{
	private static final String TURBINE = "TURBINE";

	private static ProjectStructureType turbine(Map<String, Object> row)
	{
		return new ProjectStructureType(StructureSql.projectRef(row), StructureSql.location(row), (String) row.get("OFFICE_ID"),
				(String) row.get("CHARACTERISTIC_ID"));
	}

	@Override
	public List<ProjectStructureType> retrieveTurbines(Connection c, LocationRefType projectLocationRef) throws SQLException
	{
		List<ProjectStructureType> turbines = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.structures(c, TURBINE, projectLocationRef))
		{
			turbines.add(turbine(row));
		}
		return turbines;
	}

	@Override
	public ProjectStructureType retrieveTurbine(Connection c, LocationRefType turbineLocationRef) throws SQLException
	{
		return turbine(StructureSql.structure(c, TURBINE, turbineLocationRef));
	}

	@Override
	public void storeTurbines(Connection c, List<ProjectStructureType> turbines, boolean failIfExists) throws SQLException
	{
		for (ProjectStructureType turbine : turbines)
		{
			storeTurbine(c, turbine, failIfExists);
		}
	}

	@Override
	public void storeTurbine(Connection c, ProjectStructureType turbine, boolean failIfExists) throws SQLException
	{
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("CHARACTERISTIC_ID", turbine.getCharacteristicId());
		StructureSql.storeStructure(c, TURBINE, turbine.getProjectLocationRefType(), turbine.getStructureLocationType(),
				failIfExists, extra);
	}

	@Override
	public void renameTurbine(Connection c, String oldTurbineId, String newTurbineId, String officeId) throws SQLException
	{
		StructureSql.renameStructure(c, TURBINE, oldTurbineId, newTurbineId, officeId);
	}

	@Override
	public void deleteTurbine(Connection c, String turbineId, String deleteAction, String officeId) throws SQLException
	{
		StructureSql.deleteStructure(c, TURBINE, turbineId, deleteAction, officeId);
	}

	@Override
	public List<TurbineChangeType> retrieveTurbineChanges(Connection c, LocationRefType projectLocationRef, Date startTime,
			Date endTime, TimeZone timeZone, String unitSystem, boolean startInclusive, boolean endInclusive,
			int maxItemCount) throws SQLException
	{
		StructureSql.checkSi(unitSystem);
		List<TurbineChangeType> changes = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.changes(c, TURBINE, projectLocationRef, startTime, endTime, startInclusive,
				endInclusive, maxItemCount))
		{
			String officeId = (String) row.get("OFFICE_ID");
			List<TurbineSettingType> settings = new ArrayList<>();
			for (Map<String, Object> setting : StructureSql.settings(c, row))
			{
				settings.add(new TurbineSettingType(StructureSql.ref(officeId, (String) setting.get("STRUCTURE_ID")),
						StructureSql.number(setting.get("NEW_DISCHARGE")), StructureSql.number(setting.get("OLD_DISCHARGE")),
						StructureSql.number(setting.get("REAL_POWER")), StructureSql.number(setting.get("SCHEDULED_LOAD")),
						"cms", "MW"));
			}
			changes.add(new TurbineChangeType(StructureSql.projectRef(row), (Date) row.get("CHANGE_DATE"),
					StructureSql.lookup(officeId, row.get("REASON")), StructureSql.lookup(officeId, row.get("DISCHARGE_COMPUTATION")),
					StructureSql.number(row.get("ELEV_POOL")), StructureSql.number(row.get("ELEV_TAILWATER")),
					(String) row.get("NOTES"), StructureSql.number(row.get("NEW_TOTAL_Q_OVERRIDE")),
					StructureSql.number(row.get("OLD_TOTAL_Q_OVERRIDE")), (Boolean) row.get("PROTECTED"), settings, "m", "cms"));
		}
		return changes;
	}

	/**
	 * Replaces each project's changes in the window with the given ones; protected changes are
	 * kept, and win over a new change at their date, unless overrideProtection.
	 */
	@Override
	public void storeTurbineChanges(Connection c, List<TurbineChangeType> changes, Date startTime, Date endTime,
			TimeZone timeZone, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException
	{
		Map<String, Set<Date>> kept = new HashMap<>();
		for (TurbineChangeType change : changes)
		{
			LocationRefType projectRef = change.getProjectLocationRef();
			Set<Date> keptDates = StructureSql.clearWindow(kept, c, TURBINE, projectRef, startTime, endTime, startInclusive,
					endInclusive, overrideProtection);
			String elevationUnits = change.getElevationUnits();
			Map<String, Object> columns = new LinkedHashMap<>();
			columns.put("ELEV_POOL", StructureSql.toSi(c, change.getElevPool(), elevationUnits));
			columns.put("ELEV_TAILWATER", StructureSql.toSi(c, change.getElevTailwater(), elevationUnits));
			columns.put("DISCHARGE_COMPUTATION", StructureSql.display(change.getDischargeComputation()));
			columns.put("REASON", StructureSql.display(change.getSettingReason()));
			columns.put("NOTES", change.getChangeNotes());
			columns.put("PROTECTED", change.getProtected());
			columns.put("OLD_TOTAL_Q_OVERRIDE", StructureSql.toSi(c, change.getOldTotalDischargeOverride(), change.getDischargeUnits()));
			columns.put("NEW_TOTAL_Q_OVERRIDE", StructureSql.toSi(c, change.getNewTotalDischargeOverride(), change.getDischargeUnits()));
			String projectId = StructureSql.storeChange(c, TURBINE, projectRef, change.getChangeDate(), keptDates, columns);
			if (projectId == null)
			{
				continue;
			}
			for (TurbineSettingType setting : change.getSettings())
			{
				Map<String, Object> settingColumns = new LinkedHashMap<>();
				settingColumns.put("NEW_DISCHARGE", StructureSql.toSi(c, setting.getNewDischarge(), setting.getDischargeUnits()));
				settingColumns.put("OLD_DISCHARGE", StructureSql.toSi(c, setting.getOldDischarge(), setting.getDischargeUnits()));
				settingColumns.put("REAL_POWER", StructureSql.toSi(c, setting.getRealPower(), setting.getGenerationUnits()));
				settingColumns.put("SCHEDULED_LOAD", StructureSql.toSi(c, setting.getScheduledLoad(), setting.getGenerationUnits()));
				StructureSql.storeSetting(c, TURBINE, projectRef, projectId, change.getChangeDate(),
						setting.getTurbineLocationRef(), settingColumns);
			}
		}
	}

	@Override
	public void deleteTurbineChanges(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			TimeZone timeZone, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException
	{
		StructureSql.deleteChanges(c, TURBINE, projectLocationRef, startTime, endTime, startInclusive, endInclusive,
				overrideProtection);
	}

	@Override
	public void setTurbineChangeProtection(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			boolean setProtected, TimeZone timeZone, boolean startInclusive, boolean endInclusive) throws SQLException
	{
		StructureSql.setProtection(c, TURBINE, projectLocationRef, startTime, endTime, setProtected, startInclusive,
				endInclusive);
	}
}
