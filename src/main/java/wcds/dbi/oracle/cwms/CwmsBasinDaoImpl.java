/*
 * Reads, stores, deletes and renames basins through a CwmsDbBasin service that is looked up from
 * the connection each caller passes in. Every public method builds that service, hands it ids and
 * the office taken from the caller's objects, and wraps any SQLException in DbIoException.
 * Retrieving one basin fills one-element arrays as out parameters and copies them into a
 * JDomBasinImpl. The list methods read the catBasins cursor through buildBasinFromResultSet. Every
 * read asks for areas in km2 and records that unit on each basin it returns.
 */
package wcds.dbi.oracle.cwms;

import hec.data.basin.IBasin;
import hec.data.basin.JDomBasinImpl;
import hec.data.location.LocationTemplate;
import hec.db.DbIoException;
import hec.db.DeleteAction;
import hec.db.cwms.CwmsBasinDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.basin.CwmsDbBasin;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

public class CwmsBasinDaoImpl extends CwmsDaoImpl implements CwmsBasinDao {

    /**
     * A new service object is looked up on every call rather than kept in a field, so each
     * operation runs against the connection it was given.
     */
    private CwmsDbBasin buildCwmsDbBasin( Connection connection ) throws SQLException {
        return CwmsDbServiceLookup.buildCwmsDb( CwmsDbBasin.class, connection ) ;
    }

    @Override
    public IBasin retrieveBasin( Connection connection, LocationTemplate basinId ) throws DbIoException {
        IBasin retval = null;
        try {
            // These one-element arrays act as out parameters: the service writes into index 0 of
            // each, and the values are read back only after the call returns.
            String[] pParentBasinId = new String[1];
            Double[] pSortOrder = new Double[1];
            String[] pPrimaryStreamId = new String[1];
            Double[] pTotalDrainageArea = new Double[1];
            Double[] pContributingDrainageArea = new Double[1];
            // The same unit string is sent with the request and stored on the returned basin, so
            // changing it here changes both the numbers and their label together.
            String areaUnit = "km2";
            buildCwmsDbBasin( connection ).retrieveBasin( connection,
                                                          pParentBasinId,
                                                          pSortOrder,
                                                          pPrimaryStreamId,
                                                          pTotalDrainageArea,
                                                          pContributingDrainageArea,
                                                          basinId.getLocationId(),
                                                          areaUnit,
                                                          basinId.getOfficeId() );
            IBasin basin = new JDomBasinImpl();
            basin.setParentBasin( pParentBasinId[0] );
            basin.setSortOrder( pSortOrder[0] );
            basin.setPrimaryStream( pPrimaryStreamId[0] );
            basin.setBasinArea( pTotalDrainageArea[0] );
            basin.setContributingArea( pContributingDrainageArea[0] );
            basin.setAreaUnit( areaUnit );
            basin.setBasinId( basinId.getLocationId() );
            basin.setOfficeId( basinId.getOfficeId() );
            // The method either returns this filled basin or throws DbIoException, so the initial
            // null in retval is never returned.
            retval = basin;
        } catch( SQLException ex ) {
            throw new DbIoException( ex );
        }
        return retval;
    }

    @Override
    public List<IBasin> retrieveBasinsForStream( Connection connection, String streamId ) throws DbIoException {
        List<IBasin> retval = new ArrayList<>();
        try {
            String id = null;
            String basinMask = "*";
            String parentBasinMask = "*";
            String officeId = null;
            // Areas are asked for in km2, as retrieveBasin and retrieveAllBasins ask for them. Each
            // returned basin carries the unit its query asked for.
            String areaUnit = "km2";
            // A null streamId leaves id null, so catBasins gets a null stream filter. Otherwise
            // the stream id narrows the catalog while the basin and parent masks stay "*".
            if( streamId != null ) {
                id = streamId;
            }
            // Try-with-resources closes the cursor once its rows are copied, and also when reading
            // a row throws.
            try( ResultSet rs = buildCwmsDbBasin( connection ).catBasins( connection, basinMask, parentBasinMask, id, areaUnit, officeId ) ) {
                retval.addAll( buildBasinFromResultSet( rs, areaUnit ) );
            }
        } catch( SQLException ex ) {
            throw new DbIoException( ex );
        }
        return retval;
    }

