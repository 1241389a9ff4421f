package jet.dataservice.api;

/**
 * Asks for the detail records of an aggregate cell of a crosstab query.
 */
public class CrosstabDetailInfo extends GoDetailInfo {

	private int aggId;

	/**
	 * queryId is handed to GoDetailInfo; aggId names the cell within that query.
	 */
	public CrosstabDetailInfo(int queryId, int aggId) {
		super(queryId);
		this.aggId = aggId;
	}

	/** The id of the aggregate cell. */
	public int getAggId() {
		return aggId;
	}
}
