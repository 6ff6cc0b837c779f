// Part of the H2 stand-in for the maker's database procedures: builds one parameterised statement
// from filters. Masks are globs ('*' any run, '?' one character) compared ignoring case; a null mask
// or value adds no filter.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class H2Query
{
	private final StringBuilder _sql;
	private final List<Object> _params = new ArrayList<>();

	/** @param sql the statement up to its filters, ending in a WHERE clause. */
	public H2Query(String sql, Object... params)
	{
		_sql = new StringBuilder(sql);
		_params.addAll(Arrays.asList(params));
	}

	/** The LIKE pattern of a glob mask, with '\' as the escape character. */
	public static String likePattern(String mask)
	{
		return mask.trim().toUpperCase(Locale.ROOT).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")
				.replace('*', '%').replace('?', '_');
	}

	/** Keeps the rows whose column matches the mask. */
	public H2Query mask(String column, String mask)
	{
		if (mask != null)
		{
			_sql.append(" AND UPPER(").append(column).append(") LIKE ? ESCAPE '\\'");
			_params.add(likePattern(mask));
		}
		return this;
	}

	/** Keeps the rows whose column equals the value, ignoring case. */
	public H2Query eq(String column, String value)
	{
		if (value != null)
		{
			_sql.append(" AND UPPER(").append(column).append(") = UPPER(?)");
			_params.add(value);
		}
		return this;
	}

	public H2Query append(String sql, Object... params)
	{
		_sql.append(sql);
		_params.addAll(Arrays.asList(params));
		return this;
	}

	private PreparedStatement prepare(Connection connection) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(_sql.toString());
		for (int i = 0; i < _params.size(); i++)
		{
			statement.setObject(i + 1, _params.get(i));
		}
		return statement;
	}

	/** Runs the query; closing the result set closes its statement. */
	public ResultSet query(Connection connection) throws SQLException
	{
		PreparedStatement statement = prepare(connection);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}

	public int update(Connection connection) throws SQLException
	{
		try (PreparedStatement statement = prepare(connection))
		{
			return statement.executeUpdate();
		}
	}

	/** The office a write or single read means: the given one, else the session's, else the user's office. */
	public static String office(Connection connection, String officeId) throws SQLException
	{
		if (officeId == null)
		{
			try (ResultSet rs = new H2Query("SELECT @SESSION_OFFICE_ID FROM DUAL").query(connection))
			{
				rs.next();
				officeId = rs.getString(1);
			}
		}
		return H2Support.office(connection, officeId);
	}
}
