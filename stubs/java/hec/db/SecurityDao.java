// Stand-in for the maker's hec.db.SecurityDao: the members this back end calls.
package hec.db;

public interface SecurityDao extends DataAccessObject
{
	/** Office id of the logged-in user. */
	String getUserOfficeId() throws DbIoException;

	/** Office name of the logged-in user. */
	String getUserOfficeName() throws DbIoException;
}
