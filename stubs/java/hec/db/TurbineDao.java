// Stand-in for the maker's hec.db.TurbineDao: turbines and turbine changes over a bound connection.
package hec.db;

import hec.data.location.LocationTemplate;
import hec.data.turbines.IProjectTurbineChanges;
import hec.data.turbines.ITurbine;

import java.util.Date;
import java.util.List;

public interface TurbineDao extends DataAccessObject
{
	List<ITurbine> retrieveList(LocationTemplate projectLocationRef) throws DbIoException;

	void storeList(List<ITurbine> turbineList) throws DbIoException;

	void rename(String officeId, String oldLocationId, String newLocationId) throws DbIoException;

	void delete(LocationTemplate turbineLocationRef, String deleteAction) throws DbIoException;

	ITurbine retrieve(LocationTemplate turbineLocationRef) throws DbIoException;

	void store(ITurbine turbine) throws DbIoException;

	IProjectTurbineChanges retrieveOperationalChanges(LocationTemplate projectLocationRef, Date startTime, Date endTime,
			boolean headFlag, int rowLimit) throws DbIoException;

	void storeOperationalChanges(List<IProjectTurbineChanges> projectChangeList, boolean overrideProtection)
			throws DbIoException;

	void deleteOperationalChanges(LocationTemplate projectLocRef, Date startDate, Date endDate,
			boolean overrideProtection) throws DbIoException;

	void setOperationalChangeProtection(LocationTemplate projectLocRef, Date startDate, Date endDate,
			boolean setProtected) throws DbIoException;
}
