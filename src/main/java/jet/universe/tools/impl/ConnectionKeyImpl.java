/*
 * Identifies a data source connection by its type, driver details, credentials, URL, instance URI,
 * JNDI name and catalog, together with a set of table keys that getTableKeys filters by catalog.
 * Fields are filled through package-private setters and read through the public IConnectionKey
 * getters. CompareTo decides whether two keys name the same connection, using rules that depend on
 * both connection types, and logs each negative outcome at debug level. Its Object overload only
 * casts and delegates. hashCode mixes every field, including the table key set and the logger.
 */
package jet.universe.tools.impl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jet.dataengine.util.DSLog;
import jet.universe.tools.IConnectionKey;
import jet.universe.tools.ITableKey;

public final class ConnectionKeyImpl implements IConnectionKey {
	/**
	 * Per-instance logger named after this class. Every debug message in CompareTo is guarded by
	 * isDebugEnabled, so the string concatenations are skipped when debug is off.
	 */
	private DSLog log = DSLog.getDSLog(ConnectionKeyImpl.class
			.getName());
	private ConnectionType connectionType;
	private String currentCatalog;
	private int driverMajorVersion;
	private int driverMinorVersion;
	private String driverClassName;
	private String driverVersion;
	private String instanceUri;
	private String password;

	/**
	 * Holds table keys from all catalogs; getTableKeys never hands out this set itself, only a
	 * fresh filtered copy.
	 */
	private Set tableKeys = new HashSet();
	private String url;
	private String userName;
	private String jndiDataSourceName;

	void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	void setCurrentCatalog(String currentCatalog) {
		this.currentCatalog = currentCatalog;
	}

	void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	void setDriverMajorVersion(int driverMajorVersion) {
		this.driverMajorVersion = driverMajorVersion;
	}

	void setDriverMinorVersion(int driverMinorVersion) {
		this.driverMinorVersion = driverMinorVersion;
	}

	void setInstanceUri(String instanceUri) {
		this.instanceUri = instanceUri;
	}

	void setPassword(String password) {
		this.password = password;
	}

