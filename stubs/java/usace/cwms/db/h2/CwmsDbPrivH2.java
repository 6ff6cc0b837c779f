// H2 stand-in for the maker's usace.cwms.db.dao.ifc.priv.CwmsDbPriv: passwords are the H2 accounts'
// own, so H2 accepts only the new password after a change.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.priv.CwmsDbPriv;

public class CwmsDbPrivH2 implements CwmsDbPriv
{
	@Override
	public void password(Connection connection, String username, String password) throws SQLException
	{
		new H2Query("ALTER USER " + CwmsDbSecH2.account(username) + " SET PASSWORD ?", password).update(connection);
	}
}
