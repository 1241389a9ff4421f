package jet.rptservice.api;

import jet.util.RuntimeInfo;

/**
 * The environment a report set engine runs in, as the caller set it up: where the data of the
 * data sources comes from, the where portions of the queries, and per report its runtime info
 * and style group.
 */
public interface EngineEnv {

	/**
	 * Per data source, where its queries read their data at run time.
	 */
	IDynamicQueryInfoProvider getDynamicQueryInfoProvider();

	/** @return the name of the where portion the query takes, or null */
	String getWhereName(String dataSourceName, String queryName);

	/** @return the where portion the query takes, or null */
	String getWherePortion(String dataSourceName, String queryName);

	/**
	 * Keyed by report name, like getStyleGroup.
	 */
	RuntimeInfo getRuntimeInfo(String rptName);

	String getStyleGroup(String rptName);
}
