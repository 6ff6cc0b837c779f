// H2 stand-in for the maker's usace.cwms.db.dao.ifc.properties.CwmsDbProperties: properties in table
// PROPERTY, one per office, category and id (compared ignoring case). An absent property reads as
// the default given; setting one without a comment keeps the stored comment.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import usace.cwms.db.dao.ifc.properties.CwmsDbProperties;

public class CwmsDbPropertiesH2 implements CwmsDbProperties
{
	private static final String BY_KEY = " WHERE OFFICE_ID = ? AND UPPER(PROP_CATEGORY) = UPPER(?)"
			+ " AND UPPER(PROP_ID) = UPPER(?)";

	@Override
	public String getProperty(Connection connection, String category, String id, String defaultValue, String officeId)
			throws SQLException
	{
		return getProperty(connection, new String[1], category, id, defaultValue, officeId);
	}

	@Override
	public String getProperty(Connection connection, String[] comment, String category, String id,
			String defaultValue, String officeId) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT PROP_VALUE, PROP_COMMENT FROM PROPERTY" + BY_KEY,
				H2Query.office(connection, officeId), category, id).query(connection))
		{
			if (!rs.next())
			{
				comment[0] = null;
				return defaultValue;
			}
			comment[0] = rs.getString(2);
			return rs.getString(1);
		}
	}

	@Override
	public List<Map<String, String>> getProperties(Connection connection, String categoryMask, String idMask,
			String officeIdMask) throws SQLException
	{
		List<Map<String, String>> retval = new ArrayList<>();
		try (ResultSet rs = new H2Query("SELECT OFFICE_ID, PROP_CATEGORY, PROP_ID, PROP_VALUE, PROP_COMMENT FROM PROPERTY"
				+ " WHERE 1 = 1").mask("OFFICE_ID", officeIdMask).mask("PROP_CATEGORY", categoryMask)
				.mask("PROP_ID", idMask).append(" ORDER BY OFFICE_ID, PROP_CATEGORY, PROP_ID").query(connection))
		{
			while (rs.next())
			{
				Map<String, String> row = new LinkedHashMap<>();
				row.put("officeId", rs.getString(1));
				row.put("category", rs.getString(2));
				row.put("id", rs.getString(3));
				row.put("value", rs.getString(4));
				row.put("comment", rs.getString(5));
				retval.add(row);
			}
		}
		return retval;
	}

	@Override
	public void setProperty(Connection connection, String category, String id, String value, String officeId)
			throws SQLException
	{
		String office = H2Query.office(connection, officeId);
		if (new H2Query("UPDATE PROPERTY SET PROP_VALUE = ?" + BY_KEY, value, office, category, id)
				.update(connection) == 0)
		{
			insert(connection, category, id, value, null, office);
		}
	}

	@Override
	public void setProperty(Connection connection, String category, String id, String value, String comment,
			String officeId) throws SQLException
	{
		String office = H2Query.office(connection, officeId);
		if (new H2Query("UPDATE PROPERTY SET PROP_VALUE = ?, PROP_COMMENT = ?" + BY_KEY, value, comment, office,
				category, id).update(connection) == 0)
		{
			insert(connection, category, id, value, comment, office);
		}
	}

	private static void insert(Connection connection, String category, String id, String value, String comment,
			String office) throws SQLException
	{
		new H2Query("INSERT INTO PROPERTY (OFFICE_ID, PROP_CATEGORY, PROP_ID, PROP_VALUE, PROP_COMMENT)"
				+ " VALUES (?, ?, ?, ?, ?)", office, category, id, value, comment).update(connection);
	}

	@Override
	public void deleteProperty(Connection connection, String category, String id, String officeId)
			throws SQLException
	{
		new H2Query("DELETE FROM PROPERTY" + BY_KEY, H2Query.office(connection, officeId), category, id)
				.update(connection);
	}
}
