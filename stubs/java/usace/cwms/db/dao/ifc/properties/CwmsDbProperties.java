// Stand-in for the maker's usace.cwms.db.dao.ifc.properties.CwmsDbProperties: properties stored by
// office, category and id. getProperties gives one map per property with the keys "officeId",
// "category", "id", "value" and "comment"; a null office is the session's office for reads of one
// property and writes, and all offices for mask reads.
package usace.cwms.db.dao.ifc.properties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface CwmsDbProperties
{
	String getProperty(Connection connection, String category, String id, String defaultValue, String officeId)
			throws SQLException;

	String getProperty(Connection connection, String[] comment, String category, String id, String defaultValue,
			String officeId) throws SQLException;

	List<Map<String, String>> getProperties(Connection connection, String categoryMask, String idMask,
			String officeIdMask) throws SQLException;

	void setProperty(Connection connection, String category, String id, String value, String officeId)
			throws SQLException;

	void setProperty(Connection connection, String category, String id, String value, String comment,
			String officeId) throws SQLException;

	void deleteProperty(Connection connection, String category, String id, String officeId) throws SQLException;
}
