// H2 stand-in for the maker's usace.cwms.db.dao.ifc.text.CwmsDbText: texts in table TEXT_STORE,
// one per office and id (compared ignoring case). Store returns the text's code; a missing id gives
// vendor code 1403. Without a description or flags, store replaces and update keeps what is null.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.text.CwmsDbText;

/**
 * Keeps each text as a row of an H2 table and reads, replaces, updates and deletes it with plain
 * SQL, where the library's implementation works through the database's text routines; office
 * defaults, case-insensitive ids and the errors raised here follow this code, not the server.
 */
public class CwmsDbTextH2 implements CwmsDbText
{
	private static final String BY_ID = " WHERE OFFICE_ID = ? AND UPPER(TEXT_ID) = UPPER(?)";

	@Override
	public long storeText(Connection conn, String id, String text) throws SQLException
	{
		return storeText(conn, id, text, null);
	}

	@Override
	public long storeText(Connection conn, String id, String text, String description) throws SQLException
	{
		return storeText(conn, id, text, description, false);
	}

	@Override
	public long storeText(Connection conn, String id, String text, String description, boolean failIfExists)
			throws SQLException
	{
		return storeText(conn, id, text, description, failIfExists, null);
	}

	@Override
	public long storeText(Connection conn, String id, String text, String description, boolean failIfExists,
			String officeId) throws SQLException
	{
		String office = H2Query.office(conn, officeId);
		try (ResultSet rs = new H2Query("SELECT TEXT_CODE FROM TEXT_STORE" + BY_ID, office, id).query(conn))
		{
			if (rs.next())
			{
				if (failIfExists)
				{
					throw new SQLException("Text " + id + " already exists for office " + office);
				}
				new H2Query("UPDATE TEXT_STORE SET TEXT_VALUE = ?, DESCRIPTION = ?" + BY_ID, text, description, office,
						id).update(conn);
				return rs.getLong(1);
			}
		}
		try (PreparedStatement statement = conn.prepareStatement("INSERT INTO TEXT_STORE (OFFICE_ID, TEXT_ID,"
				+ " DESCRIPTION, TEXT_VALUE) VALUES (?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS))
		{
			statement.setString(1, office);
			statement.setString(2, id);
			statement.setString(3, description);
			statement.setString(4, text);
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys())
			{
				keys.next();
				return keys.getLong(1);
			}
		}
	}

	@Override
	public String retrieveText(Connection conn, String id) throws SQLException
	{
		return retrieveText(conn, id, null);
	}

	@Override
	public String retrieveText(Connection conn, String id, String officeId) throws SQLException
	{
		try (ResultSet rs = new H2Query("SELECT TEXT_VALUE FROM TEXT_STORE" + BY_ID, H2Query.office(conn, officeId), id)
				.query(conn))
		{
			if (!rs.next())
			{
				throw H2Support.error(H2Support.NO_DATA, "Text " + id + " not found");
			}
			return rs.getString(1);
		}
	}

	@Override
	public void updateText(Connection conn, String id, String text) throws SQLException
	{
		updateText(conn, id, text, null);
	}

	@Override
	public void updateText(Connection conn, String id, String text, String description) throws SQLException
	{
		updateText(conn, id, text, description, true);
	}

	@Override
	public void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls)
			throws SQLException
	{
		updateText(conn, id, text, description, ignoreNulls, null);
	}

	@Override
	public void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls,
			String officeId) throws SQLException
	{
		String set = ignoreNulls ? "TEXT_VALUE = COALESCE(?, TEXT_VALUE), DESCRIPTION = COALESCE(?, DESCRIPTION)"
				: "TEXT_VALUE = ?, DESCRIPTION = ?";
		if (new H2Query("UPDATE TEXT_STORE SET " + set + BY_ID, text, description, H2Query.office(conn, officeId), id)
				.update(conn) == 0)
		{
			throw H2Support.error(H2Support.NO_DATA, "Text " + id + " not found");
		}
	}

	@Override
	public void deleteText(Connection conn, String id) throws SQLException
	{
		deleteText(conn, id, null);
	}

	@Override
	public void deleteText(Connection conn, String id, String officeId) throws SQLException
	{
		if (new H2Query("DELETE FROM TEXT_STORE" + BY_ID, H2Query.office(conn, officeId), id).update(conn) == 0)
		{
			throw H2Support.error(H2Support.NO_DATA, "Text " + id + " not found");
		}
	}

	/** Masks may list several globs separated by commas; a null office mask means all offices. */
	@Override
	public String[][] getMatchingIds(Connection conn, String idMasks, String officeIdMasks) throws SQLException
	{
		List<String[]> rows = new ArrayList<>();
		H2Query query = new H2Query("SELECT TEXT_ID, OFFICE_ID FROM TEXT_STORE WHERE 1 = 1");
		anyOf(query, "TEXT_ID", idMasks);
		anyOf(query, "OFFICE_ID", officeIdMasks);
		try (ResultSet rs = query.append(" ORDER BY OFFICE_ID, TEXT_ID").query(conn))
		{
			while (rs.next())
			{
				rows.add(new String[]{rs.getString(1), rs.getString(2)});
			}
		}
		return rows.toArray(new String[0][]);
	}

	private static void anyOf(H2Query query, String column, String masks)
	{
		if (masks == null)
		{
			return;
		}
		query.append(" AND (1 = 0");
		for (String mask : masks.split(","))
		{
			query.append(" OR UPPER(" + column + ") LIKE ? ESCAPE '\\'", H2Query.likePattern(mask));
		}
		query.append(")");
	}
}
