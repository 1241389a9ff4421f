package jet.rptservice.api;

/**
 * Gives, for a data source of the catalog, where the queries on it take their data at run time.
 */
public interface IDynamicQueryInfoProvider {

	/** @return the info of the data source, or null when its queries run as the catalog says */
	IDynamicQueryInfo getDynamicQueryInfo(String dataSourceName);
}
