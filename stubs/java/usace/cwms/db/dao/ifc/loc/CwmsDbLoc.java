// Stand-in for the maker's usace.cwms.db.dao.ifc.loc.CwmsDbLoc: the database's location calls.
package usace.cwms.db.dao.ifc.loc;

import java.sql.Connection;
import java.sql.SQLException;

public interface CwmsDbLoc
{
	/**
	 * Vertical datum information in the units: one vertical-datum-info element, or for several
	 * locations (and offices) joined with character 0x1E a vertical-datum-info-set in request order.
	 */
	String getVerticalDatumInfo(Connection connection, String officeId, String locationId, String units)
			throws SQLException;

	/** Stores one location's vertical-datum-info element. */
	void setVerticalDatumInfo(Connection connection, String officeId, String locationId, String verticalDatumXml,
			boolean failIfExists) throws SQLException;

	/** Stores a vertical-datum-info-set whose elements name their office and location. */
	void setVerticalDatumInfo(Connection connection, String verticalDatumSetXml, boolean failIfExists)
			throws SQLException;
}
