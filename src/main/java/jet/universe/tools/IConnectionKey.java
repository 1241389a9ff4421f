package jet.universe.tools;

import java.util.Set;

/**
 * Identity of the connection a query runs on: a JDBC connection (from the catalog, JNDI, a live
 * connection or connection settings) or an XML data source.
 */
public interface IConnectionKey extends JinfonetComparable {

	/**
	 * The first four kinds are JDBC connections; the last two are XML data sources.
	 */
	enum ConnectionType {
		JDBC_Catalog, JDBC_JNDI, JDBC_Object, JDBC_ConnectionInfo, XMLDataSource_URI, XMLDataSource_InputFactory
	}

	ConnectionType getConnectionType();

	String getCurrentCatalog();

	int getDriverMajorVersion();

	int getDriverMinorVersion();

	String getDriverClassName();

	String getDriverVersion();

	String getInstanceURI();

	String getPassword();

	String getURL();

	String getUserName();

	String getJNDIDataSourceName();

	/**
	 * The table keys of the given catalog only.
	 */
	Set getTableKeys(String currentCatalog);

	/**
	 * A typed overload of CompareTo(Object) for connection keys.
	 */
	CompareResult CompareTo(IConnectionKey key);
}
