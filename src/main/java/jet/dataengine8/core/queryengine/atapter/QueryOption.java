package jet.dataengine8.core.queryengine.atapter;

/**
 * The limits and switches the query engines run a raw data query with. -1 means no limit.
 */
public class QueryOption {

	/**
	 * DemandQueryEngineImpl applies this only when it is above 0, so there 0 also means no limit.
	 * QueryOptionAtapter never sets it.
	 */
	private int maxRows = -1;

	/**
	 * QueryOptionAtapter caps this at Integer.MAX_VALUE.
	 */
	private int maxRecords = -1;

	private int maxDuration = -1;

	private boolean noRecord = false;

	private boolean fastPass = false;

	private boolean distinct = false;

	/** The most rows to read from the data source. */
	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/** The most rows to keep. */
	public int getMaxRecords() {
		return maxRecords;
	}

	/**
	 * Package-private, so only this package, such as QueryOptionAtapter, sets it. maxRows and
	 * maxDuration have public setters.
	 */
	void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	/** How long the data source may be read. */
	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	/** Whether only the columns are wanted, without rows. */
	public boolean isNoRecrod() {
		// When true, DemandQueryEngineImpl runs no statement and gives an empty relation that has
		// only the columns.
		return noRecord;
	}

	void setNoRecord(boolean noRecord) {
		this.noRecord = noRecord;
	}

	/** Whether the rows are streamed through once instead of being kept. */
	public boolean isFastPass() {
		return fastPass;
	}

	void setFastPass(boolean fastPass) {
		this.fastPass = fastPass;
	}

	public boolean isDistinct() {
		return distinct;
	}

	void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
}
