/*
 * Translates between the application's water supply interfaces (water users, contracts, contract
 * types, accounting) and the database record types, with one database call per method. Users and
 * contracts are found by their project LocationTemplate, which supplies both the location id and
 * the office id, plus the entity name and, for contracts, the contract name. Reads turn records
 * into interface objects through the private toI... helpers, and stores go the other way through
 * the to...Type helpers; contract types go through LookupTypeUtil. The single-item stores wrap
 * their argument in a one-element list and reuse the list stores. The connection belongs to the
 * caller, and no method here commits or closes it.
 */
package wcds.dbi.oracle.cwms;

import hec.data.location.LocationTemplate;
import hec.data.lookup.ILookupType;
import hec.data.watersupply.IContractWaterSupplyAccounting;
import hec.data.watersupply.IWaterUser;
import hec.data.watersupply.IWaterUserContract;
import hec.data.watersupply.IWaterUserContractRef;
import hec.data.watersupply.JDomContractWaterSupplyAccountingImpl;
import hec.data.watersupply.JDomWaterUserContractImpl;
import hec.data.watersupply.JDomWaterUserImpl;
import hec.db.DbIoException;
import hec.db.cwms.CwmsWaterSupplyDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import usace.cwms.db.dao.ifc.watersupply.CwmsDbWaterSupply;
import usace.cwms.db.dao.ifc.watersupply.WaterUserContractType;
import usace.cwms.db.dao.ifc.watersupply.WaterUserType;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;
import usace.metrics.services.Timer;

import wcds.dbi.oracle.util.LookupTypeUtil;

/**
 * DAO for water users, their contracts, the contract types of an office and the contract
 * accounting. Every call builds a new CwmsDbWaterSupply bound to the caller's connection, is timed,
 * and rethrows any SQLException as DbIoException.
 */
public class CwmsWaterSupplyDaoImpl extends CwmsDaoImpl implements CwmsWaterSupplyDao
{
    /**
     * Units asked of the database on reads and recorded on the results, so returned values and
     * their stated unit match.
     */
    private static final String STORAGE_UNIT = "m3";
    /**
     * Used by retrieveAccounting both for the database call and for the result it builds;
     * storeAccounting passes the accounting's own flow unit instead of this one.
     */
    private static final String FLOW_UNIT = "cms";

