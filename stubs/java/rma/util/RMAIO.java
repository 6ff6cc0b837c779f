// Stand-in for the maker's rma.util.RMAIO: the text helpers this back end calls.
package rma.util;

import java.math.BigDecimal;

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
