package com.mirevo.api.crd;

import jet.dataservice.api.autocachekey.JAutoCacheKey;

/**
 * Keeps the cached result data of queries and parameters, set up by the host of the data service:
 * entries it was given for a query, and entries the data service registers itself (auto cache).
 */
public interface CRDManager {
	/** The entry kept for the query, null when there is none. */
	CRDResult getCRDResult(QueryInformation queryInfo);

	/** The entry registered under the auto cache key, null when there is none. */
	CRDResult getAutoCacheResult(JAutoCacheKey key);

	/**
	 * Stores the rows under the key, so that a later getAutoCacheResult with an equal key can hand
	 * them out.
	 */
	void registerDataResult(JAutoCacheKey key, DataResult result);
}
