// Stand-in for the maker's hec.data.DataSetIllegalArgumentException: a bad argument to a data set.
package hec.data;

public class DataSetIllegalArgumentException extends DataSetException
{
	public DataSetIllegalArgumentException(String message)
	{
		super(message);
	}
}
