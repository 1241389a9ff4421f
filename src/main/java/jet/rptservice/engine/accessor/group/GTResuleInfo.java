package jet.rptservice.engine.accessor.group;

/**
 * What a GTAccessor tells the query manager about a group tree result it took: the query it
 * belongs to and whether the tree must be reset (the engine restarts) before it is used.
 */
public class GTResuleInfo {

	private int queryId;
	private boolean needReset;

	/**
	 * Never changed once made. QueryManager looks up the last one registered for a query id and
	 * drops all of them when that query closes.
	 */
	public GTResuleInfo(int queryId, boolean needReset) {
		this.queryId = queryId;
		this.needReset = needReset;
	}

	public int getQueryId() {
		return queryId;
	}

	public boolean isNeedReset() {
		return needReset;
	}

	public String toString() {
		return "GTResuleInfo[queryId=" + queryId + ", needReset=" + needReset + "]";
	}
}
