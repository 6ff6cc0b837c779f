/*
 * Reads and writes reservoir outlets, their compound outlet groupings and their timed gate changes
 * through a CwmsDbOutlet obtained per call from a service lookup on the given connection.
 * Retrieval converts database beans to IOutlet entities and then links them into compound outlets
 * by matching names ignoring hyphens. Storing goes the other way: outlets are stored grouped by
 * rating group, and compound outlets are rebuilt as outlet-to-outflow pairs per compound name.
 * Gate changes are read and written per project over GMT time windows with both ends inclusive.
 * SQLExceptions become DbIoException, except in the compound-outlet store path, where they are
 * only logged.
 */
package wcds.dbi.oracle.cwms;

import hec.data.DataSetIllegalArgumentException;
import hec.data.JDomDataObjectException;
import hec.data.TimeWindow;
import hec.data.TimeWindowMap;
import hec.data.gates.IGateChange;
import hec.data.gates.IProjectGateChanges;
import hec.data.location.LocationGroupRef;
import hec.data.location.LocationTemplate;
import hec.data.operations.IProjectOperationalChanges;
import hec.data.outlet.IOutlet;
import hec.data.outlet.JDomOutletImpl;
import hec.db.DbIoException;
import hec.db.cwms.CwmsOutletDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import usace.cwms.db.dao.ifc.loc.LocationRefType;
import usace.cwms.db.dao.ifc.outlet.CwmsDbOutlet;
import usace.cwms.db.dao.ifc.outlet.GateChangeType;
import usace.cwms.db.dao.ifc.outlet.OutletType;
import usace.cwms.db.dao.ifc.physicallocation.ProjectStructureType;
import usace.cwms.db.dao.util.OracleTypeMap;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.oracle.util.LocationTypeUtil;
import wcds.dbi.oracle.util.OutletUtil;

public class CwmsOutletDaoImpl extends CwmsDaoImpl implements CwmsOutletDao
{
	/**
	 * Builds a fresh CwmsDbOutlet bound to the connection; callers invoke this for every database
	 * operation, including once per loop pass, instead of holding one.
	 */
	private CwmsDbOutlet buildCwmsDbOutlet(Connection connection ) throws SQLException 
	 {
		 return CwmsDbServiceLookup.buildCwmsDb( CwmsDbOutlet.class, connection ) ; 
	 }
    /**
     * Retrieve a list of outlets
     * @param connection
     * @param projectLocationRef
     * @return  List of IOutlet
     * @throws DbIoException 
     */
    public List<IOutlet> retrieveList(Connection connection, LocationTemplate projectLocationRef) throws DbIoException {
        // Holds every converted bean in database order, so indexes line up with the retrieved
        // OutletType list.
        List<IOutlet> retval = new ArrayList<IOutlet>();
        try
        {
            LocationRefType projectLocationRefType = LocationTypeUtil.toLocationRefType(projectLocationRef);
            List< OutletType > outletTypes = buildCwmsDbOutlet(connection).retrieveOutlets(connection, projectLocationRefType );
            for (OutletType bean : outletTypes) {
				IOutlet entity = OutletUtil.toIOutlet(bean);
                if ( entity != null ) {
                    // Freshly loaded entities are marked unmodified so they do not look like
                    // pending edits.
                    entity.setModified(false);
                }
                retval.add(entity);
			}
            // Compound links are resolved only among the outlets in this list, using the project
            // as the owner of the compound outlets.
            addCompoundOutletInformationToEntity(connection, retval, projectLocationRef);
            return retval;
        }
        catch(SQLException | JDomDataObjectException e )
        {
            throw new DbIoException(e);
        }
    }
    
    /**
     * stores a list of outlet entities.
     * @param connection
     * @param outletList List of IOutlet objects.
     * @throws DbIoException 
     */
    public void storeList(Connection connection, List<IOutlet> outletList) throws DbIoException 
    {
        try
        {
            // False is passed as the fail-if-exists argument for every rating group.
            boolean pFailIfExists = false;
            // Outlets are grouped by rating group because each storeOutlets call takes a single
            // rating group id; one database call is made per group.
            Map<LocationGroupRef, List<ProjectStructureType>> ratingGroupMap = OutletUtil.toProjectStructureMap(outletList);
            for (Map.Entry<LocationGroupRef, List<ProjectStructureType>> entry : ratingGroupMap.entrySet()) {
                LocationGroupRef key = entry.getKey();
                String pRatingGroup = key.getId();
                List<ProjectStructureType> projectStructureTypes = entry.getValue();
                buildCwmsDbOutlet(connection).storeOutlets(connection, projectStructureTypes, pRatingGroup, pFailIfExists);
            }
        }
        catch(SQLException e )
        {
            throw new DbIoException(e);
        }
    }
	
