// Stand-in for the maker's hec.db.cwms.CwmsCatalogDao: catalogs on a given connection.
package hec.db.cwms;

import hec.data.meta.Catalog;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;

public interface CwmsCatalogDao extends StatelessDao
{
	/** Every time series id the connected user can see, with its privileges. */
	Catalog getTimeSeriesCatalog(Connection connection) throws DbIoException;
}
