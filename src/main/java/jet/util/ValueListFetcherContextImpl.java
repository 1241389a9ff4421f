package jet.util;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import jet.cs.jacl.SecurityData;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;

/**
 * What the value list of a parameter is fetched with: the catalog, the parameters it depends
 * on, who fetches it (for record security), how many items at most, and the connection to use
 * instead of the catalog's (a ready connection, or JDBC connection properties).
 */
public class ValueListFetcherContextImpl {
	/**
	 * A new context has maxItemCount 0, which means no limit, and null in every other field.
	 */
	private JetUUniverse universe;
	private Hashtable relatedParameters;
	private Vector paramUsedByQuery;
	private String userName;
	private String securityEntry;
	private SecurityContext securityContext;
	private SecurityData securityData;
	private int maxItemCount;
	private Locale locale;
	private Connection connection;
	private Properties connectionInfo;

	public JetUUniverse getUniverse() {
		return universe;
	}

	public void setUniverse(JetUUniverse universe) {
		this.universe = universe;
	}

	/** @return upper-case parameter name to the ParamDesc of each parameter the list depends on */
	public Hashtable getRelatedParameters() {
		// Hashtable keys are case sensitive, so lookups must use the upper-case form of a name.
		return relatedParameters;
	}

	public void setRelatedParameters(Hashtable relatedParameters) {
		this.relatedParameters = relatedParameters;
	}

	/** @return the ParamDescs the query of the list uses, null for none */
	public Vector getParamUsedByQuery() {
		return paramUsedByQuery;
	}

	public void setParamUsedByQuery(Vector params) {
		this.paramUsedByQuery = params;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The entry has no setter of its own; it changes only together with the security context.
	 */
	public String getSecurityEntry() {
		return securityEntry;
	}

	public SecurityContext getSecurityContext() {
		return securityContext;
	}

	/** @param securityEntry the name of the record security the list is fetched under */
	public void setSecurityContext(String securityEntry, SecurityContext securityContext) {
		this.securityEntry = securityEntry;
		this.securityContext = securityContext;
	}

	public SecurityData getSecurityData() {
		return securityData;
	}

	public void setSecurityData(SecurityData securityData) {
		this.securityData = securityData;
	}

	/** @return the most items to fetch; 0 or less for no limit */
	public int getMaxItemCount() {
		return maxItemCount;
	}

	public void setMaxItemCount(int count) {
		this.maxItemCount = count;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * connection and connectionInfo are separate fields; setting one does not clear the other.
	 */
	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/** @return JDBC connection properties (jrs.jdbc_url, jrs.jdbc_driver, ...), null for none */
	public Properties getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(Properties info) {
		this.connectionInfo = info;
	}
}
