// Stand-in for the maker's hec.data.JDomDataObjectException: a data object cannot be built.
package hec.data;

public class JDomDataObjectException extends Exception
{
	public JDomDataObjectException(String message)
	{
		super(message);
	}
}
