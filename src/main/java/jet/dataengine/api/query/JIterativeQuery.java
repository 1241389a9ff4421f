package jet.dataengine.api.query;

import com.mirevo.api.objectmanager.CatalogKey;

import jet.universe.JetUUniverse;

/**
 * A query that runs again over the rows of another query (its base).
 */
public interface JIterativeQuery extends JRawDataQuery {
	/**
	 * The id of the base query whose rows this query runs over.
	 */
	int getBaseId();

	JetUUniverse getCatalog();

	/**
	 * Setting the catalog directly leaves getCatalogID null.
	 */
	void setCatalog(JetUUniverse catalog);

	/** The key of the catalog the query reads, null when the catalog is set directly. */
	CatalogKey getCatalogID();

	String getDataSourceName();

	String getQueryName();

	RawDataQueryOption getOption();

	void setOption(RawDataQueryOption option);
}
