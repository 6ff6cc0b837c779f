// Stand-in for the maker's hec.data.tx.QualityTx: one integer quality code per value.
package hec.data.tx;

public class QualityTx
{
	private final int[] _quality;

	public QualityTx(int size)
	{
		_quality = new int[size];
	}

	/** Sets the quality at the index: value first, then index. */
	public void setIntegerAt(int quality, int index)
	{
		_quality[index] = quality;
	}

	public int[] getIntQuality()
	{
		return _quality;
	}
}
