// Stand-in for the maker's rma.util.RMAConst: tells real values from the undefined-value markers.
package rma.util;

public final class RMAConst
{
	/** The marker of an undefined value. */
	public static final double UNDEF_DOUBLE = -3.4028234663852886E38;

	private RMAConst()
	{
	}

	/** False for NaN, infinities and values as large as the undefined marker. */
	public static boolean isValidValue(double value)
	{
		return !Double.isNaN(value) && Math.abs(value) < 3.4E38;
	}
}
