// Stand-in for the maker's usace.cwms.db.dao.util.connection.ConnectionLoginInfo: the credentials a connection is opened with.
package usace.cwms.db.dao.util.connection;

public interface ConnectionLoginInfo
{
	/** True when URL, user and password are all given. */
	boolean isValid();

	String getUrl();

	void setUrl(String url);

	String getUser();

	void setUser(String user);

	String getPassword();

	void setPassword(String password);

	String getUserOfficeId();

	void setUserOfficeId(String userOfficeId);
}
