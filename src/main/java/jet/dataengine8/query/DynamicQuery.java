package jet.dataengine8.query;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;
import jet.universe.JetUUniverse;

/**
 * A data source query whose connection is described at run time (a JDBC driver and URL,
 * connection configurations, a connection or a result set) instead of by the catalog. The
 * catalog, its key, the data source and the query not set on the query itself are those its data
 * description names.
 */
public class DynamicQuery extends DataSourceQuery implements JDynamicQuery {

	private DataDescription dataDescription;

	public DataDescription getDataDescription() {
		return dataDescription;
	}

	public void setDataDescription(DataDescription description) {
		this.dataDescription = description;
	}

	/**
	 * A value set on the query itself wins. The data description is asked only when that value is
	 * null and a description has been set; otherwise null is returned. The catalog, data source
	 * name and query name below follow the same rule.
	 */
	public CatalogKey getCatalogID() {
		CatalogKey key = super.getCatalogID();
		return key == null && dataDescription != null ? dataDescription.getCatalogID() : key;
	}

	public JetUUniverse getCatalog() {
		JetUUniverse catalog = super.getCatalog();
		return catalog == null && dataDescription != null ? dataDescription.getCatalog() : catalog;
	}

	public String getDataSourceName() {
		String name = super.getDataSourceName();
		return name == null && dataDescription != null ? dataDescription.getDataSourceName() : name;
	}

	public String getQueryName() {
		String name = super.getQueryName();
		return name == null && dataDescription != null ? dataDescription.getQueryName() : name;
	}
}
