/*
 * Moves turbine records and turbine operational-change records between the hec.data turbine
 * objects and the CWMS database turbine service. Each service call goes through a CwmsDbTurbine
 * that buildCwmsDbTurbine obtains for the caller's connection. Arguments are first converted with
 * LocationTypeUtil or TurbineUtil, and SQLException (plus JDomDataObjectException where conversion
 * can raise it) is rethrown as DbIoException. Retrieval paths clear the modified flag on the
 * turbines they build. Store paths coerce any ITurbine into a JDomTurbineImpl before conversion.
 * Every change-related call passes GMT with both time bounds inclusive.
 */
package wcds.dbi.oracle.cwms;

import hec.data.JDomDataObjectException;
import hec.data.TimeWindow;
import hec.data.TimeWindowMap;
import hec.data.location.LocationTemplate;
import hec.data.turbines.IProjectTurbineChanges;
import hec.data.turbines.ITurbine;
import hec.data.turbines.ITurbineChange;
import hec.data.turbines.JDomProjectTurbineChanges;
import hec.data.turbines.JDomTurbineImpl;
import hec.db.DbIoException;
import hec.db.cwms.CwmsTurbineDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TimeZone;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;
import usace.cwms.db.dao.ifc.turbine.CwmsDbTurbine;
import usace.cwms.db.dao.ifc.turbine.TurbineChangeType;
import usace.cwms.db.dao.util.OracleTypeMap;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.oracle.util.LocationTypeUtil;
import wcds.dbi.oracle.util.TurbineUtil;

public class CwmsTurbineDaoImpl extends CwmsDaoImpl implements CwmsTurbineDao {

