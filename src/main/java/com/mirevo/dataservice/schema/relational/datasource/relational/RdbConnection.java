/*
 * Holds the settings of one relational data source: how to reach it (driver and URL with user and
 * password, a JNDI name, or a connection the caller supplies), how names are quoted and qualified,
 * the date, time and time stamp formats, and a time zone. Values arrive one by one through the
 * setters. Calling initConnection after them leaves the quote character, extra name characters and
 * keywords non-null, but a setter called later can make one null again. dump writes the main
 * values to the debug log.
 */
package com.mirevo.dataservice.schema.relational.datasource.relational;

import java.sql.Connection;
import java.util.TimeZone;

import com.mirevo.dataservice.api.schema.relational.datasource.relational.JRdbConnection;

import jet.dataengine.util.DSLog;

/**
 * The connection of a relational data source, filled from a catalog connection (see
 * QueryTransform.parseConnection) and from the data description of a query.
 */
public class RdbConnection implements JRdbConnection {

	private static DSLog log = DSLog.getDSLog(RdbConnection.class);

	private String name;

	private String driver;

	private String url;

	private String user;

	private String password;

	private String jndiName;

	/**
	 * Only stored and returned; this class neither opens nor closes it.
	 */
	private Connection userConnection;

	private String databaseName;

	private String quoteChar;

	private String extraNameChar;

	private String extraKeyWords;

	/**
	 * Defaults to 1 until setDBQualifyNameType is called; this class gives the value no further
	 * meaning.
	 */
	private int qualifyNameType = 1;

	private String currentCatalog;

	private String dateFormatString;

	private String timeFormatString;

	private String timeStampFormatString;

	/**
	 * Null until setDataSourceTimeZone is called.
	 */
	private TimeZone dataSourceTimeZone;

	public RdbConnection(String name) {
		this.name = name;
	}

	/**
	 * Settles the values once all are set: a quote character of blanks (what a driver reports
	 * when it quotes no names) becomes none, and unset name characters and keywords become empty.
	 */
	public void initConnection() {
		// Example: " " trims to length 0 and becomes "", and null becomes "" as well, while "\""
		// is kept unchanged.
		if (quoteChar == null || quoteChar.trim().length() == 0)
			quoteChar = "";
		// Unlike the quote character, a blank string here is kept as it is; only null is replaced.
		if (extraNameChar == null)
			extraNameChar = "";
		if (extraKeyWords == null)
			extraKeyWords = "";
	}

	public void dump() {
		// The level is checked first, so the long message string is built only when debug output
		// is on. The password and the user connection are not part of the message.
		if (log.isDebugEnabled()) {
			log.debug("RdbConnection[" + name + "] driver=" + driver + ", url=" + url + ", user=" + user
					+ ", jndi=" + jndiName + ", database=" + databaseName + ", quoteChar=" + quoteChar
					+ ", qualifyNameType=" + qualifyNameType + ", catalog=" + currentCatalog);
		}
	}

	public String getName() {
		return name;
	}

	public TimeZone getDataSourceTimeZone() {
		return dataSourceTimeZone;
	}

	public void setDataSourceTimeZone(TimeZone dataSourceTimeZone) {
		this.dataSourceTimeZone = dataSourceTimeZone;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getJNDIName() {
		return jndiName;
	}

	public void setJNDIName(String jndiName) {
		this.jndiName = jndiName;
	}

	public Connection getUserConnection() {
		return userConnection;
	}

	public void setUserConnection(Connection userConnection) {
		this.userConnection = userConnection;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getQuoteChar() {
		return quoteChar;
	}

	public void setQuoteChar(String quoteChar) {
		this.quoteChar = quoteChar;
	}

	public String getExtraNameChar() {
		return extraNameChar;
	}

	public void setExtraNameChar(String extraNameChar) {
		this.extraNameChar = extraNameChar;
	}

	public String getExtraKeyWords() {
		return extraKeyWords;
	}

	public void setExtraKeyWords(String extraKeyWords) {
		this.extraKeyWords = extraKeyWords;
	}

	public int getDBQualifyNameType() {
		return qualifyNameType;
	}

	public void setDBQualifyNameType(int qualifyNameType) {
		this.qualifyNameType = qualifyNameType;
	}

	public String getCurrentCatalog() {
		return currentCatalog;
	}

	public void setCurrentCatalog(String currentCatalog) {
		this.currentCatalog = currentCatalog;
	}

	public String getDateFormatString() {
		return dateFormatString;
	}

	public void setDateFormatString(String dateFormatString) {
		this.dateFormatString = dateFormatString;
	}

	public String getTimeFormatString() {
		return timeFormatString;
	}

	public void setTimeFormatString(String timeFormatString) {
		this.timeFormatString = timeFormatString;
	}

	public String getTimeStampFormatString() {
		return timeStampFormatString;
	}

	public void setTimeStampFormatString(String timeStampFormatString) {
		this.timeStampFormatString = timeStampFormatString;
	}
}
