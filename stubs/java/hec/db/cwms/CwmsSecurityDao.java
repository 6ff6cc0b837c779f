// Stand-in for the maker's hec.db.cwms.CwmsSecurityDao: privileges, privilege groups, offices and
// user accounts on a given connection.
package hec.db.cwms;

import hec.data.authorization.UserGroupList;
import hec.data.tx.DescriptionTx;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public interface CwmsSecurityDao extends StatelessDao
{
	void password(Connection conn, String username, String password) throws DbIoException;

	boolean canReadTimeSeries(Connection conn, DescriptionTx descriptionTx) throws DbIoException;

	boolean canWriteTimeSeries(Connection conn, DescriptionTx descriptionTx) throws DbIoException;

	boolean canWrite(Connection conn) throws DbIoException;

	boolean canCreateTimeSeries(Connection conn) throws DbIoException;

	UserGroupList getUserPrivilegeGroups(Connection conn, String username, String officeId) throws DbIoException;

	UserGroupList getCurrentUserAssignedPrivilegeGroups(Connection conn, String officeId) throws DbIoException;

	String getUserOfficeId(Connection conn) throws DbIoException;

	void getUserOfficeData(Connection conn, String[] officeId, String[] officeName) throws DbIoException;

	@Deprecated
	void createUser(Connection conn, String username, List<String> userGroupList, String officeId)
			throws DbIoException;

	@Deprecated
	void deleteUser(Connection conn, String username) throws DbIoException;

	void lockUser(Connection conn, String username, String officeId) throws DbIoException;

	void unlockUser(Connection conn, String username, String officeId) throws DbIoException;

	void addUserToGroup(Connection conn, String username, String officeId, String group) throws DbIoException;

	void removeUserFromGroup(Connection conn, String username, String officeId, String group) throws DbIoException;

	String getUserState(Connection conn, String username, String officeId) throws DbIoException;

	void storePrivilegeGroups(Connection conn, String username, UserGroupList allGroupsList) throws DbIoException;

	String getDbOfficeId(Connection conn) throws DbIoException;

	String getDbOfficeName(Connection conn) throws DbIoException;

	String getCwmsPermissions(Connection conn, String officeId) throws DbIoException;

	List<String> getCwmsPermissions(Connection conn, String officeId, boolean includeAll) throws DbIoException;

	List<String> getDBUsers(Connection conn, String officeID) throws DbIoException;

	@Deprecated
	void updateUserData(Connection conn, String userid, String fullname, String org, String office, String phone,
			String email) throws DbIoException;

	void setSessionOfficeId(Connection conn, String officeId) throws DbIoException;

	Set<String> getOfficeIdSetForAssignedUserPrivilegeGroups(Connection conn, String userId, String officeId)
			throws DbIoException;
}
