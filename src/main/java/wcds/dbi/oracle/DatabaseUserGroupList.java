package wcds.dbi.oracle;

import hec.data.authorization.UserGroupList;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A UserGroupList read from a privilege group result set of the database: one group per row, from
 * the columns USER_GROUP_ID, OFFICE_ID and IS_MEMBER ('T' when the user is assigned).
 */
public class DatabaseUserGroupList extends UserGroupList
{
	private static final long serialVersionUID = 1L;

	/**
	 * Adds the rows' groups. Without a user name the rows are the connected user's assigned groups.
	 * The result set is read to its end and left open for the caller.
	 */
	@Override
	public void read(String username, ResultSet rs) throws SQLException
	{
		while (rs.next())
		{
			boolean assigned = username == null || "T".equalsIgnoreCase(rs.getString("IS_MEMBER"));
			addGroup(rs.getString("USER_GROUP_ID"), rs.getString("OFFICE_ID"), assigned);
		}
	}
}
