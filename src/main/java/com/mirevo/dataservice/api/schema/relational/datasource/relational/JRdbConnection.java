package com.mirevo.dataservice.api.schema.relational.datasource.relational;

import java.sql.Connection;

import com.mirevo.dataservice.api.schema.relational.datasource.JDSConnection;

/**
 * The connection of a relational (JDBC) data source: how it is reached (driver, URL, user,
 * password, a JNDI name or a connection the user gives), how its names are quoted and qualified,
 * and the formats of its date and time literals.
 */
public interface JRdbConnection extends JDSConnection {

	/**
	 * The driver class and URL reach the database when it is not found by a JNDI name.
	 */
	public String getDriver();

	public String getUrl();

	public String getUser();

	public String getPassword();

	/** The JNDI name of the data source, null when it is reached by URL. */
	public String getJNDIName();

	/** A connection given by the user, used instead of opening one; null for none. */
	public Connection getUserConnection();

	public String getDatabaseName();

	/**
	 * The quote character, extra name characters and keywords decide how names are written into
	 * SQL for this database.
	 */
	public String getQuoteChar();

	public String getExtraNameChar();

	public String getExtraKeyWords();

	/** How table names are qualified: 1 none, 2 by owner, 3 by catalog and owner. */
	public int getDBQualifyNameType();

	public String getCurrentCatalog();

	public void setCurrentCatalog(String currentCatalog);

	/**
	 * Formats for writing date, time and timestamp literals into query text.
	 */
	public String getDateFormatString();

	public String getTimeFormatString();

	public String getTimeStampFormatString();
}
