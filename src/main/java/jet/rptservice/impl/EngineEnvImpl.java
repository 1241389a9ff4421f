/*
 * Holds the settings one report set engine runs with and answers the engine's lookups for them.
 * The user, locale, security, where tables and their options are plain fields that the constructor
 * sets, and most can be replaced through setters. The run settings and style groups per report
 * name are copied into tables this object owns, so setRuntimeInfo and setStyleGroup never change
 * the tables the caller passed in. The where tables are kept as given, so later changes to the
 * caller's table show here.
 */
package jet.rptservice.impl;

import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import jet.cs.jacl.SecurityData;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.api.EngineEnv;
import jet.rptservice.api.IDynamicQueryInfoProvider;
import jet.server.api.SecurityContext;
import jet.util.EngineRuntimeInfo;
import jet.util.RuntimeInfo;
import jet.util.nls.NLSApplyParam;

/**
 * The environment of a report set engine as the engine bean builds it.
 * <p>
 * The where names and where portions are tables by "dataSourceName.queryName"; a query with no
 * entry of its own takes the entry of its query name, then that of its data source.
 */
public class EngineEnvImpl implements EngineEnv {

	private String userName;
	private Locale locale;
	private TimeZone timeZone;
	private String encoding;
	private NLSApplyParam nlsParam;
	private int dhtmlLevel;
	private SecurityContext securityContext;
	private SecurityData securityData;
	/**
	 * May be null, in which case every where name or where portion lookup returns null.
	 */
	private Hashtable whereNames;
	private Hashtable wherePortions;
	private int wherePortionOption;
	private int whereNameOption;
	/**
	 * Keyed by report name; a report with no entry gets default settings from getRuntimeInfo.
	 */
	private Hashtable runtimeInfos = new Hashtable();
	private Hashtable styleGroups = new Hashtable();
	private DashboardEnv dashboardEnv;
	private IDynamicQueryInfoProvider dynamicQueryInfoProvider;
	private boolean singleThread;

	public EngineEnvImpl(String userName, Locale locale, TimeZone timeZone, String encoding,
			NLSApplyParam nlsParam, int dhtmlLevel, SecurityContext securityContext, SecurityData securityData,
			Hashtable whereNames, Hashtable wherePortions, int wherePortionOption, int whereNameOption,
			Hashtable runtimeInfos, Hashtable styleGroups, DashboardEnv dashboardEnv,
			IDynamicQueryInfoProvider dynamicQueryInfoProvider, boolean singleThread) {
		this.userName = userName;
		this.locale = locale;
		this.timeZone = timeZone;
		this.encoding = encoding;
		this.nlsParam = nlsParam;
		this.dhtmlLevel = dhtmlLevel;
		this.securityContext = securityContext;
		this.securityData = securityData;
		this.whereNames = whereNames;
		this.wherePortions = wherePortions;
		this.wherePortionOption = wherePortionOption;
		this.whereNameOption = whereNameOption;
		// A null table leaves this table empty; putAll copies the entries, so the caller's table
		// stays apart from this one.
		if (runtimeInfos != null) {
			this.runtimeInfos.putAll(runtimeInfos);
		}
		if (styleGroups != null) {
			this.styleGroups.putAll(styleGroups);
		}
		this.dashboardEnv = dashboardEnv;
		this.dynamicQueryInfoProvider = dynamicQueryInfoProvider;
		this.singleThread = singleThread;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public NLSApplyParam getNLSParam() {
		return nlsParam;
	}

	public void setNLSParam(NLSApplyParam nlsParam) {
		this.nlsParam = nlsParam;
	}

	public int getDhtmlLevel() {
		return dhtmlLevel;
	}

	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	public void setSecurityContext(SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	public SecurityData getSecurityData() {
		return securityData;
	}

	public boolean isSingleThread() {
		return singleThread;
	}

	public void setSingleThread(boolean singleThread) {
		this.singleThread = singleThread;
	}

	public DashboardEnv getDashboardEnv() {
		return dashboardEnv;
	}

	public IDynamicQueryInfoProvider getDynamicQueryInfoProvider() {
		return dynamicQueryInfoProvider;
	}

	public void setDynamicQueryInfoProvider(IDynamicQueryInfoProvider provider) {
		this.dynamicQueryInfoProvider = provider;
	}

	/**
	 * The table and its option are replaced together, so the option always belongs to the table in
	 * use.
	 */
	public void setWhereNames(Hashtable whereNames, int option) {
		this.whereNames = whereNames;
		this.whereNameOption = option;
	}

	public void setWherePortions(Hashtable wherePortions, int option) {
		this.wherePortions = wherePortions;
		this.wherePortionOption = option;
	}

	public int getWhereNameOption() {
		return whereNameOption;
	}

	public int getWherePortionOption() {
		return wherePortionOption;
	}

	public String getWhereName(String dataSourceName, String queryName) {
		return lookup(whereNames, dataSourceName, queryName);
	}

	public String getWherePortion(String dataSourceName, String queryName) {
		return lookup(wherePortions, dataSourceName, queryName);
	}

	/**
	 * Takes the most specific key first. For data source "ds" and query "q" it tries "ds.q", then
	 * "q", then "ds". A null name skips every key that needs it, so a null query name goes
	 * straight to "ds". An entry that is not a String fails the cast.
	 */
	private static String lookup(Hashtable table, String dataSourceName, String queryName) {
		if (table == null) {
			return null;
		}
		Object v = null;
		if (dataSourceName != null && queryName != null) {
			v = table.get(dataSourceName + "." + queryName);
		}
		if (v == null && queryName != null) {
			v = table.get(queryName);
		}
		if (v == null && dataSourceName != null) {
			v = table.get(dataSourceName);
		}
		return (String) v;
	}

	public void setRuntimeInfo(String rptName, RuntimeInfo info) {
		// A null info removes the entry, because a Hashtable cannot hold null values; the report
		// then falls back to the defaults.
		if (info == null) {
			runtimeInfos.remove(rptName);
		} else {
			runtimeInfos.put(rptName, info);
		}
	}

	/** @return the run settings given for the report, or the default ones when none were given */
	public RuntimeInfo getRuntimeInfo(String rptName) {
		// The null check is needed because Hashtable.get throws on a null key.
		RuntimeInfo info = rptName == null ? null : (RuntimeInfo) runtimeInfos.get(rptName);
		// The default is made new on each call and is not stored, so changes made to it are lost
		// and two calls return different objects.
		return info == null ? new EngineRuntimeInfo() : info;
	}

	public void setStyleGroup(String rptName, String styleGroup) {
		// A null style group removes the entry, for the same reason as in setRuntimeInfo.
		if (styleGroup == null) {
			styleGroups.remove(rptName);
		} else {
			styleGroups.put(rptName, styleGroup);
		}
	}

	public String getStyleGroup(String rptName) {
		// A null report name returns null rather than reaching Hashtable.get, which throws on a
		// null key.
		return rptName == null ? null : (String) styleGroups.get(rptName);
	}
}
