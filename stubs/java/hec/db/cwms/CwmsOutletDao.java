// Stand-in for the maker's hec.db.cwms.CwmsOutletDao: outlets, compound outlets and gate changes,
// connection per call.
package hec.db.cwms;

import hec.data.gates.IProjectGateChanges;
import hec.data.location.LocationTemplate;
import hec.data.outlet.IOutlet;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public interface CwmsOutletDao extends StatelessDao
{
	List<IOutlet> retrieveList(Connection connection, LocationTemplate projectLocationRef) throws DbIoException;

	void storeList(Connection connection, List<IOutlet> outletList) throws DbIoException;

	void storeCompoundOutletList(Connection connection, List<IOutlet> list) throws DbIoException;

	void removeCompoundOutlets(Connection connection, List<IOutlet> entityList, List<String> compoundOutletsToRemove,
			String deleteAction) throws DbIoException;

	void rename(Connection connection, String officeId, String oldLocationId, String newLocationId) throws DbIoException;

	void delete(Connection connection, LocationTemplate outletLocationRef, String deleteAction) throws DbIoException;

	IOutlet retrieve(Connection connection, LocationTemplate outletLocationRef) throws DbIoException;

	void store(Connection connection, IOutlet outlet) throws DbIoException;

	IProjectGateChanges retrieveOperationalChanges(Connection connection, LocationTemplate projectLocationRef,
			Date startTime, Date endTime, boolean headFlag, int rowLimit) throws DbIoException;

	void storeOperationalChanges(Connection connection, List<IProjectGateChanges> operationalChangeList,
			boolean overrideProtection) throws DbIoException;

	void deleteOperationalChanges(Connection connection, LocationTemplate projectLocRef, Date startDate, Date endDate,
			boolean overrideProtection) throws DbIoException;

	void setOperationalChangeProtection(Connection connection, LocationTemplate projectLocRef, Date startDate,
			Date endDate, boolean setProtected) throws DbIoException;
}
