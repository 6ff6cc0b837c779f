package wcds.dbi.oracle;

/**
 * Names the logger of the ratings DAO: CwmsRatingDaoImpl logs under this class's name, so one log
 * setting controls both.
 */
public final class OracleRatingDaoImpl
{
}