    /**
     * Looks up a new service instance on every call and keeps none in a field, so each public
     * method works against whatever connection it is handed.
     */
    private CwmsDbTurbine buildCwmsDbTurbine(Connection connection) throws SQLException{
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbTurbine.class, connection);
    }

    @Override
    public List<ITurbine> retrieveList(Connection connection, LocationTemplate projectLocationRef) throws DbIoException {
        List<ITurbine> retval = new ArrayList<>();
        try {
            LocationRefType pProjectLocationRef = LocationTypeUtil.toLocationRefType(projectLocationRef);
            // The project reference is converted to the database location type before the lookup;
            // the service returns one structure record per turbine of that project.
            List<ProjectStructureType> projectStructureTypes = buildCwmsDbTurbine(connection).retrieveTurbines(connection, pProjectLocationRef);
            for(ProjectStructureType projectStructureType:projectStructureTypes) {
                JDomTurbineImpl entity = TurbineUtil.toITurbine(projectStructureType);
                // The null check guards only the flag reset: a null conversion result is still
                // added below, so the list has one entry per returned record.
                if(entity!=null) {
                    // Clearing the flag marks a freshly loaded turbine as matching the database,
                    // so later change tracking starts from a clean state.
                    entity.setModified(false);
                }
                retval.add(entity);
            }
        } catch (SQLException | JDomDataObjectException e) {
            throw new DbIoException(e);
        }
        return retval;
    }

    @Override
    public void storeList(Connection connection, List<ITurbine> turbineList)  throws DbIoException {
        List<ProjectStructureType> projectStructureTypes = new ArrayList<>();
        try {
            for(ITurbine turbine:turbineList) {
                JDomTurbineImpl entityInstance;
                // A JDomTurbineImpl is converted as is, while any other ITurbine is copied into
                // one first, because TurbineUtil converts only that class.
                if(turbine instanceof JDomTurbineImpl) {
                    entityInstance = (JDomTurbineImpl)turbine;
                } else {
                    entityInstance = new JDomTurbineImpl(turbine);
                }
                projectStructureTypes.add(TurbineUtil.toProjectStructureType(entityInstance));
            }
            boolean pFailIfExists = false;
            // All turbines go to the service in one call after every conversion has succeeded. A
            // conversion failure part way through therefore stores none of them.
            buildCwmsDbTurbine(connection).storeTurbines(connection, projectStructureTypes, pFailIfExists);
        } catch (SQLException | JDomDataObjectException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void rename(Connection connection, String officeId, String oldLocationId, String newLocationId) throws DbIoException{
        try {
            // The office id moves from first to last place to match the service's parameter order.
            buildCwmsDbTurbine(connection).renameTurbine(connection, oldLocationId, newLocationId, officeId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void delete(Connection connection, LocationTemplate turbineLocationRef, String deleteAction) throws DbIoException{
        try {
            String pId = turbineLocationRef.getLocationId();
            String pDbOfficeId = turbineLocationRef.getOfficeId();
            // deleteAction is handed to the service untouched, so its accepted values are whatever
            // the service defines.
            buildCwmsDbTurbine(connection).deleteTurbine(connection, pId, deleteAction, pDbOfficeId);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public ITurbine retrieve(Connection connection, LocationTemplate turbineLocationRef) throws DbIoException {
            // Stays null when the service finds no turbine, and that null is returned to the
            // caller instead of an exception being thrown.
            ITurbine retval = null;
            try {
                LocationRefType pTurbineLocationRef = LocationTypeUtil.toLocationRefType(turbineLocationRef);
                ProjectStructureType projectStructureType = buildCwmsDbTurbine(connection).retrieveTurbine(connection, pTurbineLocationRef);
                if(projectStructureType!=null) {
                    retval = TurbineUtil.toITurbine(projectStructureType);
                    if(retval!=null) {
                        retval.setModified(false);
                    }
                }
            } catch (SQLException | JDomDataObjectException ex) {
                throw new DbIoException(ex);
            }

        return retval;
    }

    @Override
    public void store(Connection connection, ITurbine turbine) throws DbIoException{
            try {
                JDomTurbineImpl entityInstance;
                if(turbine instanceof JDomTurbineImpl) {
                    entityInstance = (JDomTurbineImpl)turbine;
                } else {
                    entityInstance = new JDomTurbineImpl(turbine);
                }
                ProjectStructureType projectStructureType = TurbineUtil.toProjectStructureType(entityInstance);
                boolean pFailIfExists = false;
                buildCwmsDbTurbine(connection).storeTurbine(connection, projectStructureType, pFailIfExists);
            } catch (SQLException | JDomDataObjectException ex) {
                throw new DbIoException(ex);
            }
    }

    @Override
    public IProjectTurbineChanges retrieveOperationalChanges(Connection connection, LocationTemplate projectLocationRef, Date startTime, Date endTime, boolean headFlag, int rowLimit) throws DbIoException {
        JDomProjectTurbineChanges changes = new JDomProjectTurbineChanges(projectLocationRef);
        try {
            TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;
            // Unit system and time zone are fixed here, so callers cannot request other units or
            // zones.
            String pUnitSystem = "SI";
            boolean pStartTimeInclusive = true;
            boolean pEndTimeInclusive = true;
            // The tail request is encoded as a negative count: rowLimit 10 with headFlag false
            // sends -10 as the item count, and headFlag true sends 10. A rowLimit of 0 stays 0
            // either way.
            if (!headFlag) {
                rowLimit *= -1;
            }
            int pMaxItemCount = rowLimit;
            LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectLocationRef);
            List<TurbineChangeType> turbineChangeTypes = buildCwmsDbTurbine(connection)
                    .retrieveTurbineChanges(connection, pProjectLocation, startTime, endTime, pTimeZone, pUnitSystem, pStartTimeInclusive, pEndTimeInclusive, pMaxItemCount);
            // Fills the changes object created above in place, so a project with no changes still
            // returns a non-null, empty container.
            TurbineUtil.buildProjectTurbineChanges(turbineChangeTypes, changes);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
        return changes;
    }

    /**
     * store turbine operational changes
     * @param connection database connection
     * @param projectChangeList  turbine operational changes for a project
     * @param overrideProtection tells the software whether it should replace protected items
     */
    @Override
    public void storeOperationalChanges(Connection connection, List<IProjectTurbineChanges> projectChangeList, boolean overrideProtection) throws DbIoException {
        // Every project's change map is written one time window at a time, and each window is
        // treated as the full replacement range for its own span.
        for(IProjectTurbineChanges projectTurbineChanges:projectChangeList) {
            NavigableMap<java.util.Date, ITurbineChange> operationalChanges = projectTurbineChanges.getOperationalChanges();
            TimeWindowMap timeWindowMap = projectTurbineChanges.getTimeWindowMap();
            Set<TimeWindow> timeWindowSet = timeWindowMap.getTimeWindowSet();
            for(TimeWindow timeWindow:timeWindowSet) {
                java.util.Date startDate = timeWindow.getStartDate();
                java.util.Date endDate = timeWindow.getEndDate();
                // Picks the changes whose times fall within the window, both ends included. For
                // example, a window from hour 1 to hour 3 picks changes keyed at hours 1, 2 and 3
                // but not hour 4. A window whose start is after its end makes subMap throw
                // IllegalArgumentException.
                NavigableMap<java.util.Date, ITurbineChange> subMap = operationalChanges.subMap(startDate, true, endDate,  true);
                // A window with no changes in the map leaves the database untouched for that span.
                if(subMap.isEmpty()) {
                    continue;
                }
                try {
                    List<TurbineChangeType> changeList = new ArrayList<>();
                    Collection<ITurbineChange> values = subMap.values();
                    for(ITurbineChange value:values) {
                        // Undefined entries are left out of the stored list. If a window holds
                        // changes at hour 1 (defined) and hour 2 (undefined), only the hour 1
                        // change is sent.
                        if(!value.isUndefined()) {
                            TurbineChangeType turbineChangeObjTUser = TurbineUtil.toTurbineChangeType(value);
                            changeList.add(turbineChangeObjTUser);
                        }
                    }
                    TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;
                    boolean pStartTimeInclusive = true;
                    boolean pEndTimeInclusive = true;

                    // When every change in the window is undefined, the whole span is deleted in
                    // the database instead, again subject to overrideProtection.
                    if(changeList.isEmpty()) {
                        LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectTurbineChanges.getProjectLocationRef());
                        buildCwmsDbTurbine(connection).deleteTurbineChanges(connection, pProjectLocation, startDate, endDate, pTimeZone, pStartTimeInclusive, pEndTimeInclusive, overrideProtection);
                    } else {
                        // The window bounds are passed alongside the list, so the service receives
                        // the span being replaced, not just the changes themselves.
                        buildCwmsDbTurbine(connection).storeTurbineChanges(connection, changeList, startDate, endDate, pTimeZone, pStartTimeInclusive, pEndTimeInclusive, overrideProtection);
                    }

                } catch (SQLException e) {
                    // A failure in one window stops the loop. Calls already made for earlier
                    // windows and projects are not undone here.
                    throw new DbIoException(e);
                }
            }
        }
    }
    @Override
    public void deleteOperationalChanges(Connection connection, LocationTemplate projectLocRef, Date startDate, Date endDate, boolean overrideProtection) throws DbIoException {
        try {
            LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectLocRef);
            TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;
            boolean pStartTimeInclusive = true;
            boolean pEndTimeInclusive = true;
            // Removes the project's changes between the two times, ends included.
            // overrideProtection is passed straight to the service.
            buildCwmsDbTurbine(connection).deleteTurbineChanges(connection, pProjectLocation, startDate, endDate, pTimeZone, pStartTimeInclusive, pEndTimeInclusive, overrideProtection);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

    @Override
    public void setOperationalChangeProtection(Connection connection, LocationTemplate projectLocRef, Date startDate, Date endDate, boolean setProtected) throws DbIoException {
        try {
            LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectLocRef);
            TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;
            boolean pStartTimeInclusive = true;
            boolean pEndTimeInclusive = true;
            // Note that the service takes the protection flag before the time zone, an order that
            // differs from the delete call above.
            buildCwmsDbTurbine(connection).setTurbineChangeProtection(connection, pProjectLocation, startDate, endDate, setProtected, pTimeZone, pStartTimeInclusive, pEndTimeInclusive);
        } catch (SQLException e) {
            throw new DbIoException(e);
        }
    }

}