    @Override
    public void storeBasin( Connection connection, IBasin basin ) throws DbIoException {
        String basinId = basin.getBasinId();
        // Both flags are fixed at false here, so every store sends the same flag values whatever
        // the basin holds.
        boolean failIfExists = false;
        boolean ignoreNulls = false;
        String parentBasinId = basin.getParentBasin();
        Double sortOrder = basin.getSortOrder();
        String primaryStreamId = basin.getPrimaryStream();
        Double totalDrainageArea = basin.getBasinArea();
        Double contributingDrainageArea = basin.getContributingArea();
        // The stored unit is whatever the basin carries. A basin read by this class and stored
        // back unchanged therefore sends its areas with km2.
        String areaUnit = basin.getAreaUnit();
        String officeId = basin.getOfficeId();
        try {
            buildCwmsDbBasin( connection ).storeBasin( connection,
                                             basinId,
                                             failIfExists,
                                             ignoreNulls,
                                             parentBasinId,
                                             sortOrder,
                                             primaryStreamId,
                                             totalDrainageArea,
                                             contributingDrainageArea,
                                             areaUnit,
                                             officeId );
        } catch( SQLException e ) {
            throw new DbIoException( e );
        }
    }

    @Override
    public void deleteBasin( Connection connection, LocationTemplate locationTemplate ) throws DbIoException {
        try {
            // The delete action is sent as the string form of DeleteAction.delete_key. The
            // location id and office both come from the template.
            buildCwmsDbBasin( connection ).deleteBasin( connection,
                                           locationTemplate.getLocationId(),
                                           DeleteAction.delete_key.toString(),
                                           locationTemplate.getOfficeId() );
        } catch( SQLException e ) {
            throw new DbIoException( e );
        }
    }

    @Override
    public List<IBasin> retrieveAllBasins( Connection connection ) throws DbIoException {
        List<IBasin> retval = new ArrayList<>();
        try {
            String unitsId = "km2";
            // Null is passed for the basin mask, parent mask, stream and office, where
            // retrieveBasinsForStream passes "*" masks and a null office.
            try( ResultSet rs = buildCwmsDbBasin( connection ).catBasins( connection, null, null, null, unitsId, null ) ) {
                retval.addAll( buildBasinFromResultSet( rs, unitsId ) );
            }
        } catch( SQLException ex ) {
            throw new DbIoException( ex );
        }
        return retval;
    }

    private List<IBasin> buildBasinFromResultSet( ResultSet rs, String areaUnit ) throws SQLException {
        List<IBasin> retval = new ArrayList<>();
        // A cursor with no rows gives an empty list, never null.
        while( rs.next() ) {
            JDomBasinImpl basin = new JDomBasinImpl();
            // Columns are read by position 1 to 7, so this order must match the column order of
            // the catBasins cursor. A missing sort order or area reads as null.
            basin.setOfficeId( rs.getString( 1 ) );
            basin.setBasinId( rs.getString( 2 ) );
            basin.setParentBasin( rs.getString( 3 ) );
            basin.setSortOrder( rs.getObject( 4, Double.class ) );
            basin.setPrimaryStream( rs.getString( 5 ) );
            basin.setBasinArea( rs.getObject( 6, Double.class ) );
            basin.setContributingArea( rs.getObject( 7, Double.class ) );
            // The unit comes from the caller's request, because none of the seven columns read
            // here carries one.
            basin.setAreaUnit( areaUnit );
            retval.add( basin );
        }
        return retval;
    }

    @Override
    public void renameBasin( Connection connection, String oldBasinId, String newBasinId, String officeId ) throws DbIoException {
        try {
            // Only the basin id changes; the office is passed once and applies to both the old and
            // the new id.
            buildCwmsDbBasin( connection ).renameBasin( connection, oldBasinId, newBasinId, officeId );
        } catch( SQLException e ) {
            throw new DbIoException( e );
        }
    }

}
