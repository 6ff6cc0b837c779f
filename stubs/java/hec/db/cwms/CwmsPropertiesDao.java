// Stand-in for the maker's hec.db.cwms.CwmsPropertiesDao: stored properties on a given connection.
package hec.db.cwms;

import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface CwmsPropertiesDao extends StatelessDao
{
	String getProperty(Connection connection, String category, String id, String defaultValue, String officeId)
			throws DbIoException;

	String getProperty(Connection connection, String[] comment, String category, String id, String defaultValue,
			String officeId) throws DbIoException;

	List<Map<String, String>> getProperties(Connection connection, String categoryMask, String idMask)
			throws DbIoException;

	List<Map<String, String>> getProperties(Connection connection, String categoryMask, String idMask,
			String officeIdMask) throws DbIoException;

	void setProperty(Connection connection, String category, String id, String value, String officeId)
			throws DbIoException;

	void setProperty(Connection connection, String category, String id, String value, String comment,
			String officeId) throws DbIoException;

	void deleteProperty(Connection connection, String category, String id, String officeId) throws DbIoException;
}
