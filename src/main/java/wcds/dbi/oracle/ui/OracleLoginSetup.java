/*
 * Extends the default server setup table with three Oracle columns placed after the base ones:
 * SID, JDBC Url and Office Id. Only the JDBC Url and Office Id columns get getter/setter objects,
 * each bound to its own column index and reading or writing OracleServerInfo fields. The title
 * falls back to "Oracle Server Setup" when none is passed.
 */
package wcds.dbi.oracle.ui;

import hec.login.gui.ColumnGetterSetter;
import hec.login.gui.DefaultLoginSetup;
import hec.login.gui.LoginSetupColumnInfo;
import hec.login.gui.ServerInfoDelegate;
import hec.serversuite.data.ServerInfo;

import java.awt.Window;

public class OracleLoginSetup extends DefaultLoginSetup
{
    public OracleLoginSetup(Window parentWindow, ServerInfoDelegate delegate, String title)
    {
        super(parentWindow, delegate, title);
        if(title == null)
        {
            super.setTitle("Oracle Server Setup");
        }
        else
        {
            super.setTitle(title);
        }
    }

    @Override
    protected void configureTableModel()
    {
        super.configureTableModel();
        // Column indexes come from the width list. With four base widths, adding 150 makes five,
        // so SID is column 4, JDBC Url 5 and Office Id 6. The widths 300 and 150 for the last two
        // columns are added afterwards, in that order.
        _colWidthsList.add(150);
        int lastIndex = _colWidthsList.size() - 1;
        _tableModel.putColumnInfo(lastIndex, new LoginSetupColumnInfo("SID", String.class));
        int jdbcUrlIndex = ++lastIndex;
        _tableModel.putColumnInfo(jdbcUrlIndex,
                new LoginSetupColumnInfo("JDBC Url", String.class));
        _tableModel.putColumnGetterSetter(jdbcUrlIndex,
                new JdbcUrlGetterSetter(jdbcUrlIndex));

        int officeIdIndex = ++lastIndex;
        _tableModel.putColumnInfo(officeIdIndex, new LoginSetupColumnInfo("Office Id", String.class));
        _tableModel.putColumnGetterSetter(officeIdIndex, new OfficeIdGetterSetter(officeIdIndex));
        _colWidthsList.add(300);
        _colWidthsList.add(150);
    }

    /**
     * Acts only on its own column and on OracleServerInfo rows. Other calls are ignored, and reads
     * for them return null.
     */
    private static final class OfficeIdGetterSetter implements ColumnGetterSetter
    {
        private final int _colIdx;

        private OfficeIdGetterSetter(int officeIdColIdx)
        {
            _colIdx = officeIdColIdx;
        }

        public void setColumnValueAt(ServerInfo serverInfo, int column, Object value)
        {
            if(column == _colIdx && serverInfo instanceof OracleServerInfo)
            {
                String officeId = null;
                // A null cell value clears the office rather than storing the text "null".
                if(value != null)
                {
                    officeId = value.toString();
                }
                ((OracleServerInfo)serverInfo).setOfficeId(officeId);
            }

        }

        public Object getColumnValueAt(ServerInfo serverInfo, int column)
        {
            Object retval = null;
            if(column == _colIdx && serverInfo instanceof OracleServerInfo)
            {
                retval = ((OracleServerInfo)serverInfo).getOfficeId();
            }
            return retval;
        }
    }

    private final static class JdbcUrlGetterSetter implements ColumnGetterSetter
    {
        private final int _colIdx;

        private JdbcUrlGetterSetter(int jdbcUrlIndex)
        {
            _colIdx = jdbcUrlIndex;
        }

        public void setColumnValueAt(ServerInfo serverInfo, int column, Object value)
        {
            if(column == _colIdx && serverInfo instanceof OracleServerInfo)
            {
                String jdbcUrl = null;
                if(value != null)
                {
                    jdbcUrl = value.toString();
                }
                ((OracleServerInfo) serverInfo).setJdbcUrl(jdbcUrl);
            }

        }

        public Object getColumnValueAt(ServerInfo serverInfo, int column)
        {
            Object retval = null;
            if(column == _colIdx && serverInfo instanceof OracleServerInfo)
            {
                // Shows the url without the thin prefix, for example "db1:1521:ORCL". An edited
                // value is stored as typed, and getJdbcUrl puts the prefix back when it is read.
                retval = ((OracleServerInfo) serverInfo).getJdbcUrl().replace("jdbc:oracle:thin:@", "");
            }
            return retval;
        }
    }
}
