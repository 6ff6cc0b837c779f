// Stand-in for the maker's hec.data.DataSetIllegalArgumentException: a data error caused by a bad argument.
package hec.data;

public class DataSetIllegalArgumentException extends DataSetException
{
	public DataSetIllegalArgumentException(String message)
	{
		super(message);
	}
}
