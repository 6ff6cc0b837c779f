// Stand-in for the maker's hec.security.ApplicationPermissionCollection: a user's permissions, passed through only.
package hec.security;

import java.io.Serializable;

public class ApplicationPermissionCollection implements Serializable
{
	private static final long serialVersionUID = 1L;
}
