package jet.dataservice.api;

/**
 * Asks for the detail records behind a value of a query's result.
 */
public abstract class GoDetailInfo {

	private int queryId;

	/**
	 * Only subclasses are made; the query id is fixed when the request is made.
	 */
	protected GoDetailInfo(int queryId) {
		this.queryId = queryId;
	}

	public int getQueryId() {
		return queryId;
	}
}
