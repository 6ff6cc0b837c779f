// Stand-in for the maker's hec.data.DataSetException: a data set that cannot be built or changed.
package hec.data;

public class DataSetException extends Exception
{
	public DataSetException(String message)
	{
		super(message);
	}

	public DataSetException(Throwable cause)
	{
		super(cause);
	}
}
