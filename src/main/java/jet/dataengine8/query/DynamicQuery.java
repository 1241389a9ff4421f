package jet.dataengine8.query;

import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDynamicQuery;

/**
 * A query whose data source is described at run time (a JDBC driver and URL, or connection
 * configurations) instead of by a data source of the catalog.
 */
public class DynamicQuery extends ARawDataQuery implements JDynamicQuery {

	private DataDescription dataDescription;

	public DataDescription getDataDescription() {
		return dataDescription;
	}

	public void setDataDescription(DataDescription description) {
		this.dataDescription = description;
	}
}
