package jet.dataengine8.query;

import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;

/**
 * A data source query whose connection is described at run time (a JDBC driver and URL,
 * connection configurations, a connection or a result set) instead of by the catalog.
 */
public class DynamicQuery extends DataSourceQuery implements JDynamicQuery {

	private DataDescription dataDescription;

	public DataDescription getDataDescription() {
		return dataDescription;
	}

	public void setDataDescription(DataDescription description) {
		this.dataDescription = description;
	}
}
