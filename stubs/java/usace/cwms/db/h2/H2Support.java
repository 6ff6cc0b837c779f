// Part of the stand-in for the database's stored procedures (no maker's class): what the H2
// implementations share, the caller's office, the Oracle-style errors and unit conversion.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

final class H2Support
{
	/** Oracle's "no data found". */
	static final int NO_DATA = 1403;
	/** The database's "item does not exist". */
	static final int NOT_FOUND = 20001;
	/** The database's "item already exists". */
	static final int ALREADY_EXISTS = 20003;
	/** The database's "invalid item" (bad id, unit, rule or protected value). */
	static final int INVALID = 20019;

	private H2Support()
	{
	}

	static SQLException error(int code, String message)
	{
		return new SQLException(message, code == NO_DATA ? "02000" : "72000", code);
	}

	/** The office of the connection's user. */
	static String userOffice(Connection connection) throws SQLException
	{
		try (PreparedStatement ps = connection.prepareStatement("SELECT OFFICE_ID FROM USER_OFFICE WHERE USERNAME = ?"))
		{
			ps.setString(1, connection.getMetaData().getUserName().toUpperCase(Locale.ROOT));
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					throw error(NOT_FOUND, "No office for user " + connection.getMetaData().getUserName());
				}
				return rs.getString(1);
			}
		}
	}

	/** The office given, upper case, or the user's office when none is given. */
	static String office(Connection connection, String officeId) throws SQLException
	{
		return officeId == null || officeId.isBlank() ? userOffice(connection) : officeId.trim().toUpperCase(Locale.ROOT);
	}

	/** {factor, addend} that convert a value in the one unit to the other: to = from * factor + addend. */
	static double[] conversion(Connection connection, String fromUnit, String toUnit) throws SQLException
	{
		if (fromUnit == null || toUnit == null || fromUnit.equals(toUnit))
		{
			return new double[]{1, 0};
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT FACTOR, ADDEND FROM UNIT_CONV WHERE FROM_UNIT = ? AND TO_UNIT = ?"))
		{
			ps.setString(1, fromUnit);
			ps.setString(2, toUnit);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					throw error(INVALID, "Cannot convert from " + fromUnit + " to " + toUnit);
				}
				return new double[]{rs.getDouble(1), rs.getDouble(2)};
			}
		}
	}
}
