// Stand-in for the maker's usace.cwms.db.dao.util.message.MessageException: a message that could
// not be built or queued.
package usace.cwms.db.dao.util.message;

public class MessageException extends Exception
{
	public MessageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
