// Stand-in for the maker's hec.data.tx.DataSetTxVertDatum: an elevation data set with the vertical
// datum information of its location.
package hec.data.tx;

import hec.data.IVerticalDatum;
import hec.data.VerticalDatumException;
import hec.io.VerticalDatumContainer;

public class DataSetTxVertDatum extends DataSetTx implements IVerticalDatum
{
	private final VerticalDatumContainer _verticalDatum;

	public DataSetTxVertDatum(DataSetTx dataSetTx, VerticalDatumContainer verticalDatum)
	{
		super(dataSetTx);
		_verticalDatum = verticalDatum;
	}

	@Override
	public String getVerticalDatumInfo() throws VerticalDatumException
	{
		if (_verticalDatum == null)
		{
			throw new VerticalDatumException("No vertical datum information for " + getDescriptionTx());
		}
		return _verticalDatum.getVerticalDatumInfo();
	}
}
