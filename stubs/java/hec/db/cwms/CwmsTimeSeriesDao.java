// Stand-in for the maker's hec.db.cwms.CwmsTimeSeriesDao: the stateless time series DAO, which takes
// the connection per call.
package hec.db.cwms;

import hec.data.TimeWindowMap;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.db.DataAccessFactory;
import hec.db.DbConnectionException;
import hec.db.DbIoException;
import hec.db.StatelessDao;
import hec.db.TimeSeriesDao;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;

public interface CwmsTimeSeriesDao extends StatelessDao
{
	void deleteTimeSeriesCascade(Connection connection, DescriptionTx description) throws DbIoException;

	void deleteTimeSeriesData(Connection connection, DescriptionTx description) throws DbIoException;

	void deleteTimeSeriesIdentifier(Connection connection, DescriptionTx description) throws DbIoException;

	void deleteTimeSeriesValues(DataAccessFactory dataAccessFactory, String officeId,
			Map<DescriptionTx, TimeWindowMap> deleteMap, TimeSeriesDao.OverrideProtection overrideProtection)
			throws DbIoException, DbConnectionException;

	void renameTimeSeriesIdentifier(Connection connection, DescriptionTx oldDescription, DescriptionTx newDescription)
			throws DbIoException;

	void updateTimeSeriesIdentifier(Connection connection, DescriptionTx description) throws DbIoException;

	DataSetTx retrieveDataSetTx(Connection connection, DataSetTxTemplate template) throws DbIoException;

	Timestamp storeTimeSeriesData(Connection connection, DataSetTx dataSet, int storeRule, boolean overrideProtection)
			throws DbIoException;

	Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory, DataSetTx dataSet, int storeRule,
			boolean overrideProtection);

	Future<Timestamp> submitStoreTimeSeriesData(DataAccessFactory dataAccessFactory, List<DataSetTx> dataSets,
			int storeRule, boolean overrideProtection);

	void storeTimeSeriesIdentifier(Connection connection, DescriptionTx description) throws DbIoException;

	Timestamp storeTimeSeriesDataList(Connection connection, List<DataSetTx> dataSets, int storeRule,
			boolean overrideProtection) throws DbIoException;

	Future<DataSetTx> submitRetrieveDataSetTx(Connection connection, DataAccessFactory dataAccessFactory,
			DataSetTxTemplate template);

	Map<DataSetTxTemplate, DataSetTx> retrieveDataSetTxMap(Connection connection, List<DataSetTxTemplate> templates,
			boolean startInclusive, boolean endInclusive, boolean previousValue, boolean nextValue,
			Timestamp versionDate, boolean maxVersion) throws DbIoException;

	Map<DataSetTxTemplate, DataSetTx> retrieveDataSetTxMap(Connection connection, List<DataSetTxTemplate> templates)
			throws DbIoException;

	Timestamp[] getTimeSeriesExtents(Connection connection, String officeId, String tsId, TimeZone timeZone,
			Long versionDate, boolean ignoreNulls) throws DbIoException;
}