	void setUrl(String url) {
		this.url = url;
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public String getCurrentCatalog() {
		return currentCatalog;
	}

	public int getDriverMajorVersion() {
		return driverMajorVersion;
	}

	public int getDriverMinorVersion() {
		return driverMinorVersion;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	public String getInstanceURI() {
		return instanceUri;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Returns a new set holding only the keys whose catalog name matches ignoring case, so "SALES"
	 * picks keys in catalog "sales". A null argument gives an empty set, and a key with a null
	 * catalog name is skipped because equalsIgnoreCase returns false for null.
	 */
	public Set getTableKeys(String currentCatelog) {
		Set subTableKeys = new HashSet();
		for (Iterator iterator = tableKeys.iterator(); iterator.hasNext();) {
			ITableKey tableKey = (ITableKey) iterator.next();
			if (currentCatelog != null
					&& currentCatelog.equalsIgnoreCase(tableKey
							.getCatalogName())) {
				subTableKeys.add(tableKey);
			}
		}
		return subTableKeys;
	}

	public String getURL() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * A null argument gives NotEquals. Otherwise this key's type selects the checks, and every
	 * path that does not return early ends with the URL comparison after the switch.
	 */
	public CompareResult CompareTo(IConnectionKey o) {
		if (o == null) {
			if (log.isDebugEnabled()) {
				log.debug("Compare(CompareTo) o == null ==> false");
			}
			return CompareResult.NotEquals;
		}
		ConnectionType myType = getConnectionType();
		// A null connection type on this key makes this enum switch throw NullPointerException,
		// and a type outside the listed cases reaches the default and throws
		// IllegalArgumentException.
		switch (myType) {
		case JDBC_Catalog:
		case JDBC_JNDI:
		case JDBC_Object:
		case JDBC_ConnectionInfo:
			// A JDBC key never equals an XML key; any other type on the other side goes on to the
			// driver, user and URL checks.
			switch (o.getConnectionType()) {
			case XMLDataSource_InputFactory:
			case XMLDataSource_URI:
				if (log.isDebugEnabled()) {
					log.debug("Compare(CompareTo) ["
							+ getConnectionType()
							+ "] equals ["
							+ o.getConnectionType()
							+ "] ==> "
							+ false);
				}
				return CompareResult.NotEquals;
			}
			// equals is called on this key's user name, so it must be non-null here. A JNDI key has
			// no driver class name, and a null one matches only another null one. The other key's
			// values may be null and simply fail the match.
			if (getDriverClassName() == null ? o.getDriverClassName() != null
					: !getDriverClassName().equals(o.getDriverClassName())) {
				if (log.isDebugEnabled()) {
					log.debug("Compare(CompareTo) ["
							+ getConnectionType()
							+ "] equals ["
							+ o.getConnectionType()
							+ "] ==> "
							+ false);
				}
				return CompareResult.NotEquals;
			}
			if (!getUserName().equals(o.getUserName())) {
				if (log.isDebugEnabled()) {
					log.debug("Compare(CompareTo) ["
							+ getConnectionType()
							+ "] equals ["
							+ o.getConnectionType()
							+ "] ==> "
							+ false);
				}
				return CompareResult.NotEquals;
			}
			// This block runs only when both keys are of the same type, and then that type's own
			// fields must also match. Mixed JDBC types skip it and are judged on driver, user and
			// URL alone.
			if (getConnectionType() == o.getConnectionType()) {

				// JDBC_Object has no case here, so two object keys are matched on driver, user and
				// URL only.
				switch (getConnectionType()) {
				// Two catalog keys must also share a password, and this key's password must be
				// non-null for equals to run.
				case JDBC_Catalog:
					if (!getPassword().equals(o.getPassword())) {
						if (log.isDebugEnabled()) {
							log.debug("Compare(CompareTo) ["
									+ getConnectionType()
									+ "] equals ["
									+ o.getConnectionType()
									+ "] ==> "
									+ false);
						}
						return CompareResult.NotEquals;
					}
					break;
				// The user name was already compared above, so only the data source name and the
				// password can fail here. Both must be non-null on this key.
				case JDBC_JNDI:
					if (!getJNDIDataSourceName().equals(
							o.getJNDIDataSourceName())) {
						if (log.isDebugEnabled()) {
							log.debug("Compare(CompareTo) ["
									+ getJNDIDataSourceName()
									+ "] equals ["
									+ o.getJNDIDataSourceName()
									+ "] ==> "
									+ false);
						}
						return CompareResult.NotEquals;
					}
					if (!getUserName().equals(o.getUserName())) {
						if (log.isDebugEnabled()) {
							log.debug("Compare(CompareTo) ["
									+ getUserName()
									+ "] equals ["
									+ o.getUserName()
									+ "] ==> "
									+ false);
						}
						return CompareResult.NotEquals;
					}
					if (!getPassword().equals(o.getPassword())) {
						if (log.isDebugEnabled()) {
							log.debug("Compare(CompareTo) ["
									+ getConnectionType()
									+ "] equals ["
									+ o.getConnectionType()
									+ "] ==> "
									+ false);
						}
						return CompareResult.NotEquals;
					}
					break;
				// Calls equals on this key's driver class name, which must therefore be non-null
				// for connection-info keys; the password must match too.
				case JDBC_ConnectionInfo:
					if (!getDriverClassName().equals(o.getDriverClassName())) {
						if (log.isDebugEnabled()) {
							log.debug("Compare(CompareTo) ["
									+ getDriverClassName()
									+ "] equals ["
									+ o.getDriverClassName()
									+ "] ==> "
									+ false);
						}
						return CompareResult.NotEquals;
					}
					if (!getUserName().equals(o.getUserName())) {
						if (log.isDebugEnabled()) {
							log.debug("Compare(CompareTo) ["
									+ getUserName()
									+ "] equals ["
									+ o.getUserName()
									+ "] ==> "
									+ false);
						}
						return CompareResult.NotEquals;
					}
					if (!getPassword().equals(o.getPassword())) {
						if (log.isDebugEnabled()) {
							log.debug("Compare(CompareTo) ["
									+ getConnectionType()
									+ "] equals ["
									+ o.getConnectionType()
									+ "] ==> "
									+ false);
						}
						return CompareResult.NotEquals;
					}
					break;
				}
			}
			break;
		// A URI key matches only another URI key with an equal instance URI, which must be
		// non-null on this side, and then falls through to the URL check.
		case XMLDataSource_URI:
			switch (o.getConnectionType()) {
			case XMLDataSource_URI:
				if (!getInstanceURI().equals(o.getInstanceURI())) {
					if (log.isDebugEnabled()) {
						log.debug("Compare(CompareTo) ["
								+ getConnectionType()
								+ "] equals ["
								+ o.getConnectionType()
								+ "] ==> "
								+ false);
					}

					return CompareResult.NotEquals;
				}
				break;
			default:
				if (log.isDebugEnabled()) {
					log.debug("Compare(CompareTo) ["
							+ getConnectionType()
							+ "] equals ["
							+ o.getConnectionType()
							+ "] ==> "
							+ false);
				}
				return CompareResult.NotEquals;
			}
			break;
		// An input-factory key never equals anything, not even another input-factory key.
		case XMLDataSource_InputFactory:
			if (log.isDebugEnabled()) {
				log.debug("Compare(CompareTo) ["
						+ getConnectionType()
						+ "] equals ["
						+ o.getConnectionType()
						+ "] ==> "
						+ false);
			}
			return CompareResult.NotEquals;
		default:
			throw new IllegalArgumentException("Unknow connection type "
					+ getConnectionType());
		}

		// Every JDBC pair that passed its checks reaches this point, as does every URI pair with
		// equal instance URIs. This key's URL must be non-null, and two URI keys with the same
		// instance URI but different URLs still give NotEquals.
		if (!getURL().equals(o.getURL())) {
			if (log.isDebugEnabled()) {
				log.debug("Compare(CompareTo) ["
						+ getConnectionType()
						+ "] equals ["
						+ o.getConnectionType()
						+ "] ==> "
						+ false);
			}

			return CompareResult.NotEquals;
		}

		// A match is logged with both full toString forms, in which passwords appear masked.
		if (log.isDebugEnabled()) {
			log.debug("Compare(CompareTo) [" + toString() + "] equals ["
					+ o.toString() + "] ==> " + true);
		}

		return CompareResult.Equals;
	}

	public String getJNDIDataSourceName() {
		return jndiDataSourceName;
	}

	void setJndiDataSourceName(String jndiName) {
		this.jndiDataSourceName = jndiName;
	}

	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("ConnectionKeyImpl::[");
		sBuffer.append(super.toString() + " ");
		sBuffer.append(" connectionType:=");
		sBuffer.append(connectionType);
		sBuffer.append(" currentCatalog:=");
		sBuffer.append(currentCatalog);
		sBuffer.append(" driverMajorVersion:=");
		sBuffer.append(driverMajorVersion);
		sBuffer.append(" driverMinorVersion:=");
		sBuffer.append(driverMinorVersion);
		sBuffer.append(" driverClassName:=");
		sBuffer.append(driverClassName);
		sBuffer.append(" driverVersion:=");
		sBuffer.append(driverVersion);
		sBuffer.append(" instanceURI:=");
		sBuffer.append(instanceUri);
		sBuffer.append(" password:=");
		// the password is masked so that it never reaches debug logs
		sBuffer.append(password == null ? null : "****");
		sBuffer.append(" URL:=");
		sBuffer.append(url);
		sBuffer.append(" userName:=");
		sBuffer.append(userName);
		sBuffer.append(" JNDIDataSourceName:=");
		sBuffer.append(jndiDataSourceName);
		sBuffer.append("]");
		return sBuffer.toString();
	}

	/**
	 * Mixes every field with the multiplier 31, so the value changes whenever a table key is added
	 * or any setter changes a field.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((connectionType == null) ? 0 : connectionType.hashCode());
		result = prime * result
				+ ((currentCatalog == null) ? 0 : currentCatalog.hashCode());
		result = prime * result + driverMajorVersion;
		result = prime * result + driverMinorVersion;
		result = prime * result
				+ ((driverClassName == null) ? 0 : driverClassName.hashCode());
		result = prime * result
				+ ((driverVersion == null) ? 0 : driverVersion.hashCode());
		result = prime * result
				+ ((instanceUri == null) ? 0 : instanceUri.hashCode());
		result = prime * result
				+ ((password == null) ? 0 : password.hashCode());
		result = prime * result
				+ ((tableKeys == null) ? 0 : tableKeys.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result
				+ ((userName == null) ? 0 : userName.hashCode());
		result = prime
				* result
				+ ((jndiDataSourceName == null) ? 0 : jndiDataSourceName
						.hashCode());
		result = prime * result + ((log == null) ? 0 : log.hashCode());
		return result;
	}

	/**
	 * The cast runs before delegating, so a non-IConnectionKey argument throws ClassCastException,
	 * while null reaches the null check and gives NotEquals.
	 */
	public CompareResult CompareTo(Object obj) {
		return CompareTo((IConnectionKey) obj);
	}
}
