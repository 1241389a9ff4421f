package com.mirevo.dataservice.api.schema.relational.datasource;

import java.util.TimeZone;

/**
 * The connection of a data source as a query sees it: its name, the time zone its date and time
 * values are in, and a debug dump of its settings.
 */
public interface JDSConnection {

	/**
	 * The name of the connection; JRdbConnection adds how a relational one is reached.
	 */
	public String getName();

	/** The time zone of the data source's values, null for the default one. */
	public TimeZone getDataSourceTimeZone();

	/** Writes the settings to the debug log. */
	public void dump();
}
