package wcds.dbi.oracle.cwms;

import static wcds.dbi.oracle.cwms.CwmsMetricsBuilder.newBuilder;

import hec.data.tx.AssignedTimeSeries;
import hec.db.DbIoException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import usace.cwms.db.dao.ifc.ts.CwmsDbTs;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;
import usace.metrics.services.Timer;

/**
 * Reads the time series assigned to the time series groups.
 */
public class CwmsTimeSeriesGroupDaoImpl extends CwmsDaoImpl
{
	/**
	 * The time series assigned to each group of the user's office, keyed by category id and then
	 * group id. The connection stays open.
	 *
	 * @param connection the connection managed by the caller
	 * @return category id to group id to the assigned time series
	 * @throws DbIoException if the database cannot be read
	 */
	public Map<String, Map<String, List<AssignedTimeSeries>>> retrieveAssignedTimeSeries(Connection connection)
			throws DbIoException
	{
		Timer timer = createMetrics("retrieveAssignedTimeSeries").createTimer();
		try (Timer.Context ignored = timer.start())
		{
			Map<String, Map<String, List<AssignedTimeSeries>>> retval = new TreeMap<>();
			CwmsDbTs cwmsDbTs = CwmsDbServiceLookup.buildCwmsDb(CwmsDbTs.class, connection);
			int count = 0;
			try (ResultSet rs = cwmsDbTs.retrieveTsGroupAssignments(connection, null))
			{
				while (rs.next())
				{
					AssignedTimeSeries assigned = new AssignedTimeSeries(rs.getString("OFFICE_ID"),
							rs.getString("TS_ID"), rs.getString("ALIAS_ID"), toDouble(rs.getBigDecimal("ATTRIBUTE")),
							rs.getString("REF_TS_ID"));
					retval.computeIfAbsent(rs.getString("CATEGORY_ID"), k -> new TreeMap<>())
							.computeIfAbsent(rs.getString("GROUP_ID"), k -> new ArrayList<>())
							.add(assigned);
					count++;
				}
			}
			newBuilder(timer).withReturnedRows(count).setProperties();
			return retval;
		}
		catch (SQLException ex)
		{
			logSQLException("retrieve", "assigned time series", ex);
			throw new DbIoException(ex);
		}
	}
}
