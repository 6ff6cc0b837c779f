/*
 * Stores a list of time series data sets in one call on a pooled connection, commits, and returns
 * the timestamp the store reported. The factory, store rule and protection override come from the
 * base class constructor.
 */
package wcds.dbi.oracle;

import hec.data.tx.DataSetTx;
import hec.db.DataAccessFactory;
import hec.db.cwms.CwmsTimeSeriesDao;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSeriesListSubmitter extends AbstractTimeSeriesSubmitter
{
	private final List<DataSetTx> _dataSetTxs;
	private static final Logger LOGGER = Logger.getLogger(TimeSeriesSubmitter.class.getName());

	public TimeSeriesListSubmitter(final DataAccessFactory dataAccessFactory, final List<DataSetTx> dataSetTxs, final int storeRule, final boolean overrideProtection)
	{
		super(dataAccessFactory, storeRule, overrideProtection);
		_dataSetTxs = dataSetTxs;
	}

	@Override
	public Timestamp call() throws Exception
	{
		// A null list returns null and opens no connection.
		if (_dataSetTxs == null)
		{
			return null;
		}

		final CwmsTimeSeriesDao timeSeriesDao = _dataAccessFactory.getDao(CwmsTimeSeriesDao.class);

		// Obtained outside the try, so if this call fails the finally block is not reached.
		Connection pooledConnection = _dataAccessFactory.getPooledConnection();
		try
		{
			final Timestamp lastChange = timeSeriesDao.storeTimeSeriesDataList(pooledConnection, _dataSetTxs, _storeRule, _overrideProtection);
			// Commit follows the store, so a failed store commits nothing while the connection is
			// still closed; a SQLException from commit escapes unwrapped because call declares
			// Exception.
			pooledConnection.commit();
			if (LOGGER.isLoggable(Level.FINER))
			{
				LOGGER.finest("threaded ts multi store database commit");
			}
			return lastChange;

		}
		finally
		{
			_dataAccessFactory.closeConnection(pooledConnection, true);
		}
	}
}
