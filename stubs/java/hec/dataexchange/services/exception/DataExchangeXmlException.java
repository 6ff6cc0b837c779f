// Stand-in for the maker's hec.dataexchange.services.exception.DataExchangeXmlException: a data
// exchange configuration that is not valid or cannot be written as XML.
package hec.dataexchange.services.exception;

public class DataExchangeXmlException extends Exception
{
	public DataExchangeXmlException(String message)
	{
		super(message);
	}

	public DataExchangeXmlException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
