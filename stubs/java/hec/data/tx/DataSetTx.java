// Stand-in for the maker's hec.data.tx.DataSetTx: a template with times, values, optional quality
// codes and the units of the values.
package hec.data.tx;

import hec.data.DataSetException;
import hec.data.Units;

import java.util.Arrays;

import rma.util.RMAConst;

public class DataSetTx extends DataSetTxTemplate
{
	private long[] _times;
	private double[] _values;
	private QualityTx _qualityTx;
	private final Units _units;

	public DataSetTx(DataSetTxTemplate template, long[] times, double[] values, QualityTx qualityTx, Units units)
			throws DataSetException
	{
		super(template.getDescriptionTx(), template.getUnits(), template.getStartTime(), template.getEndTime());
		if (times == null || values == null || times.length != values.length
				|| (qualityTx != null && qualityTx.getIntQuality().length != times.length))
		{
			throw new DataSetException("Times, values and quality differ in length for " + template.getDescriptionTx());
		}
		_times = times;
		_values = values;
		_qualityTx = qualityTx;
		_units = units;
	}

	/** A copy sharing the other data set's arrays. */
	protected DataSetTx(DataSetTx other)
	{
		super(other.getDescriptionTx(), other.getUnits(), other.getStartTime(), other.getEndTime());
		_times = other._times;
		_values = other._values;
		_qualityTx = other._qualityTx;
		_units = other._units;
	}

	public int getNumberValues()
	{
		return _values.length;
	}

	public long[] getTimes()
	{
		return _times;
	}

	public double[] getValues()
	{
		return _values;
	}

	public QualityTx getQualityTx()
	{
		return _qualityTx;
	}

	/** The units of the values. */
	@Override
	public Units getUnits()
	{
		return _units == null ? super.getUnits() : _units;
	}

	/** Removes undefined values at the start and the end. */
	public void trim() throws DataSetException
	{
		int first = 0;
		int last = _values.length;
		while (first < last && !RMAConst.isValidValue(_values[first]))
		{
			first++;
		}
		while (last > first && !RMAConst.isValidValue(_values[last - 1]))
		{
			last--;
		}
		_times = Arrays.copyOfRange(_times, first, last);
		_values = Arrays.copyOfRange(_values, first, last);
		if (_qualityTx != null)
		{
			QualityTx quality = new QualityTx(last - first);
			for (int i = first; i < last; i++)
			{
				quality.setIntegerAt(_qualityTx.getIntQuality()[i], i - first);
			}
			_qualityTx = quality;
		}
	}
}