	@Override
	public void storeCompoundOutletList(Connection connection, List<IOutlet> list) {
		// SQL failures inside this path are logged at SEVERE and not rethrown, so callers get no
		// exception when a compound outlet fails to store.
		organizeAndStoreCompoundOutlets(connection, list);	}
    
    /**
     * Rename outlet within a project. 
     * @param connection
     * @param officeId
     * @param oldLocationId
     * @param newLocationId
     * @throws DbIoException 
     */
    public void rename(Connection connection, String officeId, String oldLocationId, String newLocationId) throws DbIoException
    {
        try
        {
            // The office id is the last argument here, after the old and new location ids.
            buildCwmsDbOutlet(connection).renameOutlet(connection, oldLocationId, newLocationId, officeId);
        }
        catch(SQLException e )
        {
            throw new DbIoException(e);
        }
    }

    /**
     * Delete an outlet location
     * @param connection
     * @param outletLocationRef
     * @param deleteAction
     * @throws DbIoException 
     */
    public void delete(Connection connection, LocationTemplate outletLocationRef, String deleteAction) throws DbIoException
    {
        try
        {
            String pOutletId = outletLocationRef.getLocationId();
            String pDbOfficeId = outletLocationRef.getOfficeId();
            // The location id and office id of the template identify the outlet; deleteAction is
            // passed through unchanged.
            buildCwmsDbOutlet(connection).deleteOutlet(connection, pOutletId, deleteAction, pDbOfficeId);
        }
        catch(SQLException e )
        {
            throw new DbIoException(e);
        }
    }

    /**
     * Retrieve a single IOutlet
     * @param connection
     * @param outletLocationRef
     * @return
     * @throws DbIoException 
     */
    public IOutlet retrieve(Connection connection, LocationTemplate outletLocationRef) throws DbIoException {
        try 
        {
            LocationRefType pOutletLocationRef = LocationTypeUtil.toLocationRefType(outletLocationRef);
            OutletType outletType = buildCwmsDbOutlet(connection)
                    .retrieveOutlet(connection, pOutletLocationRef);
            IOutlet retval = OutletUtil.toIOutlet(outletType);
            if ( retval != null ) {
                retval.setModified(false);
            }
            
            // The outlet's own parent location is used as the project; since the list holds only
            // this outlet, links to other outlets are not resolved, though rows naming this outlet
            // still mark it as a compound member.
            if (retval != null) {
                addCompoundOutletInformationToEntity(connection, Collections.singletonList(retval),
                        retval.getParentLocationRef());
            }
            return retval;
        } 
        catch (SQLException | JDomDataObjectException ex) {
            throw new DbIoException(ex);
        }
    }

    /**
     * stores an IOutlet
     * @param connection
     * @param outlet
     * @throws DbIoException 
     */
    public void store(Connection connection, IOutlet outlet) throws DbIoException {
        try {
            JDomOutletImpl entityInstance;
            // Non-JDom implementations are copied into a JDomOutletImpl because the conversion to
            // ProjectStructureType takes that type.
            if ( outlet instanceof JDomOutletImpl ) {
                entityInstance = (JDomOutletImpl)outlet;
            }
            else {
                entityInstance = new JDomOutletImpl(outlet);
            }
            LocationGroupRef locationGroupRef = outlet.getRatingGroupRef();
            // Checked before any database call, so an outlet without a rating group never reaches
            // storeOutlet.
            if ( locationGroupRef == null ) {
                throw new DbIoException("An outlet must have a defined rating group.");
            }
            String pRatingGroup = locationGroupRef.getId();
            boolean pFailIfExists = false;
            ProjectStructureType pOutlet = OutletUtil.toProjectStructureType(entityInstance);
            buildCwmsDbOutlet(connection).storeOutlet(connection, pOutlet, pRatingGroup, pFailIfExists);
        } 
        catch (SQLException ex) {
            throw new DbIoException(ex);
        }
    }

