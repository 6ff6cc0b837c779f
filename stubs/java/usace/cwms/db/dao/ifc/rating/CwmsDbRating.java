// Stand-in for the maker's usace.cwms.db.dao.ifc.rating.CwmsDbRating: the database's rating
// procedures (catalogs, storing and deleting templates, specifications and ratings in the XML form
// of hec.data.cwmsRating.RatingXml, rating and reverse rating). The H2 implementation is
// usace.cwms.db.h2.CwmsDbRatingH2.
package usace.cwms.db.dao.ifc.rating;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public interface CwmsDbRating
{
	/** Columns OFFICE_ID, TEMPLATE_ID, PARAMETERS_ID, VERSION (the template's). */
	ResultSet catTemplateIds(Connection connection, String templateIdMask, String officeIdMask) throws SQLException;

	/** Columns OFFICE_ID, SPECIFICATION_ID, LOCATION_ID, TEMPLATE_ID, VERSION (the specification's). */
	ResultSet catSpecIds(Connection connection, String specIdMask, String officeIdMask) throws SQLException;

	/** Columns OFFICE_ID, SPECIFICATION_ID, EFFECTIVE_DATE, CREATE_DATE, one row per rating; null bounds are open. */
	ResultSet catRatings(Connection connection, String specIdMask, Date effectiveDateStart, Date effectiveDateEnd,
			TimeZone timeZone, String officeIdMask) throws SQLException;

	void storeRatingsXml(Connection connection, String xml, boolean failIfExists, boolean replaceBase)
			throws SQLException;

	String retrieveRatingsXml(Connection connection, String specIdMask, Date effectiveDateStart,
			Date effectiveDateEnd, TimeZone timeZone, String officeIdMask) throws SQLException;

	/** values[i] holds the values of independent parameter i; the result the dependent values. */
	double[] rate(Connection connection, String specId, double[][] values, List<String> units, boolean round,
			List<Date> valueDates, Date ratingTime, TimeZone timeZone, String officeId) throws SQLException;

	/** As the other rate, times in epoch milliseconds; valTimes may be null, a ratingTime of 0 or less is none. */
	double[] rate(Connection connection, String specId, String officeId, String[] units, double[][] values,
			long[] valTimes, long ratingTime) throws SQLException;

	double[] reverseRate(Connection connection, String specId, String officeId, List<String> units,
			double[] dependentValues, List<Date> valueDates, Date ratingTime, boolean round, TimeZone timeZone)
			throws SQLException;

	/** Fills parameters (ind..., dep) and units; gives {min[], max[]} in the order of parameters. */
	double[][] getRatingExtents(Connection connection, List<String> parameters, List<String> units, String specId,
			boolean nativeUnits, Date ratingTime, TimeZone timeZone, String officeId) throws SQLException;

	void storeTemplates(Connection connection, String xml, boolean failIfExists) throws SQLException;

	void storeSpecs(Connection connection, String xml, boolean failIfExists) throws SQLException;

	void deleteTemplates(Connection connection, String templateId, String deleteAction, String officeId)
			throws SQLException;

	void deleteSpecs(Connection connection, String specId, String deleteAction, String officeId) throws SQLException;

	void deleteRatings(Connection connection, String specId, Date effectiveDateStart, Date effectiveDateEnd,
			TimeZone timeZone, String officeId) throws SQLException;
}
