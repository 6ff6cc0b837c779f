// Stand-in for the maker's hec.db.cwms.CwmsTextDao: stored texts on a given connection.
package hec.db.cwms;

import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;

public interface CwmsTextDao extends StatelessDao
{
	long storeText(Connection conn, String id, String text) throws DbIoException;

	long storeText(Connection conn, String id, String text, String description) throws DbIoException;

	long storeText(Connection conn, String id, String text, String description, boolean failIfExists)
			throws DbIoException;

	long storeText(Connection conn, String id, String text, String description, boolean failIfExists,
			String officeId) throws DbIoException;

	String retrieveText(Connection conn, String id) throws DbIoException;

	String retrieveText(Connection conn, String id, String officeId) throws DbIoException;

	void updateText(Connection conn, String id, String text) throws DbIoException;

	void updateText(Connection conn, String id, String text, String description) throws DbIoException;

	void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls)
			throws DbIoException;

	void updateText(Connection conn, String id, String text, String description, boolean ignoreNulls,
			String officeId) throws DbIoException;

	void deleteText(Connection conn, String id) throws DbIoException;

	void deleteText(Connection conn, String id, String officeId) throws DbIoException;

	String[][] getMatchingIds(Connection conn, String idMasks, String officeIdMasks) throws DbIoException;
}
