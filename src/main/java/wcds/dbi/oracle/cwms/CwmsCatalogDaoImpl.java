/*
 * Runs catalog lookups against a CWMS database through a CwmsDbCat obtained for the caller's
 * connection, and turns each returned ResultSet into a Catalog of string rows. Every timed method
 * follows the same path: start a Timer, run one cat* query, hand the rows and a matching
 * CatalogTemplate to buildCatalog, then record the filter arguments and the row count as metric
 * properties. Any SQLException is rethrown as DbIoException. Overloads without filter arguments
 * delegate with nulls. The connection belongs to the caller; this class never closes it and keeps
 * no state between calls.
 */
package wcds.dbi.oracle.cwms;

import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.meta.CountyCatalogQuery;
import hec.data.meta.DescriptionTxCatalogQuery;
import hec.data.meta.LocationAliasCatalogQuery;
import hec.data.meta.LocationCatalogQuery;
import hec.data.meta.LocationGroupQuery;
import hec.data.meta.LocationKindCatalogQuery;
import hec.data.meta.ParameterCatalogQuery;
import hec.data.meta.StateCatalogQuery;
import hec.data.meta.TimeZoneCatalogQuery;
import hec.data.meta.TsGroupQuery;
import hec.db.DbIoException;
import hec.db.cwms.CwmsCatalogDao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.CwmsDbCat;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;
import usace.metrics.services.Timer;

/**
 * Relies on CwmsDaoImpl for createMetrics and dumpColumnNames and declares no fields of its own,
 * so all per-call state lives in locals and the caller's connection.
 */
public class CwmsCatalogDaoImpl extends CwmsDaoImpl implements CwmsCatalogDao {

	
    /**
     * Performs a fresh service lookup on every call, keyed on the CwmsDbCat interface and the
     * connection; nothing is cached, so each query method pays for one lookup.
     */
    private CwmsDbCat buildCwmsDbCat(Connection dbConnection) throws SQLException {
        return CwmsDbServiceLookup.buildCwmsDb(CwmsDbCat.class, dbConnection);
    }

