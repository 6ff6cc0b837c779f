// Stand-in for the maker's hec.db.CatalogDao: the catalogs of a connection-bound DAO.
package hec.db;

import hec.data.meta.Catalog;

public interface CatalogDao extends DataAccessObject
{
	Catalog getLocationAliasCatalog(String officeId, String cwmsId) throws DbIoException;

	Catalog getTimeSeriesCatalog(String tsSubselectString, String locationCategory, String locationGroup,
			String tsCategory, String tsGroup, String officeId) throws DbIoException;

	Catalog getTimeSeriesCatalog() throws DbIoException;

	Catalog getStateCatalog() throws DbIoException;

	Catalog getCountyCatalog() throws DbIoException;

	Catalog getTimeZoneCatalog() throws DbIoException;

	Catalog getLocationGroupCatalog(String officeId) throws DbIoException;

	Catalog getLocationGroupCatalog() throws DbIoException;

	Catalog getLocationCatalog() throws DbIoException;

	Catalog getLocationCatalog(String categoryId, String groupId) throws DbIoException;

	Catalog getLocationCatalog(String categoryId, String groupId, String officeId) throws DbIoException;

	Catalog getLocation2Catalog() throws DbIoException;

	Catalog getLocation2Catalog(String categoryId, String groupId) throws DbIoException;

	Catalog getLocation2Catalog(String categoryId, String groupId, String officeId) throws DbIoException;

	Catalog getLocationKindCatalog(String officeIdMask, String locationKindIdMask) throws DbIoException;

	Catalog getParameterCatalog() throws DbIoException;

	Catalog getTsGroupCatalog() throws DbIoException;

	Catalog getTsGroupCatalog(String officeId) throws DbIoException;
}
