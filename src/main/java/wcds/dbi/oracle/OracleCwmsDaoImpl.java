package wcds.dbi.oracle;

import hec.db.DataAccessObject;
import hec.db.DbConnectionException;
import hec.db.DbIoException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.IDatabaseClient;

/**
 * Base Oracle Implementation for all Dao objects.
 */
public abstract class OracleCwmsDaoImpl implements DataAccessObject {

	/** The key in the system properties the connection pool cache size uses */
	public static final String CONNECTION_POOL_SIZE = "connection.pool.size";

	/** The system property key for the thread count to use when running in executor */
	public static final String CWMSDAO_THREAD_COUNT = "cwms.oracle.thread.count";

	/** The default thread count */
	public static final int DEFAULT_THREAD_COUNT = 10;

	private static final Logger LOGGER = Logger.getLogger(OracleCwmsDaoImpl.class.getName());

	private final Connection _connection;
	private ExecutorService _executorService;
	/**
	 * Starts equal to DEFAULT_THREAD_COUNT, and getExecutorService treats that value as "not set".
	 */
	private int _numThreads = DEFAULT_THREAD_COUNT;

	/**
	 * Constructs this dao for an existing connection.
	 *
	 * @param connection the existing database connection.
	 */
	public OracleCwmsDaoImpl(Connection connection) {
		_connection = connection;
	}

	/**
	 * Constructs this dao using the shared connection of the database client.
	 *
	 * @param databaseClient to retrieve the shared connection from
	 * @throws DbConnectionException if retrieving the connection failed.
	 */
	public OracleCwmsDaoImpl(IDatabaseClient databaseClient) throws DbConnectionException {
		Connection c;
		try {
			c = databaseClient.getSharedConnection();
		} catch (RuntimeException ex) {
			throw new DbConnectionException(ex);
		}
		_connection = c;
	}

	/**
	 * Commit the current connection.
	 *
	 * @throws DbIoException if failed to communicate.
	 */
	@Override
	public void commitConnection() throws DbIoException {
		try {
			// A null connection is a no-op. Commit is skipped in auto-commit mode.
			if (_connection != null && !_connection.getAutoCommit()) {
				_connection.commit();
			}
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

	/**
	 * Closes the connection if one was supplied and it is still open.
	 *
	 * @throws DbIoException if failed to communicate.
	 */
	@Override
	public void closeConnection() throws DbIoException {
		try {
			// Null or already closed connections are skipped. Open ones are handed back through
			// the pool's close.
			if (_connection != null && !_connection.isClosed()) {
				CwmsDbConnectionPool.close(_connection);
			}
		} catch (SQLException ex) {
			throw new DbIoException(ex);
		}
	}

	/**
	 * Provides access to the connection to sub classes.
	 */
	protected Connection getConnection() {
		return _connection;
	}

	@Override
	public String getUrl() {
		try {
			var metaData = _connection.getMetaData();
			var driverUrl = metaData.getURL();
			// Example: "jdbc:oracle:thin:@host:1521/svc" returns "//host:1521/svc". A URL without
			// '@' is returned unchanged, and any failure returns null.
			var idx = driverUrl.indexOf('@');
			if (idx == -1) {
				return driverUrl;
			}

			return "//" + driverUrl.substring(idx + 1);
		} catch (SQLException | RuntimeException ex) {
			var msg = "Error getting database connection url.";
			LOGGER.log(Level.FINER, msg, ex);
		}
		return null;
	}

	/**
	 * Quick utility method that can be used for testing. This will log the column names and type at
	 * the FINER level.
	 *
	 * @param catalogResults The result set
	 * @throws SQLException if unable to read column / metadata.
	 */
	protected void dumpColumnNames(ResultSet catalogResults) throws SQLException {
		if (LOGGER.isLoggable(Level.FINER)) {
			var metaData = catalogResults.getMetaData();
			var count = metaData.getColumnCount();
			for (var ii = 1; ii <= count; ++ii) {
				var columnInfo = metaData.getColumnName(ii) + "," + metaData.getColumnTypeName(ii);
				LOGGER.log(Level.FINER, columnInfo);
			}
		}
	}

	public void setNumberThreads( int threadCnt) {
		// Zero or negative counts are ignored, keeping the previous value.
		if(threadCnt > 0) {
			_numThreads = threadCnt;
		}
	}

	public int getNumberThreads() {
		return _numThreads;
	}

	public boolean hasExecutorService() {
		return _executorService != null;
	}

	public synchronized ExecutorService getExecutorService() {
		// The pool-size property overrides the thread count only while it still equals
		// DEFAULT_THREAD_COUNT. An explicit count of exactly 10 therefore cannot be told apart
		// from unset.
		var threadCnt = RMAIO.parseInt(System.getProperty(CONNECTION_POOL_SIZE, "-1"));
		if(threadCnt > 0) {
			if(_numThreads == DEFAULT_THREAD_COUNT) {
				_numThreads = threadCnt;
			}
		}

		// The pool size is fixed at first creation. Later changes to the count or the property do
		// not resize it.
		if(_executorService == null) {
			_executorService = Executors.newFixedThreadPool(_numThreads);
		}
		return _executorService;
	}

	public List<Runnable> shutdownExecutorService(boolean shutdownNow, boolean awaitTermination, long timeout, TimeUnit unit) throws InterruptedException {
		if(_executorService == null) {
			return Collections.emptyList();
		}

		// shutdownNow returns the tasks that never started, while plain shutdown lets queued tasks
		// run and returns an empty list. The awaitTermination result is ignored, so returning does
		// not mean the tasks finished.
		if(shutdownNow) {
			List<Runnable> runnables = _executorService.shutdownNow();
			if(awaitTermination) {
				_executorService.awaitTermination(timeout, unit);
			}
			return runnables;
		} else {
			_executorService.shutdown();
			if(awaitTermination) {
				_executorService.awaitTermination(timeout, unit);
			}
			return Collections.emptyList();
		}
	}

	@Override
	public void close() throws DbIoException {
		try {
			ExecutorService executorService = _executorService;
			if (executorService != null && !executorService.isShutdown()) {
				executorService.shutdown();
				long i = 1;
				// Waits without a time limit, logging every 10 seconds, until the executor
				// terminates. An interrupt ends the wait.
				while (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
					LOGGER.log(Level.FINER, "Shutting down executor service, await count: {0}", i);
					++i;
				}
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();  // set the flag back to true
			LOGGER.log(Level.WARNING, "Awaiting executor service shutdown interrupted", ex);
		} catch (RuntimeException ex) {
			LOGGER.log(Level.SEVERE, "Error shutting down executor service for: " + this.getClass(), ex);
		}

		// Reached on every path, even after a failed or interrupted executor shutdown, so the
		// connection is still released.
		closeConnection();
	}

}
