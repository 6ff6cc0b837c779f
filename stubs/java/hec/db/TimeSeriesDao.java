// Stand-in for the maker's hec.db.TimeSeriesDao: the connection-bound time series DAO.
package hec.db;

import hec.data.TimeWindowMap;
import hec.data.tx.AssignedTimeSeries;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;

public interface TimeSeriesDao extends DataAccessObject
{
	/** Whether a delete may remove protected values; the text is what the database is sent. */
	enum OverrideProtection
	{
		/** Protected values are deleted too. */
		True("T"),
		/** Protected values are kept. */
		False("F"),
		/** A protected value in a window fails the delete. */
		Error("E");

		private final String _code;

		OverrideProtection(String code)
		{
			_code = code;
		}

		@Override
		public String toString()
		{
			return _code;
		}
	}

	void deleteTimeSeriesCascade(DescriptionTx description) throws DbIoException;

	void deleteTimeSeriesData(DescriptionTx description) throws DbIoException;

	void deleteTimeSeriesIdentifier(DescriptionTx description) throws DbIoException;

	void deleteTimeSeriesValues(DataAccessFactory dataAccessFactory, String officeId,
			Map<DescriptionTx, TimeWindowMap> deleteMap, OverrideProtection overrideProtection)
			throws DbIoException, DbConnectionException;

	void renameTimeSeriesIdentifier(DescriptionTx oldDescription, DescriptionTx newDescription) throws DbIoException;

	void updateTimeSeriesIdentifier(DescriptionTx description) throws DbIoException;

	DataSetTx retrieveDataSetTx(DataSetTxTemplate template) throws DbIoException;

	Timestamp storeTimeSeriesData(DataSetTx dataSet, int storeRule, boolean overrideProtection) throws DbIoException;

	Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory, DataSetTx dataSet, int storeRule,
			boolean overrideProtection);

	Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory, List<DataSetTx> dataSets,
			int storeRule, boolean overrideProtection);

	void storeTimeSeriesIdentifier(DescriptionTx description) throws DbIoException;

	List<DataSetTx> retrieveDataSetTxList(List<DataSetTxTemplate> templates) throws DbIoException;

	Timestamp storeTimeSeriesDataList(List<DataSetTx> dataSets, int storeRule, boolean overrideProtection)
			throws DbIoException;

	void refreshTimeSeriesCatalog() throws DbIoException;

	Future<DataSetTx> submitRetrieveDataSetTx(DataAccessFactory dataAccessFactory, DataSetTxTemplate template);

	Map<DataSetTxTemplate, DataSetTx> retrieveDataSetTxMap(List<DataSetTxTemplate> templates, boolean startInclusive,
			boolean endInclusive, boolean previousValue, boolean nextValue, Timestamp versionDate, boolean maxVersion)
			throws DbIoException;

	Map<DataSetTxTemplate, DataSetTx> retrieveDataSetTxMap(List<DataSetTxTemplate> templates) throws DbIoException;

	Map<String, Map<String, List<AssignedTimeSeries>>> retrieveAssignedTimeSeries() throws DbIoException;

	Timestamp[] getTimeSeriesExtents(String officeId, String tsId, TimeZone timeZone, Long versionDate,
			boolean ignoreNulls) throws DbIoException;
}
