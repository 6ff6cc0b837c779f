// Stand-in for the maker's hec.data.meta.DescriptionTxCatalogQuery: the template of the time series
// id catalog and the reading of its user_privileges column ("read", "read-write" or "none").
package hec.data.meta;

import java.util.Locale;

public final class DescriptionTxCatalogQuery
{
	private DescriptionTxCatalogQuery()
	{
	}

	public static CatalogTemplate getDescriptionTxCatalogTemplate()
	{
		return new CatalogTemplate("time_series", "db_office_id", "cwms_ts_id", "location_id", "parameter_id",
				"interval_id", "version_id", "active_flag", "user_privileges");
	}

	/** True when the privileges grant reading; null (no such series) grants nothing. */
	public static boolean canRead(String userPrivileges)
	{
		return userPrivileges != null && userPrivileges.toLowerCase(Locale.ROOT).contains("read");
	}

	/** True when the privileges grant writing; null (no such series) grants nothing. */
	public static boolean canWrite(String userPrivileges)
	{
		return userPrivileges != null && userPrivileges.toLowerCase(Locale.ROOT).contains("write");
	}
}
