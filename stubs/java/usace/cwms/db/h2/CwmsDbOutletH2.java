// H2 stand-in for the maker's usace.cwms.db.dao.ifc.outlet.CwmsDbOutlet: outlets with their rating
// group, compound outlets, and gate changes stored in SI (m, cms) and read back in SI, on the
// caller's connection (see StructureSql).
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
import usace.cwms.db.dao.ifc.outlet.CwmsDbOutlet;
import usace.cwms.db.dao.ifc.outlet.GateChangeType;
import usace.cwms.db.dao.ifc.outlet.GateSettingType;
import usace.cwms.db.dao.ifc.outlet.OutletType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;

public class CwmsDbOutletH2 implements CwmsDbOutlet
{
	private static final String OUTLET = "OUTLET";
	private static final String GATE = "GATE";

	private static OutletType outlet(Map<String, Object> row)
	{
		return new OutletType(StructureSql.projectRef(row), StructureSql.location(row), (String) row.get("OFFICE_ID"),
				(String) row.get("CHARACTERISTIC_ID"));
	}

	@Override
	public List<OutletType> retrieveOutlets(Connection c, LocationRefType projectLocationRef) throws SQLException
	{
		List<OutletType> outlets = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.structures(c, OUTLET, projectLocationRef))
		{
			outlets.add(outlet(row));
		}
		return outlets;
	}

	@Override
	public OutletType retrieveOutlet(Connection c, LocationRefType outletLocationRef) throws SQLException
	{
		return outlet(StructureSql.structure(c, OUTLET, outletLocationRef));
	}

	@Override
	public void storeOutlets(Connection c, List<ProjectStructureType> outlets, String ratingGroupId, boolean failIfExists)
			throws SQLException
	{
		for (ProjectStructureType outlet : outlets)
		{
			storeOutlet(c, outlet, ratingGroupId, failIfExists);
		}
	}

	@Override
	public void storeOutlet(Connection c, ProjectStructureType outlet, String ratingGroupId, boolean failIfExists)
			throws SQLException
	{
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("CHARACTERISTIC_ID", outlet.getCharacteristicId());
		extra.put("RATING_GROUP_ID", ratingGroupId);
		StructureSql.storeStructure(c, OUTLET, outlet.getProjectLocationRefType(), outlet.getStructureLocationType(),
				failIfExists, extra);
	}

	@Override
	public void renameOutlet(Connection c, String oldOutletId, String newOutletId, String officeId) throws SQLException
	{
		StructureSql.renameStructure(c, OUTLET, oldOutletId, newOutletId, officeId);
	}

	@Override
	public void deleteOutlet(Connection c, String outletId, String deleteAction, String officeId) throws SQLException
	{
		StructureSql.deleteStructure(c, OUTLET, outletId, deleteAction, officeId);
	}

	@Override
	public List<GateChangeType> retrieveGateChanges(Connection c, LocationRefType projectLocationRef, Date startTime,
			Date endTime, TimeZone timeZone, String unitSystem, boolean startInclusive, boolean endInclusive,
			int maxItemCount) throws SQLException
	{
		StructureSql.checkSi(unitSystem);
		List<GateChangeType> changes = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.changes(c, GATE, projectLocationRef, startTime, endTime, startInclusive,
				endInclusive, maxItemCount))
		{
			String officeId = (String) row.get("OFFICE_ID");
			List<GateSettingType> settings = new ArrayList<>();
			for (Map<String, Object> setting : StructureSql.settings(c, row))
			{
				settings.add(new GateSettingType((String) setting.get("OPENING_PARAMETER"),
						StructureSql.number(setting.get("INVERT_ELEV")), StructureSql.number(setting.get("OPENING")),
						StructureSql.ref(officeId, (String) setting.get("STRUCTURE_ID")), (String) setting.get("OPENING_UNITS")));
			}
			changes.add(new GateChangeType(StructureSql.projectRef(row), (Date) row.get("CHANGE_DATE"),
					StructureSql.number(row.get("ELEV_POOL")), StructureSql.lookup(officeId, row.get("DISCHARGE_COMPUTATION")),
					StructureSql.lookup(officeId, row.get("REASON")), (String) row.get("NOTES"), settings,
					(Boolean) row.get("PROTECTED"), StructureSql.number(row.get("OLD_TOTAL_Q_OVERRIDE")),
					StructureSql.number(row.get("NEW_TOTAL_Q_OVERRIDE")), StructureSql.number(row.get("REFERENCE_ELEV")),
					StructureSql.number(row.get("ELEV_TAILWATER")), "m", "cms"));
		}
		return changes;
	}

	/**
	 * Replaces each project's changes in the window with the given ones; protected changes are
	 * kept, and win over a new change at their date, unless overrideProtection.
	 */
	@Override
	public void storeGateChanges(Connection c, List<GateChangeType> changes, Date startTime, Date endTime,
			TimeZone timeZone, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException
	{
		Map<String, Set<Date>> kept = new HashMap<>();
		for (GateChangeType change : changes)
		{
			LocationRefType projectRef = change.getProjectLocationRef();
			Set<Date> keptDates = StructureSql.clearWindow(kept, c, GATE, projectRef, startTime, endTime, startInclusive,
					endInclusive, overrideProtection);
			String elevationUnits = change.getElevationUnits();
			Map<String, Object> columns = new LinkedHashMap<>();
			columns.put("ELEV_POOL", StructureSql.toSi(c, change.getElevPool(), elevationUnits));
			columns.put("ELEV_TAILWATER", StructureSql.toSi(c, change.getElevTailwater(), elevationUnits));
			columns.put("REFERENCE_ELEV", StructureSql.toSi(c, change.getReferenceElev(), elevationUnits));
			columns.put("DISCHARGE_COMPUTATION", StructureSql.display(change.getDischargeComputation()));
			columns.put("REASON", StructureSql.display(change.getReleaseReason()));
			columns.put("NOTES", change.getChangeNotes());
			columns.put("PROTECTED", change.getProtected());
			columns.put("OLD_TOTAL_Q_OVERRIDE", StructureSql.toSi(c, change.getOldTotalDischargeOverride(), change.getDischargeUnits()));
			columns.put("NEW_TOTAL_Q_OVERRIDE", StructureSql.toSi(c, change.getNewTotalDischargeOverride(), change.getDischargeUnits()));
			String projectId = StructureSql.storeChange(c, GATE, projectRef, change.getChangeDate(), keptDates, columns);
			if (projectId == null)
			{
				continue;
			}
			for (GateSettingType setting : change.getSettings())
			{
				Map<String, Object> settingColumns = new LinkedHashMap<>();
				settingColumns.put("OPENING_PARAMETER", setting.getOpeningParameter());
				settingColumns.put("OPENING", StructureSql.toSi(c, setting.getOpening(), setting.getOpeningUnits()));
				settingColumns.put("OPENING_UNITS", StructureSql.siUnit(setting.getOpeningUnits()));
				settingColumns.put("INVERT_ELEV", StructureSql.toSi(c, setting.getInvertElev(), elevationUnits));
				StructureSql.storeSetting(c, GATE, projectRef, projectId, change.getChangeDate(), setting.getOutletLocationRef(),
						settingColumns);
			}
		}
	}

	@Override
	public void deleteGateChanges(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			TimeZone timeZone, boolean startInclusive, boolean endInclusive, boolean overrideProtection)
			throws SQLException
	{
		StructureSql.deleteChanges(c, GATE, projectLocationRef, startTime, endTime, startInclusive, endInclusive,
				overrideProtection);
	}

	@Override
	public void setGateChangeProtection(Connection c, LocationRefType projectLocationRef, Date startTime, Date endTime,
			boolean setProtected, TimeZone timeZone, boolean startInclusive, boolean endInclusive) throws SQLException
	{
		StructureSql.setProtection(c, GATE, projectLocationRef, startTime, endTime, setProtected, startInclusive, endInclusive);
	}

	@Override
	public List<List<String>> retrieveCompoundOutletsF(Connection c, String projectId, String officeId) throws SQLException
	{
		List<List<String>> compounds = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.rows(c, "SELECT DISTINCT OFFICE_ID, PROJECT_ID, COMPOUND_OUTLET_ID "
				+ "FROM CWMS_20.AT_COMPOUND_OUTLET WHERE OFFICE_ID = ? AND UPPER(PROJECT_ID) = UPPER(?) ORDER BY COMPOUND_OUTLET_ID",
				StructureSql.office(officeId), projectId))
		{
			compounds.add(strings(row));
		}
		return compounds;
	}

	private static List<String> strings(Map<String, Object> row)
	{
		List<String> strings = new ArrayList<>();
		for (Object value : row.values())
		{
			strings.add((String) value);
		}
		return strings;
	}

	@Override
	public List<List<String>> retrieveCompoundOutletF(Connection c, String compoundOutletId, String projectId,
			String officeId) throws SQLException
	{
		List<List<String>> connections = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.rows(c, "SELECT UPSTREAM_OUTLET, DOWNSTREAM_OUTLET FROM CWMS_20.AT_COMPOUND_OUTLET "
				+ "WHERE OFFICE_ID = ? AND UPPER(PROJECT_ID) = UPPER(?) AND UPPER(COMPOUND_OUTLET_ID) = UPPER(?) "
				+ "ORDER BY UPSTREAM_OUTLET, DOWNSTREAM_OUTLET", StructureSql.office(officeId), projectId, compoundOutletId))
		{
			connections.add(strings(row));
		}
		return connections;
	}

	/** Replaces the compound outlet's connections, each [outlet, downstream outlet or null]. */
	@Override
	public void storeCompoundOutlet(Connection c, String projectId, String compoundOutletId, List<List<String>> connections,
			boolean failIfExists, String officeId) throws SQLException
	{
		if (failIfExists && !retrieveCompoundOutletF(c, compoundOutletId, projectId, officeId).isEmpty())
		{
			throw new SQLException("Compound outlet " + compoundOutletId + " already exists");
		}
		Map<String, Object> project = StructureSql.project(c, officeId, projectId);
		deleteCompoundOutlet(c, projectId, compoundOutletId, "DELETE_ALL", officeId);
		for (List<String> connection : connections)
		{
			Map<String, Object> columns = new LinkedHashMap<>(project);
			columns.keySet().retainAll(List.of("OFFICE_ID", "PROJECT_ID"));
			columns.put("COMPOUND_OUTLET_ID", compoundOutletId);
			columns.put("UPSTREAM_OUTLET", outletId(c, officeId, connection.get(0)));
			columns.put("DOWNSTREAM_OUTLET", connection.get(1) == null ? null : outletId(c, officeId, connection.get(1)));
			StructureSql.write(c, "AT_COMPOUND_OUTLET", null, columns);
		}
	}

	private static String outletId(Connection c, String officeId, String outletId) throws SQLException
	{
		String stored = StructureSql.structureId(c, OUTLET, officeId, outletId);
		if (stored == null)
		{
			throw new SQLException("Outlet " + outletId + " does not exist", "02000", H2Support.NO_DATA);
		}
		return stored;
	}

	@Override
	public void deleteCompoundOutlet(Connection c, String projectId, String compoundOutletId, String deleteAction,
			String officeId) throws SQLException
	{
		StructureSql.deleteAll(deleteAction);
		StructureSql.update(c, "DELETE FROM CWMS_20.AT_COMPOUND_OUTLET WHERE OFFICE_ID = ? AND UPPER(PROJECT_ID) = UPPER(?) "
				+ "AND UPPER(COMPOUND_OUTLET_ID) = UPPER(?)", StructureSql.office(officeId), projectId, compoundOutletId);
	}
}
