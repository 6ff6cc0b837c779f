package wcds.dbi.oracle;

import hec.db.DaoLookupFactory;
import hec.db.DataAccessObject;

import java.sql.Connection;

import rma.util.lookup.Lookups;

/**
 * Builds connection-bound DAOs with the {@link OracleDaoBuilder}s registered under the lookup path
 * {@link AbstractOracleDataAccessFactory#ORACLE_LOOKUP_DAO_FACTORY_SERVICE}.
 */
public class OracleDaoLookupFactory implements DaoLookupFactory
{
	/**
	 * Builds the DAO with the first registered builder that can build the type.
	 *
	 * @return the DAO, or null when no builder can build the type.
	 */
	@Override
	public <T extends DataAccessObject> T getDao(Connection connection, Class<T> daoClass)
	{
		for (OracleDaoBuilder builder : Lookups.forPath(AbstractOracleDataAccessFactory.ORACLE_LOOKUP_DAO_FACTORY_SERVICE)
				.lookupAll(OracleDaoBuilder.class))
		{
			if (builder.canBuild(daoClass))
			{
				return builder.build(connection, daoClass);
			}
		}
		return null;
	}
}
