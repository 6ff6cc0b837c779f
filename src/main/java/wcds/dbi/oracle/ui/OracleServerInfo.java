/*
 * Server entry for Oracle, parsed from text of the form "name//host:port:sid", optionally followed
 * by ":office", or "name//target:office". It is rendered back as a "//" url and as a full thin
 * JDBC url. Host, port and sid go into the base fields, while the second form keeps the whole
 * target as an explicit JDBC url. Equality and hashing add the office id to the base class's
 * comparison.
 */
package wcds.dbi.oracle.ui;

import hec.serversuite.data.ServerInfo;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleServerInfo extends ServerInfo
{
    public static final String OLD_PARSING_REGEXP = "(.*)//(.*):(.*):(.*)";
    public static final String NEW_PARSING_REGEXP = "(.*)//(.*):(.*):(.*):(.*)";
    private static final String FAILOVER_PARSING_REGEXP = "(.*)//(.*):(.*)";
    public static final Pattern oldParsingPattern = Pattern.compile(OLD_PARSING_REGEXP);
    public static final Pattern newParsingPattern = Pattern.compile(NEW_PARSING_REGEXP);
    public static final Pattern failoverParsingPattern = Pattern.compile(FAILOVER_PARSING_REGEXP);
    private String _officeId;
    private String _jdbcUrl;

    public OracleServerInfo()
    {

    }

    public OracleServerInfo(String combinedString)
    {
        parseString(combinedString);
    }

    public void parseString(String combinedString)
    {
        if(combinedString == null || combinedString.isEmpty())
        {
            return;
        }
        String displayName;
        String host;
        String port;
        String sid;
        String jdbcUrl;
        String officeId = null;

        // Example: "A//h:1521:ORCL:SWT" matches the five-part pattern and gives office "SWT".
        // "A//h:1521:ORCL" needs the four-part pattern and gets no office. "A//dbhost/svc:SWT"
        // matches only the failover pattern.
        Matcher failoverMatcher = failoverParsingPattern.matcher(combinedString);
        Matcher m = newParsingPattern.matcher(combinedString);
        if(!m.matches())
        {
            m = oldParsingPattern.matcher(combinedString);
        }

        // groupCount reports the pattern's groups, not the matched ones, so the new pattern always
        // yields 5 and reads an office, while the old one yields 4.
        if(m.matches() && m.groupCount() > 3)
        {
            displayName = m.group(1);
            host = m.group(2);
            port = m.group(3);
            sid = m.group(4);
            if(m.groupCount() == 5)
            {
                officeId = m.group(5);
            }

            setHost(host);
            setPort(port);
            setExtraColumn1(sid);
        }
        else if(failoverMatcher.matches())
        {
            displayName = failoverMatcher.group(1);
            jdbcUrl = failoverMatcher.group(2);
            // Stored without the thin prefix; getJdbcUrl adds it when read.
            setJdbcUrl(jdbcUrl);
            officeId = failoverMatcher.group(3);
        }
        else
        {
            // Text with no "//" sets nothing at all, leaving the entry empty.
            return;
        }
        setDisplayName(displayName);
        setOfficeId(officeId);
        String url = getUrl();
        setTooltip(url);
    }

    public String getUrl()
    {
        String jdbcPrefix = "jdbc:oracle:thin:@";
        String retval = "//" + getJdbcUrl().replace(jdbcPrefix, "");
        if(getOfficeId() != null)
        {
            retval += (":" + getOfficeId());
        }
        return retval;
    }

    public String getJdbcUrl()
    {
        String retval;
        if(_jdbcUrl != null)
        {
            retval = _jdbcUrl;
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            String host = getHost();
            if(host != null && !host.isEmpty())
            {
                sb.append(host).append(":");
            }
            Integer port = getPort();
            if(port != null)
            {
                sb.append(port).append(":");
            }
            String sid = getExtraColumn1();
            if(sid != null)
            {
                sb.append(getExtraColumn1());
            }
            retval = sb.toString();
        }
        String jdbcPrefix = "jdbc:oracle:thin:@";
        if(!retval.startsWith(jdbcPrefix))
        {
            retval = jdbcPrefix + retval;
        }
        return retval;
    }

    public void setOfficeId(String officeId)
    {
        _officeId = officeId;
    }

    public String getOfficeId()
    {
        return _officeId;
    }

    public void setJdbcUrl(String jdbcUrl)
    {
        _jdbcUrl = jdbcUrl;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }
        if(!super.equals(o))
        {
            return false;
        }

        OracleServerInfo that = (OracleServerInfo)o;
        // Two entries equal in the base fields still differ when their offices differ, and
        // hashCode includes the office to stay consistent with this.
        return Objects.equals(getOfficeId(), that.getOfficeId());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), getOfficeId());
    }


}
