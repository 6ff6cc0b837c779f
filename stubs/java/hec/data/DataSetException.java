// Stand-in for the maker's hec.data.DataSetException.
package hec.data;

public class DataSetException extends Exception
{
	public DataSetException(String message)
	{
		super(message);
	}
}
