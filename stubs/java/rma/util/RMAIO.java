// Stand-in for the maker's rma.util.RMAIO: the text helpers this back end calls.
package rma.util;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class RMAIO
{
	private RMAIO()
	{
	}

	/** Parses an int leniently: surrounding blanks are ignored, and text that is no number gives -1. */
	public static int parseInt(String text)
	{
		if (text == null)
		{
			return -1;
		}
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * The "host:port" of an RMI URL: "rmi://host:port/Name", "//host:port/Name", "host:port/Name"
	 * and "host:port" all give "host:port"; with prependRmi the result starts with "rmi://".
	 */
	public static String getHostFromUrl(String url, boolean prependRmi)
	{
		if (url == null)
		{
			return null;
		}
		String hostPort = url.trim();
		int slashes = hostPort.indexOf("//");
		if (slashes >= 0)
		{
			hostPort = hostPort.substring(slashes + 2);
		}
		int slash = hostPort.indexOf('/');
		if (slash >= 0)
		{
			hostPort = hostPort.substring(0, slash);
		}
		return prependRmi ? "rmi://" + hostPort : hostPort;
	}

	/** "host:port" with the host's IP address in place of its name; unchanged when the host is unknown. */
	public static String getIPUrl(String hostPort)
	{
		if (hostPort == null)
		{
			return null;
		}
		int colon = hostPort.lastIndexOf(':');
		String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
		if (host.isEmpty())
		{
			return hostPort;
		}
		try
		{
			return InetAddress.getByName(host).getHostAddress() + (colon < 0 ? "" : hostPort.substring(colon));
		}
		catch (UnknownHostException e)
		{
			return hostPort;
		}
	}

	/** A value for a table: plain decimal text of up to four decimals, blank for an undefined value. */
	public static String toTable(double value)
	{
		if (!RMAConst.isValidValue(value))
		{
			return "";
		}
		return BigDecimal.valueOf(value).setScale(4, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
