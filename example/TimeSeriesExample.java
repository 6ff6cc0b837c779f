import hec.data.Units;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.db.ConnectionFactory;
import hec.db.DataAccessFactory;
import hec.db.DbConnection;
import hec.db.TimeSeriesDao;
import hec.lang.Const;

import java.sql.Connection;
import java.util.Date;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;

import wcds.dbi.oracle.OracleDirectDataAccessFactoryImpl;

/**
 * Does what the host program does: stores the values given on the command line as an hourly
 * series in the demo database of the H2 stand-in, reads them back in metres and prints them. The
 * password comes from the system property "password"; without it the login dialog asks.
 */
public class TimeSeriesExample
{
	public static void main(String[] args) throws Exception
	{
		String url = "jdbc:oracle:thin:@localhost:1521:DEMO";
		DbConnection dbConnection = new DbConnection("db-oracle");
		dbConnection.setDatabaseUrl(url);
		dbConnection.setUserName("CWMS_DEMO");
		dbConnection.setSessionOfficeId("SWT");
		String password = System.getProperty("password");
		if (password == null)
		{
			dbConnection.setSecurityClassName("wcds.dbi.oracle.ui.OracleClientSecurityImpl");
			dbConnection.setShowSecurityLogin(true);
		}
		DataAccessFactory factory = ConnectionFactory.newInstance(dbConnection);
		if (password != null)
		{
			// a DbConnection carries no password: the login info does
			((OracleDirectDataAccessFactoryImpl) factory)
					.setConnectionLoginInfo(new ConnectionLoginInfoImpl(url, "CWMS_DEMO", password, "SWT"));
		}
		factory.connect();
		Connection connection = factory.getPooledConnection();
		try (TimeSeriesDao dao = factory.getDao(TimeSeriesDao.class, connection))
		{
			long start = 1_700_000_000_000L;
			long[] times = new long[args.length];
			double[] values = new double[args.length];
			for (int i = 0; i < args.length; i++)
			{
				times[i] = start + i * 3_600_000L;
				values[i] = Double.parseDouble(args[i]);
			}
			DescriptionTx stage = new DescriptionTx("SWT", "Keys.Stage.Inst.1Hour.0.Example");
			DataSetTxTemplate template = new DataSetTxTemplate(stage, new Units("ft"), start, start + args.length * 3_600_000L);
			dao.storeTimeSeriesData(new DataSetTx(template, times, values, null, new Units("ft")), Const.REPLACE_ALL, false);
			dao.commitConnection();
			DataSetTx back = dao.retrieveDataSetTx(new DataSetTxTemplate(stage, new Units("m"), start, template.getEndTime()));
			for (int i = 0; i < back.getNumberValues(); i++)
			{
				System.out.println(new Date(back.getTimes()[i]).toInstant() + "  " + back.getValues()[i] + " " + back.getUnits());
			}
		}
		finally
		{
			factory.close();
		}
	}
}
