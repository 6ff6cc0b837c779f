/*
 * Stores a single time series data set on a pooled connection, commits it and returns the
 * timestamp the store reported. The factory, store rule and protection override come from the base
 * class constructor.
 */
package wcds.dbi.oracle;

import hec.data.tx.DataSetTx;
import hec.db.DataAccessFactory;
import hec.db.DbConnectionException;
import hec.db.DbIoException;
import hec.db.cwms.CwmsTimeSeriesDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeSeriesSubmitter extends AbstractTimeSeriesSubmitter
{

	private static final Logger LOGGER = Logger.getLogger(TimeSeriesSubmitter.class.getName());
	private final DataSetTx _dataSet;

	public TimeSeriesSubmitter(final DataAccessFactory dataAccessFactory, final DataSetTx dataSetTx, final int storeRule,
			final boolean overrideProtection)
	{
		super(dataAccessFactory, storeRule, overrideProtection);
		_dataSet = dataSetTx;
	}

	@Override
	public Timestamp call() throws DbIoException, DbConnectionException
	{
		// A null data set returns null before any connection is requested.
		if (_dataSet == null) { return null; }

		final CwmsTimeSeriesDao timeSeriesDao = _dataAccessFactory.getDao(CwmsTimeSeriesDao.class);

		Connection pooledConnection = _dataAccessFactory.getPooledConnection();
		try
		{
			final Timestamp lastChange = timeSeriesDao.storeTimeSeriesData(pooledConnection, _dataSet, _storeRule, _overrideProtection);
			// Commits only after a successful store, so a store that throws leaves nothing
			// committed.
			pooledConnection.commit();
			if (LOGGER.isLoggable(Level.FINER))
			{
				LOGGER.finest("threaded ts store database commit");
			}
			return lastChange;
		}
		catch (final SQLException e)
		{
			// The SQLException from commit is wrapped in DbIoException to fit the declared throws
			// clause, whereas the list submitter lets it escape unwrapped.
			throw new DbIoException(e);
		}
		finally
		{
			// Runs on both success and failure; because the connection is obtained before the try,
			// a failed getPooledConnection never reaches this block.
			_dataAccessFactory.closeConnection(pooledConnection, true);
		}
	}
}
