// Stand-in for the maker's hec.security.UserProfile: the profile of a logged-in user, passed through only.
package hec.security;

import java.io.Serializable;

public class UserProfile implements Serializable
{
	private static final long serialVersionUID = 1L;
}
