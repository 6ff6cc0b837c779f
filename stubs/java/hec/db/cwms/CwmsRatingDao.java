// Stand-in for the maker's hec.db.cwms.CwmsRatingDao: the stateless ratings DAO, taking the
// connection on every call.
package hec.db.cwms;

import hec.data.DataSetException;
import hec.data.cwmsRating.RatingSpec;
import hec.data.cwmsRating.RatingTemplate;
import hec.data.rating.IRatingExtents;
import hec.data.rating.IRatingSpecCatalog;
import hec.data.rating.IRatingSpecification;
import hec.data.rating.IRatingTemplate;
import hec.data.rating.RatingInput;
import hec.data.rating.RatingOutput;
import hec.data.rating.ReverseRatingInput;
import hec.db.DbIoException;
import hec.db.StatelessDao;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.TimeZone;

public interface CwmsRatingDao extends StatelessDao
{
	NavigableSet<IRatingTemplate> retrieveRatingTemplates(Connection connection, String templateIdMask,
			String officeIdMask) throws DbIoException, DataSetException;

	IRatingSpecCatalog retrieveRatingSpecificationCatalog(Connection connection, String specIdMask,
			String officeIdMask) throws DbIoException, DataSetException;

	void storeRatingsXml(Connection connection, InputStream xmlInput, boolean failIfExists) throws DbIoException;

	void storeRatingsXml(Connection connection, InputStream xmlInput, boolean failIfExists, boolean replaceBase)
			throws DbIoException;

	String retrieveRatingsXml(Connection connection, String specIdMask, Date effectiveDateStart,
			Date effectiveDateEnd, String officeIdMask) throws DbIoException;

	RatingOutput rate(Connection connection, RatingInput ratingInput, RatingOutput ratingOutput)
			throws DbIoException, DataSetException;

	RatingOutput reverseRateSimple(Connection connection, ReverseRatingInput reverseRatingInput,
			RatingOutput ratingOutput) throws DbIoException, DataSetException;

	NavigableMap<IRatingSpecification, NavigableSet<Date>> retrieveRatingDates(Connection connection,
			String specIdMask, String officeIdMask, Date effDateStart, Date effDateEnd) throws DbIoException;

	IRatingExtents getRatingExtents(Connection connection, IRatingSpecification ratingSpecification, Date ratingTime)
			throws DbIoException;

	void storeRatingTemplate(Connection connection, RatingTemplate ratingTemplate, boolean failIfExists)
			throws DbIoException;

	void storeRatingSpec(Connection connection, RatingSpec ratingSpec, boolean failIfExists) throws DbIoException;

	void deleteRatingTemplate(Connection connection, IRatingTemplate ratingTemplate, String deleteAction)
			throws DbIoException;

	void deleteRatingSpecification(Connection connection, IRatingSpecification ratingSpecification,
			String deleteAction) throws DbIoException;

	void deleteRatingCurve(Connection connection, IRatingSpecification ratingSpecification, Date effectiveDateStart,
			Date effectiveDateEnd) throws DbIoException;

	double[] rate(Connection connection, String ratingSpecId, double[][] values, List<String> units, boolean round,
			List<Date> dates, Date ratingTime, TimeZone timeZone, String officeId) throws SQLException;

	double[] rate(Connection connection, String ratingSpecId, String officeId, String[] units, double[][] indVals,
			long[] valTimes, long ratingTime) throws SQLException;
}
