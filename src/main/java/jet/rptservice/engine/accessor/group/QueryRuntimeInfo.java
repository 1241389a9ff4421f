package jet.rptservice.engine.accessor.group;

/**
 * Runtime facts a GTAccessor keeps about a query it built: whether the cached result of its raw
 * query may be used again.
 */
public class QueryRuntimeInfo {

	/**
	 * Set once at construction; nothing here changes it.
	 */
	private boolean cacheRQuery;

	public QueryRuntimeInfo(boolean cacheRQuery) {
		this.cacheRQuery = cacheRQuery;
	}

	public boolean isCacheRQuery() {
		return cacheRQuery;
	}
}
