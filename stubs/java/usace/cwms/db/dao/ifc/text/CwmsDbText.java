// Stand-in for the maker's usace.cwms.db.dao.ifc.text.CwmsDbText: texts stored by id and office. A
// missing id is reported as SQLException with vendor code 1403 (no data found); a null office is
// the session's office.
package usace.cwms.db.dao.ifc.text;

import java.sql.Connection;
import java.sql.SQLException;

public interface CwmsDbText
{
	long storeText(Connection conn, String id, String text) throws SQLException;

	long storeText(Connection conn, String id, String text, String description) throws SQLException;

	long storeText(Connection conn, String id, String text, String description, boolean failIfExists)
			throws SQLException;

	long storeText(Connection conn, String id, String text, String description, boolean failIfExists,
			String officeId) throws SQLException;

	String retrieveText(Connection conn, String id) throws SQLException;

	String retrieveText(Connection conn, String id, String officeId) throws SQLException;

	void updateText(Connection conn, String id, String text) throws SQLException;

	void updateText(Connection conn, String id, String text, String description) throws SQLException;

	void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls)
			throws SQLException;

	void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls,
			String officeId) throws SQLException;

	void deleteText(Connection conn, String id) throws SQLException;

	void deleteText(Connection conn, String id, String officeId) throws SQLException;

	/** Rows of [id, office id] matching the masks. */
	String[][] getMatchingIds(Connection conn, String idMasks, String officeIdMasks) throws SQLException;
}
