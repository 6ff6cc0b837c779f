// Stand-in for the maker's usace.cwms.db.dao.util.services.CwmsDbServiceLookup: finds the H2
// stand-in implementation of a usace.cwms.db.dao.ifc interface, registered for it under
// META-INF/services in stubs/resources. A new instance is made per call; it works on the connection
// each of its methods is given. Also finds the registered factory of message queue subscribers.
package usace.cwms.db.dao.util.services;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ServiceLoader;

import usace.cwms.db.dao.util.message.AQMessageSubscriberFactory;

public final class CwmsDbServiceLookup
{
	private CwmsDbServiceLookup()
	{
	}

	public static <T> T buildCwmsDb(Class<T> type, Connection connection) throws SQLException
	{
		return ServiceLoader.load(type).findFirst()
				.orElseThrow(() -> new SQLException("No database implementation of " + type.getName()));
	}

	public static AQMessageSubscriberFactory lookupAQMessageSubscriberFactory()
	{
		return ServiceLoader.load(AQMessageSubscriberFactory.class).findFirst()
				.orElseThrow(() -> new IllegalStateException("No message queue subscriber factory registered"));
	}
}
