// H2 stand-in for the maker's usace.cwms.db.dao.ifc.embank.CwmsDbEmbank: the embankments of
// projects, and the offices' protection and structure type lookups they name, on the caller's
// connection (see StructureSql).
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import usace.cwms.db.dao.ifc.cat.LookupType;
import usace.cwms.db.dao.ifc.embank.CwmsDbEmbank;
import usace.cwms.db.dao.ifc.embank.EmbankmentType;
import usace.cwms.db.dao.ifc.loc.LocationRefType;

public class CwmsDbEmbankH2 implements CwmsDbEmbank
{
	private static final String EMBANKMENT = "EMBANKMENT";
	private static final String PROTECTION = "PROTECTION";
	private static final String STRUCTURE = "STRUCTURE";

	private static List<LookupType> lookups(Connection c, String kind, String officeId, String displayValue)
			throws SQLException
	{
		List<LookupType> lookups = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.rows(c, "SELECT * FROM CWMS_20.AT_EMBANK_LOOKUP WHERE KIND = ? "
				+ "AND OFFICE_ID LIKE ? ESCAPE '\\' AND UPPER(DISPLAY_VALUE) LIKE ? ESCAPE '\\' ORDER BY DISPLAY_VALUE", kind,
				StructureSql.like(officeId), StructureSql.like(displayValue)))
		{
			lookups.add(new LookupType((String) row.get("OFFICE_ID"), (String) row.get("DISPLAY_VALUE"),
					(String) row.get("TOOLTIP"), Boolean.TRUE.equals(row.get("ACTIVE"))));
		}
		return lookups;
	}

	private static void setLookups(Connection c, String kind, List<LookupType> types, boolean failIfExists)
			throws SQLException
	{
		for (LookupType type : types)
		{
			if (failIfExists && !lookups(c, kind, type.getOfficeId(), type.getDisplayValue()).isEmpty())
			{
				throw new SQLException(type.getDisplayValue() + " already exists");
			}
			Map<String, Object> columns = new LinkedHashMap<>();
			columns.put("KIND", kind);
			columns.put("OFFICE_ID", StructureSql.office(type.getOfficeId()));
			columns.put("DISPLAY_VALUE", type.getDisplayValue());
			columns.put("TOOLTIP", type.getTooltip());
			columns.put("ACTIVE", type.getActive());
			StructureSql.write(c, "AT_EMBANK_LOOKUP", "KIND, OFFICE_ID, DISPLAY_VALUE", columns);
		}
	}

	/** Refused while an embankment names the entry. */
	private static void removeLookup(Connection c, String kind, LookupType type) throws SQLException
	{
		String office = StructureSql.office(type.getOfficeId());
		if (!StructureSql.rows(c, "SELECT 1 FROM CWMS_20.AT_STRUCTURE WHERE OFFICE_ID = ? AND UPPER("
				+ (kind.equals(PROTECTION) ? "PROTECTION_TYPE" : "STRUCTURE_TYPE") + ") = UPPER(?)", office,
				type.getDisplayValue()).isEmpty())
		{
			throw new SQLException(type.getDisplayValue() + " is still in use");
		}
		if (StructureSql.update(c, "DELETE FROM CWMS_20.AT_EMBANK_LOOKUP WHERE KIND = ? AND OFFICE_ID = ? "
				+ "AND UPPER(DISPLAY_VALUE) = UPPER(?)", kind, office, type.getDisplayValue()) == 0)
		{
			throw new SQLException(type.getDisplayValue() + " does not exist", "02000", H2Support.NO_DATA);
		}
	}

	@Override
	public List<LookupType> getProtectionTypes(Connection c, String officeId) throws SQLException
	{
		return lookups(c, PROTECTION, officeId, null);
	}

	@Override
	public List<LookupType> getStructureTypes(Connection c, String officeId) throws SQLException
	{
		return lookups(c, STRUCTURE, officeId, null);
	}

	@Override
	public void setProtectionTypes(Connection c, List<LookupType> types, boolean failIfExists) throws SQLException
	{
		setLookups(c, PROTECTION, types, failIfExists);
	}

	@Override
	public void setStructureTypes(Connection c, List<LookupType> types, boolean failIfExists) throws SQLException
	{
		setLookups(c, STRUCTURE, types, failIfExists);
	}

	@Override
	public void removeProtectionType(Connection c, LookupType type) throws SQLException
	{
		removeLookup(c, PROTECTION, type);
	}

	@Override
	public void removeStructureType(Connection c, LookupType type) throws SQLException
	{
		removeLookup(c, STRUCTURE, type);
	}

	/** The named lookup entry of the office, or a bare one when the office's list lacks it. */
	private static LookupType lookup(Connection c, String kind, String officeId, Object displayValue) throws SQLException
	{
		if (displayValue == null)
		{
			return null;
		}
		List<LookupType> lookups = lookups(c, kind, officeId, ((String) displayValue).replace("*", "").replace("?", ""));
		return lookups.isEmpty() ? StructureSql.lookup(officeId, displayValue) : lookups.get(0);
	}

	@Override
	public List<EmbankmentType> retrieveEmbankments(Connection c, LocationRefType projectLocationRef) throws SQLException
	{
		List<EmbankmentType> embankments = new ArrayList<>();
		for (Map<String, Object> row : StructureSql.structures(c, EMBANKMENT, projectLocationRef))
		{
			String officeId = (String) row.get("OFFICE_ID");
			embankments.add(new EmbankmentType(StructureSql.projectRef(row), StructureSql.location(row),
					lookup(c, STRUCTURE, officeId, row.get("STRUCTURE_TYPE")), lookup(c, PROTECTION, officeId, row.get("PROTECTION_TYPE")),
					StructureSql.number(row.get("HEIGHT_MAX")), (String) row.get("LENGTH_UNITS")));
		}
		return embankments;
	}

	@Override
	public void storeEmbankments(Connection c, List<EmbankmentType> embankments, boolean failIfExists) throws SQLException
	{
		for (EmbankmentType embankment : embankments)
		{
			storeEmbankment(c, embankment, failIfExists);
		}
	}

	@Override
	public void storeEmbankment(Connection c, EmbankmentType embankment, boolean failIfExists) throws SQLException
	{
		Map<String, Object> extra = new LinkedHashMap<>();
		extra.put("STRUCTURE_TYPE", StructureSql.display(embankment.getStructureType()));
		extra.put("PROTECTION_TYPE", StructureSql.display(embankment.getUpstreamProtectionType()));
		extra.put("HEIGHT_MAX", embankment.getHeightMax());
		extra.put("LENGTH_UNITS", embankment.getLengthUnits());
		StructureSql.storeStructure(c, EMBANKMENT, embankment.getProjectLocationRef(), embankment.getEmbankmentLocation(),
				failIfExists, extra);
	}

	@Override
	public void deleteEmbankment(Connection c, String embankmentId, String deleteAction, String officeId) throws SQLException
	{
		StructureSql.deleteStructure(c, EMBANKMENT, embankmentId, deleteAction, officeId);
	}

	@Override
	public void renameEmbankment(Connection c, String oldEmbankmentId, String newEmbankmentId, String officeId)
			throws SQLException
	{
		StructureSql.renameStructure(c, EMBANKMENT, oldEmbankmentId, newEmbankmentId, officeId);
	}
}
