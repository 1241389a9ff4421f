package jet.dataengine.api.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.datasource.JRExternalQueryRunner;
import jet.formula.JetRptFormula;
import jet.universe.JetUUniverse;

/**
 * Where a dynamic or on-demand query takes its data from: a query of a catalog (catalog, data
 * source and query names), and how the database is reached when not by the catalog's own
 * connection: a connection given by the user, a URL with driver, user and password, or JNDI
 * properties. The type, in the codes the query engines test, tells which of these are set.
 */
public class DataDescription {

	private int type;

	private JetUUniverse catalog;

	private String dataSourceName;

	private String queryName;

	private Connection connection;

	private String url;

	private String username;

	private String password;

	private String driver;

	private Properties jndi;

	// the formulas of a description that reads no database, only computes them
	private JetRptFormula[] formulas;

	private CatalogKey catalogID;

	private ResultSet resultSet;

	private MappingNameBindInfo[] bindInfo;

	private String wherePortion;

	private String policy;

	private JRExternalQueryRunner externalQueryRunner;

	/*
	 * Type bits, as the query engines and the data service test them: 0x100 catalog, 0x200 data
	 * source name, 0x400 query name, 0x1000 connection, 0x2000 driver, 0x4000 URL, 0x8000 user,
	 * 0x10000 password, 0x20000 result set, 0x40000 where portion, 0x80000 formulas, 0x100000
	 * policy (RLS), 0x200000 JNDI properties; the low byte numbers the kind.
	 */
	private static final int TYPE_RESULT_SET = 132864;

	private static final int TYPE_CONNECTION = 1840903;

	private static final int TYPE_URL = 1959688;

	private static final int TYPE_JNDI = 3933963;

	private static final int TYPE_RUNNER = 1797;

	// the formulas alone, with no data source: the query transform knows this kind by its number
	private static final int TYPE_FORMULAS = 6;

	/**
	 * Every field this does not take stays null; the public creators then set the fields of their
	 * own kind.
	 */
	private static DataDescription create(int type, JetUUniverse catalog, CatalogKey catalogID,
			String dataSourceName, String queryName, String wherePortion,
			JetRptFormula[] formulas, String policy) {
		DataDescription description = new DataDescription();
		description.type = type;
		description.catalog = catalog;
		description.catalogID = catalogID;
		description.dataSourceName = dataSourceName;
		description.queryName = queryName;
		description.wherePortion = wherePortion;
		description.formulas = formulas;
		description.policy = policy;
		return description;
	}

	/** Data read from the given result set, its columns bound to mapping names by bindInfo. */
	public static DataDescription create(ResultSet resultSet, JetUUniverse catalog,
			String dataSourceName, String queryName, MappingNameBindInfo[] bindInfo) {
		// No where portion, formulas or policy: the rows come from the result set as they are.
		DataDescription description = create(TYPE_RESULT_SET, catalog, null, dataSourceName,
				queryName, null, null, null);
		description.resultSet = resultSet;
		description.bindInfo = bindInfo;
		return description;
	}

	public static DataDescription create(ResultSet resultSet, CatalogKey catalogID,
			String dataSourceName, String queryName, MappingNameBindInfo[] bindInfo) {
		// The catalog object stays null here, and the catalog is named by the key set after the
		// call.
		DataDescription description = create(resultSet, (JetUUniverse) null, dataSourceName,
				queryName, bindInfo);
		description.catalogID = catalogID;
		return description;
	}

	/** The catalog query's SQL run by the application's own query runner. */
	public static DataDescription create(JRExternalQueryRunner runner, CatalogKey catalogID,
			String dataSourceName, String queryName) {
		// The runner kind carries no where portion, formulas or policy, so they stay null.
		DataDescription description = create(TYPE_RUNNER, null, catalogID, dataSourceName,
				queryName, null, null, null);
		description.externalQueryRunner = runner;
		return description;
	}

