// Stand-in for the maker's hec.db.cwms.CwmsBasinDao: basins, connection per call.
package hec.db.cwms;

import hec.data.basin.IBasin;
import hec.data.location.LocationTemplate;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.List;

public interface CwmsBasinDao extends StatelessDao
{
	IBasin retrieveBasin(Connection connection, LocationTemplate basinId) throws DbIoException;

	List<IBasin> retrieveBasinsForStream(Connection connection, String streamId) throws DbIoException;

	void storeBasin(Connection connection, IBasin basin) throws DbIoException;

	void deleteBasin(Connection connection, LocationTemplate locationTemplate) throws DbIoException;

	List<IBasin> retrieveAllBasins(Connection connection) throws DbIoException;

	void renameBasin(Connection connection, String oldBasinId, String newBasinId, String officeId) throws DbIoException;
}
