/*
 * Reads one time series data set as a Callable, so retrievals can run as separate tasks, taking a
 * pooled connection from the factory and giving it back once the try block is entered.
 */
package wcds.dbi.oracle;

import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.db.DataAccessFactory;
import hec.db.cwms.CwmsTimeSeriesDao;

import java.sql.Connection;
import java.util.concurrent.Callable;

public class RetrieveTsSubmitter implements Callable<DataSetTx>
{
	private final DataSetTxTemplate _dataSetTmpl;
	private final DataAccessFactory _dataAccessFactory;

	public RetrieveTsSubmitter(final DataAccessFactory dataAccessFactory, final DataSetTxTemplate dataSetTmpl)
	{
		_dataAccessFactory = dataAccessFactory;
		_dataSetTmpl = dataSetTmpl;
	}

	@Override
	public DataSetTx call() throws Exception
	{
		// A null template returns null before any DAO or connection is requested.
		if (_dataSetTmpl == null) { return null; }

		final CwmsTimeSeriesDao timeSeriesDao = _dataAccessFactory.getDao(CwmsTimeSeriesDao.class);
		Connection connection = null;

		try
		{
			connection = _dataAccessFactory.getPooledConnection();
			return timeSeriesDao.retrieveDataSetTx(connection, _dataSetTmpl);
		}
		finally
		{
			// Runs even when getPooledConnection threw, leaving connection null; false is passed
			// here, whereas the store submitters pass true.
			_dataAccessFactory.closeConnection(connection, false);
		}
	}
}
