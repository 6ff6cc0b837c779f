package wcds.dbi.oracle;

import hec.db.DataAccessFactory;

import java.sql.Timestamp;
import java.util.concurrent.Callable;

/**
 * Base class for submitting time series.
 */
public abstract class AbstractTimeSeriesSubmitter implements Callable<Timestamp> {

	/** The storage rule when submitting the time series. */
	protected int _storeRule;

	/**
	 * If true will override any time series protection point when trying to submit
	 * time series.
	 */
	protected boolean _overrideProtection;

	/** The data access factory. */
	protected DataAccessFactory _dataAccessFactory;

	/**
	 * Constructs the time series submitter.
	 *
	 * @param dataAccessFactory     The data access factory that might hold the
	 *                              database connection.
	 * @param storeRule             The time series storage rule.
	 * @param overrideProtection    If true override the time series protection
	 *                              point.
	 */
	public AbstractTimeSeriesSubmitter(DataAccessFactory dataAccessFactory, int storeRule,
			boolean overrideProtection) {
		// Values are stored as given. There is no null check on the factory and no range check on
		// the store rule, so validation is left to whatever consumes them.
		super();
		_dataAccessFactory = dataAccessFactory;
		_storeRule = storeRule;
		_overrideProtection = overrideProtection;
	}

	/**
	 * Retrieves the storage rule for submitting the time series.
	 *
	 * @return the rule.
	 */
	protected int getStoreRule() {
		// The store rule is an int passed through unchanged, and this class gives it no meaning.
		return _storeRule;
	}

	/**
	 * Gets the data access factory that maybe holds the database connection.
	 *
	 * @return the current data access factory.
	 */
	protected DataAccessFactory getDataAccessFactory() {
		return _dataAccessFactory;
	}

	/**
	 * Retrieves if the time series protection point should be ignored when
	 * submitting the time series.
	 *
	 * @return true if protection point ignored.
	 */
	protected boolean isOverrideProtection() {
		return _overrideProtection;
	}
}