    /**
     * The connection is given to the builder and is passed again on each call to the returned
     * object. An SQLException thrown while building is caught and wrapped by the calling method
     * like any other.
     */
    private CwmsDbWaterSupply buildCwmsDbWaterSupply(Connection connection) throws SQLException
    {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbWaterSupply.class, connection);
    }

    @Override
    public List<IWaterUserContract> retrieveWaterUserContractList(Connection connection, IWaterUser waterUser)
            throws DbIoException
    {
        // Read before the timer starts, so this lookup is not timed; the project gives the
        // location id and the office id used below.
        LocationTemplate project = waterUser.getProjectLocationRef();
        final Timer timer = createMetrics("retrieveWaterUserContractList").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // Asks for the contracts of one water user at one project, with storage in
            // STORAGE_UNIT.
            List<WaterUserContractType> contractTypes = buildCwmsDbWaterSupply(connection).retrieveContracts(connection,
                    project.getLocationId(), waterUser.getEntityName(), STORAGE_UNIT, project.getOfficeId());
            List<IWaterUserContract> retval = new ArrayList<>();
            // Records are converted in the order the database returns them; no records gives an
            // empty list, not null.
            for(WaterUserContractType contractType : contractTypes)
            {
                retval.add(toIWaterUserContract(contractType));
            }
            // The metrics are set only on success, because an SQLException skips this line;
            // returned rows is the number of converted contracts.
            CwmsMetricsBuilder.newBuilder(timer).withOfficeId(project.getOfficeId())
                .withLocationId(project.getLocationId()).withReturnedRows(retval.size()).setProperties();
            return retval;
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public IWaterUserContract retrieveWaterUserContract(Connection connection, IWaterUserContractRef contractRef)
            throws DbIoException
    {
        LocationTemplate project = contractRef.getWaterUser().getProjectLocationRef();
        final Timer timer = createMetrics("retrieveWaterUserContract").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // One contract is found by project location, the water user's entity name and the
            // contract name; unlike the list read, this read sets no metrics.
            return toIWaterUserContract(buildCwmsDbWaterSupply(connection).retrieveContract(connection,
                    project.getLocationId(), contractRef.getWaterUser().getEntityName(), contractRef.getContractName(),
                    STORAGE_UNIT, project.getOfficeId()));
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public List<ILookupType> retrieveWaterSupplyContractTypeList(Connection connection, String officeId)
            throws DbIoException
    {
        final Timer timer = createMetrics("retrieveWaterSupplyContractTypeList").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The database's contract types for the office are converted to ILookupType by
            // LookupTypeUtil.
            return LookupTypeUtil.buildILookupTypes(buildCwmsDbWaterSupply(connection).getContractTypes(connection, officeId));
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public List<IWaterUser> retrieveWaterUserList(Connection connection, LocationTemplate projectLocation)
            throws DbIoException
    {
        final Timer timer = createMetrics("retrieveWaterUserList").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            List<IWaterUser> retval = new ArrayList<>();
            // The office of projectLocation is passed as the last argument, after the location id.
            for(WaterUserType waterUserType : buildCwmsDbWaterSupply(connection).retrieveWaterUsers(connection,
                    projectLocation.getLocationId(), projectLocation.getOfficeId()))
            {
                retval.add(toIWaterUser(waterUserType));
            }
            CwmsMetricsBuilder.newBuilder(timer).withOfficeId(projectLocation.getOfficeId())
                .withLocationId(projectLocation.getLocationId()).withReturnedRows(retval.size()).setProperties();
            return retval;
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public IWaterUser retrieveWaterUser(Connection connection, LocationTemplate projectLocation, String entityName)
            throws DbIoException
    {
        final Timer timer = createMetrics("retrieveWaterUser").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The single user is found by project location and entity name within the project's
            // office.
            return toIWaterUser(buildCwmsDbWaterSupply(connection).retrieveWaterUser(connection,
                    projectLocation.getLocationId(), entityName, projectLocation.getOfficeId()));
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void storeWaterUserContract(Connection connection, IWaterUserContract contract) throws DbIoException
    {
        // Goes through the two-argument storeContractList, so a single contract gets the same
        // default flags as a list.
        storeContractList(connection, Collections.singletonList(contract));
    }

    /**
     * Stores with the same flags as the other structure stores: an existing contract is updated,
     * and null values are stored as null.
     */
    @Override
    public void storeContractList(Connection connection, List<IWaterUserContract> list) throws DbIoException
    {
        // Both false: with the flags as documented above, an existing contract is updated rather
        // than rejected, and nulls are written as given.
        boolean failIfExists = false;
        boolean ignoreNulls = false;
        storeContractList(connection, list, failIfExists, ignoreNulls);
    }

    @Override
    public void storeContractList(Connection connection, List<IWaterUserContract> list, boolean failIfExists,
            boolean ignoreNulls) throws DbIoException
    {
        // All contracts are converted before the timer starts and before any database call. If one
        // conversion throws, nothing is stored, because the whole list is then stored in a single
        // call.
        List<WaterUserContractType> contractTypes = new ArrayList<>();
        for(IWaterUserContract contract : list)
        {
            contractTypes.add(toWaterUserContractType(contract));
        }
        final Timer timer = createMetrics("storeContractList").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The full list goes to the database in one call, so how far a failure reaches inside
            // the list is decided there.
            buildCwmsDbWaterSupply(connection).storeContracts(connection, contractTypes, failIfExists, ignoreNulls);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void renameWaterUser(Connection connection, IWaterUser waterUser, String newName) throws DbIoException
    {
        LocationTemplate project = waterUser.getProjectLocationRef();
        final Timer timer = createMetrics("renameWaterUser").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The user is named by its current entity name within the project; newName is the name
            // it gets.
            buildCwmsDbWaterSupply(connection).renameWaterUser(connection, project.getLocationId(),
                    waterUser.getEntityName(), newName, project.getOfficeId());
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void storeWaterUser(Connection connection, IWaterUser waterUser) throws DbIoException
    {
        // Wraps the user in a one-element list, the same pattern as storeWaterUserContract.
        storeWaterUserList(connection, Collections.singletonList(waterUser));
    }

    @Override
    public void storeWaterUserList(Connection connection, List<IWaterUser> list) throws DbIoException
    {
        // As for contracts, the conversion runs before the timer and before any database call.
        List<WaterUserType> waterUserTypes = new ArrayList<>();
        for(IWaterUser waterUser : list)
        {
            waterUserTypes.add(toWaterUserType(waterUser));
        }
        final Timer timer = createMetrics("storeWaterUserList").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // Passes the same failIfExists value as the default contract store; there is no
            // ignoreNulls argument for water users.
            boolean failIfExists = false;
            buildCwmsDbWaterSupply(connection).storeWaterUsers(connection, waterUserTypes, failIfExists);
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void renameWaterUserContract(Connection connection, IWaterUserContractRef contractRef, String newName)
            throws DbIoException
    {
        LocationTemplate project = contractRef.getWaterUser().getProjectLocationRef();
        final Timer timer = createMetrics("renameWaterUserContract").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The contract is found by project location, the water user's entity name and its
            // current contract name.
            buildCwmsDbWaterSupply(connection).renameContract(connection, project.getLocationId(),
                    contractRef.getWaterUser().getEntityName(), contractRef.getContractName(), newName,
                    project.getOfficeId());
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void deleteWaterUser(Connection connection, String officeId, String locationId, String entityName,
            String deleteAction) throws DbIoException
    {
        final Timer timer = createMetrics("deleteWaterUser").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // This method takes officeId first, but the database call takes it last, after the
            // delete action.
            buildCwmsDbWaterSupply(connection).deleteWaterUser(connection, locationId, entityName, deleteAction, officeId);
            // The delete action is recorded with the metrics so deletes of different kinds can be
            // told apart.
            CwmsMetricsBuilder.newBuilder(timer).withOfficeId(officeId).withLocationId(locationId)
                .withDeleteAction(deleteAction).setProperties();
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void deleteWaterUserContract(Connection connection, IWaterUserContractRef contractRef, String deleteAction)
            throws DbIoException
    {
        LocationTemplate project = contractRef.getWaterUser().getProjectLocationRef();
        final Timer timer = createMetrics("deleteWaterUserContract").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The same call pattern as deleteWaterUser, with the contract name added; the office
            // again goes last.
            buildCwmsDbWaterSupply(connection).deleteContract(connection, project.getLocationId(),
                    contractRef.getWaterUser().getEntityName(), contractRef.getContractName(), deleteAction,
                    project.getOfficeId());
            CwmsMetricsBuilder.newBuilder(timer).withOfficeId(project.getOfficeId())
                .withLocationId(project.getLocationId()).withDeleteAction(deleteAction).setProperties();
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void setWaterSupplyContractTypeList(Connection connection, List<ILookupType> list) throws DbIoException
    {
        final Timer timer = createMetrics("setWaterSupplyContractTypeList").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The given types are converted with LookupTypeUtil and handed over as one list.
            buildCwmsDbWaterSupply(connection).setContractTypes(connection, LookupTypeUtil.buildLookupTypes(list));
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public IContractWaterSupplyAccounting retrieveAccounting(Connection connection, IWaterUserContractRef contractRef,
            Date startTime, Date endTime, boolean startInclusive, boolean endInclusive, boolean headFlag, int rowLimit)
            throws DbIoException
    {
        LocationTemplate project = contractRef.getWaterUser().getProjectLocationRef();
        final Timer timer = createMetrics("retrieveAccounting").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The result is created with FLOW_UNIT before the read, matching the unit the database
            // is asked for below.
            JDomContractWaterSupplyAccountingImpl retval = new JDomContractWaterSupplyAccountingImpl(contractRef, FLOW_UNIT);
            // The flows returned for the time window are added to the result's flow map. The
            // inclusive flags, headFlag and rowLimit are passed through unchanged.
            retval.getFlows().putAll(buildCwmsDbWaterSupply(connection).retrieveAccounting(connection,
                    project.getLocationId(), contractRef.getWaterUser().getEntityName(), contractRef.getContractName(),
                    FLOW_UNIT, startTime, endTime, startInclusive, endInclusive, headFlag, rowLimit,
                    project.getOfficeId()));
            // Returned rows is the size of the result's flow map after the flows are added, along
            // with the requested start and end.
            CwmsMetricsBuilder.newBuilder(timer).withOfficeId(project.getOfficeId())
                .withLocationId(project.getLocationId()).withStartDate(startTime).withEndDate(endTime)
                .withReturnedRows(retval.getFlows().size()).setProperties();
            return retval;
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    @Override
    public void storeAccounting(Connection connection, IContractWaterSupplyAccounting contractAccounting)
            throws DbIoException
    {
        IWaterUserContractRef contractRef = contractAccounting.getContractRef();
        LocationTemplate project = contractRef.getWaterUser().getProjectLocationRef();
        final Timer timer = createMetrics("storeAccounting").createTimer();
        try(final Timer.Context timerContext = timer.start())
        {
            // The flows are stored in the unit the accounting object reports, not FLOW_UNIT, so
            // the caller's unit reaches the database unchanged.
            buildCwmsDbWaterSupply(connection).storeAccounting(connection, project.getLocationId(),
                    contractRef.getWaterUser().getEntityName(), contractRef.getContractName(),
                    contractAccounting.getFlows(), contractAccounting.getFlowUnit(), project.getOfficeId());
        }
        catch(SQLException e)
        {
            throw new DbIoException(e);
        }
    }

    private static IWaterUser toIWaterUser(WaterUserType waterUserType)
    {
        // The record's project id becomes the location id of the user's project template, under
        // the record's office.
        return new JDomWaterUserImpl(new LocationTemplate(waterUserType.getOfficeId(), waterUserType.getProjectId()),
                waterUserType.getEntityName(), waterUserType.getWaterRight());
    }

    private static WaterUserType toWaterUserType(IWaterUser waterUser)
    {
        LocationTemplate project = waterUser.getProjectLocationRef();
        // The reverse of toIWaterUser: office and location id come from the user's project
        // template.
        return new WaterUserType(project.getOfficeId(), project.getLocationId(), waterUser.getEntityName(),
                waterUser.getWaterRight());
    }

    /**
     * Pump locations are ids of the contract's office; a null id gives no location.
     */
    private static IWaterUserContract toIWaterUserContract(WaterUserContractType contractType)
    {
        // The water user inside the record is converted with toIWaterUser, so the contract's
        // project and office come from that nested record.
        JDomWaterUserContractImpl contract = new JDomWaterUserContractImpl(toIWaterUser(contractType.getWaterUser()),
                contractType.getContractName());
        contract.setContractType(LookupTypeUtil.toILookupType(contractType.getContractType()));
        contract.setEffectiveDate(contractType.getEffectiveDate());
        contract.setExpirationDate(contractType.getExpirationDate());
        // The storage unit is taken from the record, not from STORAGE_UNIT.
        contract.setContractedStorage(contractType.getContractedStorage(), contractType.getStorageUnit());
        // The water user's office is used for all three pump locations, because the record holds
        // only their location ids.
        String officeId = contractType.getWaterUser().getOfficeId();
        contract.setPumpLocations(toLocationTemplate(officeId, contractType.getPumpOutLocationId()),
                toLocationTemplate(officeId, contractType.getPumpOutBelowLocationId()),
                toLocationTemplate(officeId, contractType.getPumpInLocationId()));
        return contract;
    }

    private static WaterUserContractType toWaterUserContractType(IWaterUserContract contract)
    {
        // toLocationId keeps only the id of each pump location and drops its office. On a later
        // read, toIWaterUserContract adds the water user's office back.
        return new WaterUserContractType(toWaterUserType(contract.getWaterUser()), contract.getContractName(),
                LookupTypeUtil.toLookupType(contract.getContractType()), contract.getEffectiveDate(),
                contract.getExpirationDate(), contract.getContractedStorage(), contract.getStorageUnit(),
                toLocationId(contract.getPumpOutLocation()), toLocationId(contract.getPumpOutBelowLocation()),
                toLocationId(contract.getPumpInLocation()));
    }

    private static LocationTemplate toLocationTemplate(String officeId, String locationId)
    {
        // A null id gives a null location, so a missing pump location stays absent instead of
        // becoming a template with a null id.
        return locationId == null ? null : new LocationTemplate(officeId, locationId);
    }

    private static String toLocationId(LocationTemplate location)
    {
        // The counterpart of toLocationTemplate: a null location gives a null id.
        return location == null ? null : location.getLocationId();
    }
}
