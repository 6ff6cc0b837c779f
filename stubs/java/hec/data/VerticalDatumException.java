// Stand-in for the maker's hec.data.VerticalDatumException: vertical datum information that cannot be read.
package hec.data;

public class VerticalDatumException extends Exception
{
	public VerticalDatumException(String message)
	{
		super(message);
	}

	public VerticalDatumException(Throwable cause)
	{
		super(cause);
	}
}
