package jet.dataservice.api.autocachekey;

import com.mirevo.api.objectmanager.CatalogKey;

/**
 * Identifies the rows of a query of a catalog for the auto cache: two keys are equal when their
 * queries read the same rows (the same catalog state, data source, query, columns, conditions,
 * parameter values and user).
 */
public interface JAutoCacheKey {

	/**
	 * Never null for keys made by AutoCacheKeyFactory, which gives no key when the catalog key is
	 * null.
	 */
	CatalogKey getCatalogID();

	String getDataSourceName();

	String getQueryName();
}
