// Stand-in for the maker's hec.db.BasinDao: basins over a bound connection.
package hec.db;

import hec.data.basin.IBasin;
import hec.data.location.LocationTemplate;

import java.util.List;

public interface BasinDao extends DataAccessObject
{
	IBasin retrieveBasin(LocationTemplate basinId) throws DbIoException;

	List<IBasin> retrieveBasinsForStream(String streamId) throws DbIoException;

	void storeBasin(IBasin basin) throws DbIoException;

	void deleteBasin(LocationTemplate basinLocationTemplate) throws DbIoException;

	List<IBasin> retrieveAllBasins() throws DbIoException;

	void renameBasin(String oldBasinId, String newBasinId, String officeId) throws DbIoException;
}
