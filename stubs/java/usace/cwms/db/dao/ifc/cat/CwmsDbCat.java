// Stand-in for the maker's usace.cwms.db.dao.ifc.cat.CwmsDbCat: the database's catalogs and lookup
// tables. Masks are globs ('*' any run, '?' one character, case-insensitive); a null mask or office
// selects all. Each catalog's result set is labelled with its template's column names.
package usace.cwms.db.dao.ifc.cat;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public interface CwmsDbCat
{
	ResultSet catLocAliases(Connection connection, String locationIdMask, String categoryIdMask, String groupIdMask,
			boolean abbreviated, String officeId) throws SQLException;

	ResultSet catTsId(Connection connection, String officeId, String locCategoryId, String locGroupId,
			String tsCategoryId, String tsGroupId, String tsIdMask) throws SQLException;

	ResultSet catState(Connection connection) throws SQLException;

	ResultSet catCounty(Connection connection, String stateMask) throws SQLException;

	ResultSet catTimezone(Connection connection) throws SQLException;

	ResultSet catLocGroup(Connection connection, String officeId) throws SQLException;

	ResultSet catTsGroup(Connection connection, String officeId) throws SQLException;

	ResultSet catLocation(Connection connection, String officeId, boolean activeOnly, String locCategoryId,
			String locGroupId, String elevUnit) throws SQLException;

	ResultSet catLocation2(Connection connection, String officeId, boolean activeOnly, String locCategoryId,
			String locGroupId, String elevUnit) throws SQLException;

	ResultSet catLocationKind(Connection connection, String locationKindMask) throws SQLException;

	ResultSet catParameter(Connection connection, String officeIdMask) throws SQLException;

	List<LookupType> getLookupTable(Connection connection, String category, String prefix, String officeId)
			throws SQLException;

	void setLookupTable(Connection connection, List<LookupType> lookups, String category, String prefix)
			throws SQLException;

	void deleteLookups(Connection connection, List<LookupType> lookups, String category, String prefix)
			throws SQLException;
}
