// Stand-in for the maker's usace.cwms.db.dao.ifc.priv.CwmsDbPriv: account privileges.
package usace.cwms.db.dao.ifc.priv;

import java.sql.Connection;
import java.sql.SQLException;

public interface CwmsDbPriv
{
	/** Sets the account's password; the database accepts only the new one afterwards. */
	void password(Connection connection, String username, String password) throws SQLException;
}
