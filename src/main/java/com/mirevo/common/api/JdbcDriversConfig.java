package com.mirevo.common.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Settings of JDBC drivers, by driver name: the fetch size statements of a driver's connections
 * use (0 for the driver's own).
 */
public class JdbcDriversConfig {
	/** driver name (or its start) to Integer fetch size */
	private Hashtable fetchSizes = new Hashtable();

	public void setFetchSize(String driverName, int size) {
		// A later size for the same name replaces the earlier one.
		fetchSizes.put(driverName, new Integer(size));
	}

	/** @return the fetch size for the driver of the connection, 0 when none is set */
	public int getFetchSize(Connection connection) throws SQLException {
		String driver = connection.getMetaData().getDriverName();
		// A driver reporting no name gets 0. When several set names start the driver name, the
		// table's order decides which one is used.
		for (Enumeration e = fetchSizes.keys(); driver != null && e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (driver.startsWith(name))
				return ((Integer) fetchSizes.get(name)).intValue();
		}
		return 0;
	}
}
