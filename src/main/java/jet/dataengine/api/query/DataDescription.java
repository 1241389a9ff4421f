package jet.dataengine.api.query;

import java.sql.Connection;
import java.util.Properties;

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

	/** A description of data made of the given formulas alone, with no database behind it. */
	public static DataDescription create(JetRptFormula[] formulas) {
		DataDescription description = new DataDescription();
		description.formulas = formulas;
		return description;
	}

	public JetRptFormula[] getFormulas() {
		return formulas;
	}

	public int getType() {
		return type;
	}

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
