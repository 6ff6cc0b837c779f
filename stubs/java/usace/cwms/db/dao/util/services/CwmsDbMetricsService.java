// Stand-in for the maker's usace.cwms.db.dao.util.services.CwmsDbMetricsService: names metrics by path.
package usace.cwms.db.dao.util.services;

import usace.metrics.services.Metrics;

public final class CwmsDbMetricsService
{
	private CwmsDbMetricsService()
	{
	}

	/** Metrics named by the joined path, for example CWMS/Metrics/HecDbImpl/CwmsTextDaoImpl/storeText. */
	public static Metrics createMetrics(String... names)
	{
		return new Metrics(String.join("/", names));
	}
}
