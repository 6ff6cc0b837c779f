// Stand-in for the maker's hec.data.authorization.UserGroupList: the privilege groups of a user,
// each an office's group and whether the user is assigned to it; a subclass reads them.
package hec.data.authorization;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public abstract class UserGroupList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private record Group(String groupId, String officeId, boolean assigned) implements Serializable
	{
	}

	private final List<Group> _groups = new ArrayList<>();

	/** Reads the groups of the user (null: the connected user's assigned groups) from the rows. */
	public abstract void read(String username, ResultSet rs) throws SQLException;

	protected void addGroup(String groupId, String officeId, boolean assigned)
	{
		_groups.add(new Group(groupId, officeId, assigned));
	}

	/** Fills three parallel lists: group ids, their offices and whether the user is assigned. */
	public void toLists(List<String> groupNames, List<String> groupOfficeIds, List<Boolean> assigned)
	{
		for (Group group : _groups)
		{
			groupNames.add(group.groupId());
			groupOfficeIds.add(group.officeId());
			assigned.add(group.assigned());
		}
	}

	/** The offices of the groups the user is assigned to. */
	public Set<String> getGroupOfficeIdSet()
	{
		Set<String> retval = new TreeSet<>();
		for (Group group : _groups)
		{
			if (group.assigned())
			{
				retval.add(group.officeId());
			}
		}
		return retval;
	}
}
