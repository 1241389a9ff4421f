package jet.rptservice.api;

import jet.dataengine.api.DSException;
import jet.universe.JetUUniverse;

/**
 * Gives the names of the parameters a query of a catalog uses.
 */
public interface IQueryParameterProvider {

	/**
	 * The query is named by its data source and query name within the catalog.
	 */
	String[] getQueryParamNames(JetUUniverse universe, String dataSourceName, String queryName)
			throws DSException;
}
