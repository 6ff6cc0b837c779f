// Stand-in for the database behind usace.cwms.db.dao.ifc.sec.CwmsDbSec: the user's office from
// table USER_OFFICE of cwms-h2-schema.sql.
package usace.cwms.db.h2;

import java.sql.Connection;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.sec.CwmsDbSec;

public class CwmsDbSecH2 implements CwmsDbSec
{
	@Override
	public String getUserOfficeId(Connection connection) throws SQLException
	{
		return H2Support.userOffice(connection);
	}
}