	/**
	 * The location alias mask is the only filter supplied besides the office; the two nulls and
	 * the true flag go to catLocAliases unchanged.
	 */
	public Catalog getLocationAliasCatalog(Connection dbConnection, String officeId, String locationIdMask) throws DbIoException {
		// The method name and arguments label the metrics; because the timer context is a
		// try-with-resources resource, timing covers the query, row copying and metric recording,
		// and it stops even when DbIoException escapes.
		Timer timer = createMetrics("getLocationAliasCatalog", officeId, locationIdMask).createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
        	// The ResultSet is a try-with-resources resource, so it is closed before the metrics
        	// are written and also when buildCatalog throws.
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catLocAliases(dbConnection, locationIdMask, null, null, true, officeId);) {
	            final CatalogTemplate catalogTemplate = LocationAliasCatalogQuery.getAliasCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        // Reached only after a successful build, so the recorded row count always matches the
	        // returned catalog; the alias mask is recorded under the location id property.
	        CwmsMetricsBuilder.newBuilder(timer)
	                          .withOfficeId(officeId)
	                          .withLocationId(locationIdMask)
	                          .withReturnedRows(catalog.getRows().size())
	        				  .setProperties();
	        return catalog;
		}
	}


	/**
	 * The arguments are reordered for catTsId, which takes officeId first and tsIdMask last; keep
	 * that order if the signature changes.
	 */
	public Catalog getTimeSeriesCatalog(Connection dbConnection, String tsIdMask,
			String locCategoryId, String locGroupId, String tsCategoryId, String tsGroupId,
			String officeId) throws DbIoException {
		Timer timer = createMetrics("getTimeSeriesCatalog", tsIdMask, locCategoryId, locGroupId, tsCategoryId, tsGroupId, officeId).createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
	        try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catTsId(dbConnection, 
	                officeId,
	                locCategoryId,
	                locGroupId,
	                tsCategoryId,
	                tsGroupId,
	                tsIdMask);) {

	            // Boolean.getBoolean reads the system property "db.debug" and is true only when it
	            // equals "true", ignoring case; the column dump runs before buildCatalog reads any
	            // rows.
	            if (Boolean.getBoolean("db.debug")){
	                dumpColumnNames(catalogResults);
	            }
	            final CatalogTemplate catalogTemplate = DescriptionTxCatalogQuery.getDescriptionTxCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
            CwmsMetricsBuilder.newBuilder(timer)
                              .withOfficeId(officeId)
                              .withTimeSeriesMask(tsIdMask)
                              .withLocationCategory(locCategoryId)
                              .withLocationGroup(locGroupId)
                              .withTsCategory(tsCategoryId)
                              .withTsGroup(tsGroupId)
                              .withReturnedRows(catalog.getRows().size())
            				  .setProperties();

	        return catalog;
		}
	}
	@Override
    public Catalog getTimeSeriesCatalog(Connection dbConnection) throws DbIoException {
        // Passes null for every mask, category, group and office; how nulls are interpreted is
        // left to catTsId.
        return getTimeSeriesCatalog(dbConnection,null,null,null,null,null,null);
    }

	/**
	 * Takes no filters, so the metrics carry only the method name and the row count.
	 */
	public Catalog getStateCatalog(Connection dbConnection) throws DbIoException {
		Timer timer = createMetrics("getStateCatalog").createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catState(dbConnection);) {
	            final CatalogTemplate catalogTemplate = StateCatalogQuery.getStateCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
	                          .withReturnedRows(catalog.getRows().size())
	        				  .setProperties();
	        return catalog;
		}
	}

	public Catalog getCountyCatalog(Connection dbConnection) throws DbIoException {
		Timer timer = createMetrics("getCountyCatalog").createTimer();
		try (Timer.Context ignored = timer.start()) {

	        // The state mask stays null, so catCounty is always called without a state filter
	        // value, and the metrics do not record it.
	        String stateMask = null;

			Catalog catalog;
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catCounty(dbConnection, stateMask);) {
	            final CatalogTemplate catalogTemplate = CountyCatalogQuery.getCountyCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
	                          .withReturnedRows(catalog.getRows().size())
	        				  .setProperties();
	        return catalog;
		}
	}

	public Catalog getTimeZoneCatalog(Connection dbConnection) throws DbIoException {
		Timer timer = createMetrics("getTimeZoneCatalog").createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catTimezone(dbConnection);) {
	            final CatalogTemplate catalogTemplate = TimeZoneCatalogQuery.getTimeZoneCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
	                          .withReturnedRows(catalog.getRows().size())
	        				  .setProperties();
	        return catalog;
		}
	}

	/**
	 * The office id is passed straight to catLocGroup and recorded in the metrics, null included.
	 */
	public Catalog getLocationGroupCatalog(Connection dbConnection, String officeId)
			throws DbIoException {
		Timer timer = createMetrics("getLocationGroupCatalog", officeId).createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catLocGroup(dbConnection, officeId);) {
	            final CatalogTemplate catalogTemplate = LocationGroupQuery.getLocationGroupCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
	                          .withOfficeId(officeId)
	                          .withReturnedRows(catalog.getRows().size())
	        				  .setProperties();
	        return catalog;
		}
	}

	/**
	 * Delegates with a null office, so which offices are returned is decided by catLocGroup.
	 */
	public Catalog getLocationGroupCatalog(Connection dbConnection) throws DbIoException {
		return getLocationGroupCatalog(dbConnection, null);
	}

	/**
	 * Delegates to the four-argument form with a null category, group and office.
	 */
	public Catalog getLocation2Catalog(Connection dbConnection) throws DbIoException {
		return getLocation2Catalog(dbConnection, null, null, null);
	}


	/**
	 * Delegates to the four-argument form with a null category, group and office.
	 */
	public Catalog getLocationCatalog(Connection dbConnection) throws DbIoException {
		return getLocationCatalog(dbConnection, null, null, null);
	}

	/**
	 * Adds a null office to the given category and group.
	 */
	public Catalog getLocationCatalog(Connection dbConnection, 
			String locCategoryId, 
			String locGroupId) throws DbIoException {
		return getLocationCatalog(dbConnection, locCategoryId, locGroupId, null);
	}
	
	/**
	 * Adds a null office to the given category and group.
	 */
	public Catalog getLocation2Catalog(Connection dbConnection, 
			String locCategoryId, 
			String locGroupId) throws DbIoException {
		return getLocation2Catalog(dbConnection, locCategoryId, locGroupId, null);
	}

	/**
	 * The query receives the office, a false flag, the category and the group, with "m" as the
	 * elevation unit.
	 */
	public Catalog getLocationCatalog(Connection dbConnection, String locCategoryId,
			String locGroupId, String officeId) throws DbIoException {
		Timer timer = createMetrics("getLocationCatalog", locCategoryId, locGroupId, officeId).createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
			// all locations, elevations in meters
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catLocation(dbConnection, officeId, false, locCategoryId, locGroupId, "m");) {
	            // The template's column names decide which result columns are copied; they must
	            // exist in the catLocation result, or buildCatalog fails.
	            final CatalogTemplate catalogTemplate = LocationCatalogQuery.getLocationCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
	                          .withOfficeId(officeId)
	                          .withLocationCategory(locCategoryId)
	                          .withLocationGroup(locGroupId)
	                          .withReturnedRows(catalog.getRows().size())
	        				  .setProperties();
	        return catalog;
		}
	}

	/**
	 * Identical in flow to getLocationCatalog except that it calls catLocation2 and pairs it with
	 * the location2 template; the two must be changed together.
	 */
	public Catalog getLocation2Catalog(Connection dbConnection, String locCategoryId,
			String locGroupId, String officeId) throws DbIoException {
		Timer timer = createMetrics("getLocation2Catalog", locCategoryId, locGroupId, officeId).createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
			// all locations, elevations in meters
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catLocation2(dbConnection, officeId, false, locCategoryId, locGroupId, "m");) {
	            final CatalogTemplate catalogTemplate = LocationCatalogQuery.getLocation2CatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
	                          .withOfficeId(officeId)
	                          .withLocationCategory(locCategoryId)
	                          .withLocationGroup(locGroupId)
	                          .withReturnedRows(catalog.getRows().size())
	        				  .setProperties();
	        return catalog;
		}
	}

	/**
	 * officeIdMask reaches only the metrics; catLocationKind receives just the connection and
	 * locationKindMask, which is recorded under the location id property.
	 */
	public Catalog getLocationKindCatalog(Connection dbConnection, String officeIdMask,
			String locationKindMask) throws DbIoException {
		Timer timer = createMetrics("getLocationKindCatalog", officeIdMask, locationKindMask).createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catLocationKind(dbConnection, locationKindMask);) {
	            final CatalogTemplate catalogTemplate = LocationKindCatalogQuery.buildCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
				  .withOfficeId(officeIdMask)
				  .withLocationId(locationKindMask)
	              .withReturnedRows(catalog.getRows().size())
				  .setProperties();
	        return catalog;
		}
	}
	
	public Catalog getParameterCatalog(Connection dbConnection) throws DbIoException {
		Timer timer = createMetrics("getParameterCatalog").createTimer();
		try (Timer.Context ignored = timer.start()) {

	        // The office mask is fixed to null, so catParameter is always called with a null
	        // office mask, and that null is what the metrics record.
	        final String officeIdMask=null;

			Catalog catalog;
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catParameter(dbConnection, officeIdMask);) {
	            final CatalogTemplate catalogTemplate = ParameterCatalogQuery.getParameterCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
				  .withOfficeId(officeIdMask)
	              .withReturnedRows(catalog.getRows().size())
				  .setProperties();
	        return catalog;
		}
	}
	
	/** Build a catalog given a template and a result set
	 * 
	 * @param catalogTemplate the template for this catalog
	 * @param catalogResults the data for this catalog
	 * @return a filled up catalog
	 * @throws DbIoException if reading the result set fails
	 */
	private Catalog buildCatalog(CatalogTemplate catalogTemplate, ResultSet catalogResults) throws DbIoException {
		// Labels this inner timer with the template's table name and "buildCatalog"; it runs
		// inside the caller's timer, so row-copy time is measured separately as well as within the
		// outer total.
		Timer timer = createMetrics(catalogTemplate.getTable(), "buildCatalog").createTimer();
		try (Timer.Context ignored = timer.start()) {
	        
	        // Each inner list is one row, holding values in the same order as the template's
	        // column names.
	        final List<List<String>> tableData = new ArrayList<List<String>>();
	        final String[] columns = catalogTemplate.getColumnNames();
	
	        try {
	            // An empty result set yields a catalog with zero rows, not null.
	            while (catalogResults.next()) {
	                final List<String> row = new ArrayList<String>();
	                String value;
	                for  (String columnName : columns){
	                    // Column names are upper-cased before the lookup, so a template column
	                    // "office_id" is read as "OFFICE_ID"; a name absent from the result set
	                    // makes getString throw SQLException, which surfaces as DbIoException. SQL
	                    // NULL values come back as null strings, so rows may contain nulls.
	                    value = catalogResults.getString(columnName.toUpperCase());
	                    row.add(value);
					}
	                tableData.add(row);
				}
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        
	        // Records the number of rows copied, which the calling method records again from the
	        // finished catalog.
	        CwmsMetricsBuilder.newBuilder(timer)
				  .withReturnedRows(tableData.size())
				  .setProperties();
	        // Pairs the template with the copied rows; the caller never sees the ResultSet itself.
	        return new Catalog(catalogTemplate, tableData);
		}
	}

	/**
	 * Delegates with a null office; the meaning of that null is left to catTsGroup.
	 */
	public Catalog getTsGroupCatalog(Connection dbConnection) throws DbIoException {
		return getTsGroupCatalog(dbConnection,null);
	}

	/**
	 * Follows the same query, build and metrics sequence as the other catalog methods, using the
	 * time series group template.
	 */
	public Catalog getTsGroupCatalog(Connection dbConnection, String officeId) throws DbIoException {
		Timer timer = createMetrics("getTsGroupCatalog", officeId).createTimer();
		try (Timer.Context ignored = timer.start()) {

			Catalog catalog;
        	try (ResultSet catalogResults = buildCwmsDbCat(dbConnection).catTsGroup(dbConnection, officeId);) {
	            final CatalogTemplate catalogTemplate = TsGroupQuery.getTsGroupCatalogTemplate();
	            catalog = buildCatalog(catalogTemplate, catalogResults);
	        } catch (SQLException ex) {
	            throw new DbIoException(ex);
	        }
	        CwmsMetricsBuilder.newBuilder(timer)
				  .withOfficeId(officeId)
	              .withReturnedRows(catalog.getRows().size())
				  .setProperties();
	        return catalog;
		}
	}

}