	/** The catalog query run on the given connection. */
	public static DataDescription create(Connection connection, CatalogKey catalogID,
			String dataSourceName, String queryName, String wherePortion,
			JetRptFormula[] formulas, String policy) {
		// The catalog is named by key only, so getCatalog stays null.
		DataDescription description = create(TYPE_CONNECTION, null, catalogID, dataSourceName,
				queryName, wherePortion, formulas, policy);
		description.connection = connection;
		return description;
	}

	/** The catalog query run on a connection made from a driver, URL, user and password. */
	public static DataDescription create(String driver, String url, String username,
			String password, JetUUniverse catalog, String dataSourceName, String queryName,
			String wherePortion, JetRptFormula[] formulas, String policy) {
		DataDescription description = create(TYPE_URL, catalog, null, dataSourceName, queryName,
				wherePortion, formulas, policy);
		description.driver = driver;
		description.url = url;
		description.username = username;
		description.password = password;
		return description;
	}

	public static DataDescription create(String driver, String url, String username,
			String password, CatalogKey catalogID, String dataSourceName, String queryName,
			String wherePortion, JetRptFormula[] formulas, String policy) {
		// As with the connection kind, the catalog object stays null and only its key is set.
		DataDescription description = create(driver, url, username, password,
				(JetUUniverse) null, dataSourceName, queryName, wherePortion, formulas, policy);
		description.catalogID = catalogID;
		return description;
	}

	/** The catalog query run on the connection the JNDI (jrs.*) properties name. */
	public static DataDescription create(Properties jndi, JetUUniverse catalog,
			String dataSourceName, String queryName, String wherePortion,
			JetRptFormula[] formulas, String policy) {
		// Only the catalog object names the catalog here, so getCatalogID stays null unless set
		// later.
		DataDescription description = create(TYPE_JNDI, catalog, null, dataSourceName, queryName,
				wherePortion, formulas, policy);
		description.jndi = jndi;
		return description;
	}

	/** The key the catalog is registered with in the data service. */
	public CatalogKey getCatalogID() {
		return catalogID;
	}

	public void setCatalogID(CatalogKey catalogID) {
		this.catalogID = catalogID;
	}

	/** Whether the data comes from the catalog's query, not from a result set given in. */
	public boolean isNeedCatalogType() {
		// E.g. TYPE_RUNNER (1797, 0x705) has the catalog bit and no result-set bit, so true;
		// TYPE_RESULT_SET has the 0x20000 bit and is false even though it also carries 0x100;
		// TYPE_FORMULAS (6) lacks 0x100, so false.
		return (type & 0x20000) == 0 && (type & 0x100) != 0;
	}

	public JRExternalQueryRunner getExternalQueryRunner() {
		return externalQueryRunner;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public MappingNameBindInfo[] getBindInfo() {
		return bindInfo;
	}

	public String getWherePortionString() {
		return wherePortion;
	}

	public String getPolicyString() {
		return policy;
	}

	/** A description of data made of the given formulas alone, with no database behind it. */
	public static DataDescription create(JetRptFormula[] formulas) {
		// Only the formulas are set; catalog, names and connection fields stay null.
		return create(TYPE_FORMULAS, null, null, null, null, null, formulas, null);
	}

	public JetRptFormula[] getFormulas() {
		return formulas;
	}

	public int getType() {
		return type;
	}

	/**
	 * Each setter changes one field and never the type, so after them the type bits may claim
	 * values that are not set, or miss ones that are.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public JetUUniverse getCatalog() {
		return catalog;
	}

	public void setCatalog(JetUUniverse catalog) {
		this.catalog = catalog;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	/** The connection the user gives, used as it is. */
	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	/** The JNDI properties (jrs.catalog_connection_type, jrs.jdbc_url, jrs.jndi_datasource ...). */
	public Properties getJNDI() {
		return jndi;
	}

	public void setJNDI(Properties jndi) {
		this.jndi = jndi;
	}
}
