// Stand-in for the maker's hec.db.cwms.CwmsTurbineDao: turbines and turbine changes, connection per
// call.
package hec.db.cwms;

import hec.data.location.LocationTemplate;
import hec.data.turbines.IProjectTurbineChanges;
import hec.data.turbines.ITurbine;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public interface CwmsTurbineDao extends StatelessDao
{
	List<ITurbine> retrieveList(Connection connection, LocationTemplate projectLocationRef) throws DbIoException;

	void storeList(Connection connection, List<ITurbine> turbineList) throws DbIoException;

	void rename(Connection connection, String officeId, String oldLocationId, String newLocationId) throws DbIoException;

	void delete(Connection connection, LocationTemplate turbineLocationRef, String deleteAction) throws DbIoException;

	ITurbine retrieve(Connection connection, LocationTemplate turbineLocationRef) throws DbIoException;

	void store(Connection connection, ITurbine turbine) throws DbIoException;

	IProjectTurbineChanges retrieveOperationalChanges(Connection connection, LocationTemplate projectLocationRef,
			Date startTime, Date endTime, boolean headFlag, int rowLimit) throws DbIoException;

	void storeOperationalChanges(Connection connection, List<IProjectTurbineChanges> projectChangeList,
			boolean overrideProtection) throws DbIoException;

	void deleteOperationalChanges(Connection connection, LocationTemplate projectLocRef, Date startDate, Date endDate,
			boolean overrideProtection) throws DbIoException;

	void setOperationalChangeProtection(Connection connection, LocationTemplate projectLocRef, Date startDate,
			Date endDate, boolean setProtected) throws DbIoException;
}