    /**
     * Retrieve outlet Operation Changes (IGateChanges)
     * @param connection
     * @param projectLocationRef
     * @param startTime
     * @param endTime
     * @param headFlag
     * @param rowLimit
     * @return
     * @throws DbIoException 
     */
	@Override
	public IProjectGateChanges retrieveOperationalChanges(Connection connection, LocationTemplate projectLocationRef,
			Date startTime, Date endTime,
			boolean headFlag, int rowLimit) throws DbIoException {
		try
		{
            LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectLocationRef); 
            // Times are interpreted in GMT with SI units, and both window ends are inclusive.
            TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;     
            String pUnitSystem = "SI";           
            boolean pStartTimeInclusive = true;
            boolean pEndTimeInclusive = true;
            // The row limit's sign selects the end of the window: headFlag true keeps it, false
            // negates it, e.g. rowLimit 10 with headFlag false sends -10 as the maximum item
            // count.
            if (!headFlag) {
                rowLimit *= -1;
            }
            int pMaxItemCount = rowLimit;
            List<GateChangeType> gateChangeTypes 
                = buildCwmsDbOutlet(connection).retrieveGateChanges(connection,
                    pProjectLocation, startTime, endTime, pTimeZone, pUnitSystem, 
                    pStartTimeInclusive, pEndTimeInclusive, pMaxItemCount);
            return OutletUtil.buildProjectGateChanges(projectLocationRef, gateChangeTypes);
		}
		catch(SQLException | DataSetIllegalArgumentException  e )
		{
			throw new DbIoException(e);
		}
	}


    /**
     * stores gate change information for one or more outlets. Outlet information and gate data should be contained within
     * IProjectGateChanges objects.
     * @param connection
     * @param operationalChangeList
     * @throws DbIoException 
     */
	public void storeOperationalChanges(Connection connection, List<IProjectGateChanges> operationalChangeList,
			boolean overrideProtection) throws DbIoException {
		// Each project's changes are written window by window; a SQLException in any window stops
		// the loop, leaving windows already processed written.
		for (IProjectOperationalChanges<IGateChange> projectGateChanges : operationalChangeList) {
			TimeWindowMap timeWindowMap = projectGateChanges.getTimeWindowMap();
			Set<TimeWindow> timeWindowSet = timeWindowMap.getTimeWindowSet();
			NavigableMap<Date,IGateChange> projectGateChangeMap = projectGateChanges.getOperationalChanges();
			for (TimeWindow timeWindow : timeWindowSet) {
                Date twStart = timeWindow.getStartDate();
                Date twEnd = timeWindow.getEndDate();
                // Both bounds are inclusive, matching the inclusive flags sent to the database for
                // the same window.
                NavigableMap<Date,IGateChange> subMap = projectGateChangeMap.subMap(twStart, true, twEnd, true);
                // A window with no changes at all is skipped and leaves the database untouched for
                // that window.
                if ( subMap.isEmpty() ) {
                    continue;
                }
				try
				{
	                List<GateChangeType> gateChangeList = new ArrayList<GateChangeType>();
					Collection<IGateChange> values = subMap.values();
					for (IGateChange value : values) {
                        // Undefined changes are dropped instead of stored.
                        if (value.isUndefined()) {
                            continue;
                        }
						GateChangeType gateChangeObjTUser = OutletUtil.buildGateChangeObj(value);
						gateChangeList.add(gateChangeObjTUser);
					}
	                
	                TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;
                    boolean pStartTimeInclusive = true;
                    boolean pEndTimeInclusive = true;
                    // When every change in the window was undefined, the stored gate changes for
                    // the whole window are deleted instead; e.g. a window holding two undefined
                    // changes becomes a deleteGateChanges call over that window.
                    if(gateChangeList.isEmpty())
	                {
	                	LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectGateChanges.getProjectLocationRef());
	                    buildCwmsDbOutlet(connection).deleteGateChanges(connection, pProjectLocation, twStart, twEnd,
                                    pTimeZone, pStartTimeInclusive, pEndTimeInclusive, overrideProtection);
	                }
	                else
	                {
                        buildCwmsDbOutlet(connection).storeGateChanges(connection, gateChangeList, twStart, twEnd,
                                pTimeZone, pStartTimeInclusive, pEndTimeInclusive, overrideProtection);
	                }
				}
				catch(SQLException e )
				{
					throw new DbIoException(e);
				}
			}
		}
	}

    public void deleteOperationalChanges(Connection connection,
			LocationTemplate projectLocRef, Date startDate, Date endDate,
			boolean overrideProtection ) throws DbIoException {
		try
		{
            LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectLocRef);
            TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;
            boolean pStartTimeInclusive = true;
            boolean pEndTimeInclusive = true;
            // Deletes all gate changes for the project between the two dates, ends inclusive, in
            // GMT; overrideProtection is passed through unchanged.
            buildCwmsDbOutlet(connection).deleteGateChanges(connection, pProjectLocation, startDate, endDate,
                    pTimeZone, pStartTimeInclusive, pEndTimeInclusive, overrideProtection);

		}
		catch(SQLException e )
		{
			throw new DbIoException(e);
		}
	}

    public void setOperationalChangeProtection(Connection connection,
			LocationTemplate projectLocRef, Date startDate, Date endDate,
			boolean setProtected ) throws DbIoException {
		try
		{
            LocationRefType pProjectLocation = LocationTypeUtil.toLocationRefType(projectLocRef);
            TimeZone pTimeZone = OracleTypeMap.GMT_TIME_ZONE;
            boolean pStartTimeInclusive = true;
            boolean pEndTimeInclusive = true;
            // Marks or clears protection on the project's gate changes between the two dates, ends
            // inclusive, in GMT.
            buildCwmsDbOutlet(connection).setGateChangeProtection(connection, pProjectLocation, startDate, endDate,
                    setProtected, pTimeZone, pStartTimeInclusive, pEndTimeInclusive);

		}
		catch(SQLException e )
		{
			throw new DbIoException(e);
		}
	}

	/**
	 * Fills in compound-outlet membership and inflow/outflow links on the given entities, which
	 * are mutated in place; names from the database that match no entity are skipped or logged.
	 */
	private void addCompoundOutletInformationToEntity(Connection connection, List<IOutlet> entities,
			LocationTemplate locationRef) throws SQLException {
		String pProjectId = locationRef.getLocationId();
		String pDbOfficeId = locationRef.getOfficeId();
		List<List<String>> compoundOutletList = buildCwmsDbOutlet(connection).retrieveCompoundOutletsF(connection, pProjectId, pDbOfficeId);
		// Each row's entries from index 2 onward are read as compound outlet ids, and each is
		// queried separately.
		for (int i = 0; i < compoundOutletList.size(); i++) {
			List<String> strTab = compoundOutletList.get(i);
			for (int k = 2; k < strTab.size(); k++) {
				List<List<String>> strTabTab = buildCwmsDbOutlet(connection)
                        .retrieveCompoundOutletF(connection, strTab.get(k),
                                pProjectId, pDbOfficeId);
				// In each row, element 0 names a member outlet and any later elements name its
				// downstream outlets.
				for (List<String> aStrTabTab : strTabTab) {
					IOutlet currentOutlet = getOutletFromList(entities, aStrTabTab.get(0));
					if (currentOutlet == null) {
						Logger.getLogger(CwmsOutletDaoImpl.class.getName()).log(Level.WARNING, "Outlet with name {0} is stored as a compound outlet, but it does not exist in the outlet list", aStrTabTab.get(0));
						// Only this row is skipped; the other rows still reach the outlets in the
						// list, as when a single outlet is retrieved.
						continue;
					}
					// Both the member and each found downstream outlet are tagged with the
					// compound name, so an outlet reached only as a downstream target still
					// becomes a member.
					currentOutlet.setCompoundOutletName(strTab.get(k));
					currentOutlet.setIsCompoundOutletMember(true);
					// A null second element marks a row with no downstream outlet, which the store
					// path writes for downstream outflows; such rows only set membership.
					if (aStrTabTab.get(1) != null) {
						for (int l = 1; l < aStrTabTab.size(); l++) {
							IOutlet downstreamOutlet = getOutletFromList(entities, aStrTabTab.get(l));
							if (downstreamOutlet != null) {
								// Links are set both ways, e.g. row ["A","B"] under compound C1
								// gives A an outflow to B and B an inflow from A.
								currentOutlet.addOutflow(downstreamOutlet);
								downstreamOutlet.addInflow(currentOutlet);
								downstreamOutlet.setCompoundOutletName(strTab.get(k));
								downstreamOutlet.setIsCompoundOutletMember(true);
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Writes one compound outlet; office, project and compound id all come from the first entity,
	 * so the list must be non-empty and share one compound name, as
	 * organizeAndStoreCompoundOutlets guarantees.
	 */
	private void setCompoundOutletInformationFromEntityList(Connection connection,
			List<IOutlet> entityList) {
		try {
			String pOfficeId = entityList.get(0).getLocation().getOfficeId();
			String pProjectId = entityList.get(0).getParentLocationRef().getLocationId();
			String pCompoundOutletId = entityList.get(0).getCompoundOutletName();
			List<List<String>> compoundOutlets = new ArrayList();
			// Non-members are skipped; each member contributes one [outlet, outflow] pair per
			// non-null outflow.
			for (IOutlet outlet : entityList) {
				if (!outlet.isCompoundOutletMember())
					continue;
				if (outlet.getOutflows() != null) {
					for (IOutlet outflow : outlet.getOutflows()) {
						if (outflow != null) {
							List<String> c = new ArrayList();
							c.add(outlet.toString());
							c.add(outflow.toString());
							compoundOutlets.add(c);
						}
					}
				}
				// A downstream outflow is written as [outlet, null], the form the retrieve path
				// treats as having no downstream outlet.
				if (outlet.isDownstreamOutflow()) {
					List<String> c = new ArrayList();
					c.add(outlet.toString());
					c.add(null);
					compoundOutlets.add(c);
				}
			}
            buildCwmsDbOutlet(connection)
                    .storeCompoundOutlet(connection, pProjectId, pCompoundOutletId, compoundOutlets, false, pOfficeId);
		} catch (SQLException ex) {
			// Logged and swallowed, so other compound outlets in the same store call are still
			// attempted.
			Logger.getLogger(CwmsOutletDaoImpl.class.getName()).log(Level.SEVERE, null, ex);
		}

	}

	private void organizeAndStoreCompoundOutlets(Connection connection, List<IOutlet> outletList) {
		// Groups members by compound name; a list is created only when an outlet is added, so no
		// group is empty, and HashMap order means groups are stored in no fixed order.
		Map<String, List<IOutlet>> compoundOutlets = new HashMap();
		for (IOutlet outlet : outletList) {
			if (outlet.isCompoundOutletMember()) {
				if (!compoundOutlets.keySet().contains(outlet.getCompoundOutletName())) {
					compoundOutlets.put(outlet.getCompoundOutletName(), new ArrayList());
				}
				compoundOutlets.get(outlet.getCompoundOutletName()).add(outlet);
			}
		}
		for (List<IOutlet> outlets : compoundOutlets.values()) {
			setCompoundOutletInformationFromEntityList(connection, outlets);
		}
	}

	/**
	 * Finds an entity by its toString value with hyphens removed on both sides, e.g. "DAM-OUT1"
	 * matches "DAMOUT1"; the first match wins and null means no match.
	 */
	private IOutlet getOutletFromList(List<IOutlet> entities, String outletName) {
		for (IOutlet outlet : entities) {
			if (outlet.toString().replace("-", "").equals(outletName.replace("-", ""))) {
				return outlet;
			}
		}
		return null;
	}

	@Override
	public void removeCompoundOutlets(Connection connection, List<IOutlet> entityList, List<String> compoundOutletsToRemove, String deleteAction)
          throws DbIoException {
		try {
			// Office and project come from the first entity, so entityList must be non-empty; one
			// deleteCompoundOutlet call is made per name, and a failure stops the rest.
			String pOfficeId = entityList.get(0).getLocation().getOfficeId();
			String pProjectId = entityList.get(0).getParentLocationRef().getLocationId();
            for (String name : compoundOutletsToRemove) {
                buildCwmsDbOutlet(connection)
                        .deleteCompoundOutlet(connection, pProjectId, name, deleteAction, pOfficeId);
            }
        } catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}
}
