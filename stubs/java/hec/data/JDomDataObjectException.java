// Stand-in for the maker's hec.data.JDomDataObjectException: a data object that cannot be built or read.
package hec.data;

public class JDomDataObjectException extends Exception
{
	public JDomDataObjectException(String message)
	{
		super(message);
	}
}
