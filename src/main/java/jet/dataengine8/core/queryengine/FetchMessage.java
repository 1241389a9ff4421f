package jet.dataengine8.core.queryengine;

/**
 * What is known of the fetch of one query: its SQL, when it started and ended, how long the data
 * source took to answer and to be read, and how many records it gave. Times are milliseconds.
 */
public class FetchMessage {

	/**
	 * DemandQueryEngineImpl stores the statement as it is prepared, with its '?' markers and not
	 * the bound values.
	 */
	private String sqlStatement;

	/**
	 * DemandQueryEngineImpl sets this from the clock when the fetch begins.
	 */
	private long fetchDate;

	/**
	 * DemandQueryEngineImpl sets this once executeQuery returns. With a start of 1000 and a return
	 * at 1250, the statement took 250 ms to give its result set.
	 */
	private long fetchTime;

	private long fetchStartTime;

	/**
	 * This is set in a finally block, so it holds a value even when the fetch fails.
	 */
	private long fetchEndTime;

	private long resultSetTime;

	private long ioTime;

	private long totalRecord;

	private long totalFetchedRecord;

	private int fetchRecordNO;

	/**
	 * Volatile, so a change made by one thread is seen at once by another thread that checks the
	 * flag.
	 */
	private volatile boolean beginGetResultSet = false;

	private volatile boolean hasGottenResultSet = false;

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	/** The date of the fetch, as the @FetchDate special field gives it. */
	public long getFetchDate() {
		return fetchDate;
	}

	public void setFetchDate(long fetchDate) {
		this.fetchDate = fetchDate;
	}

	/** The time of the fetch, as the @FetchTime special field gives it. */
	public long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(long fetchTime) {
		this.fetchTime = fetchTime;
	}

	public long getFetchStartTime() {
		return fetchStartTime;
	}

	public void setFetchStartTime(long fetchStartTime) {
		this.fetchStartTime = fetchStartTime;
	}

	public long getFetchEndTime() {
		return fetchEndTime;
	}

	public void setFetchEndTime(long fetchEndTime) {
		this.fetchEndTime = fetchEndTime;
	}

	/** How long the data source took to give the result set. */
	public long getResultSetTime() {
		return resultSetTime;
	}

	public void setResultSetTime(long resultSetTime) {
		this.resultSetTime = resultSetTime;
	}

	/** The time spent waiting for the data source while the rows were read. */
	public long getIoTime() {
		return ioTime;
	}

	public void setIoTime(long ioTime) {
		this.ioTime = ioTime;
	}

	/** The records of the data source. */
	public long getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(long totalRecord) {
		this.totalRecord = totalRecord;
	}

	/** The records kept. */
	public long getTotalFetchedRecord() {
		return totalFetchedRecord;
	}

	public void setTotalFetchedRecord(long totalFetchedRecord) {
		this.totalFetchedRecord = totalFetchedRecord;
	}

	/** The number of the record being read. */
	public int getFetchRecordNO() {
		return fetchRecordNO;
	}

	public void setFetchRecordNO(int fetchRecordNO) {
		this.fetchRecordNO = fetchRecordNO;
	}

	/** Whether the data source has been asked for the result set. */
	public boolean isBeginGetResultSet() {
		return beginGetResultSet;
	}

	public void setBeginGetResultSet(boolean beginGetResultSet) {
		this.beginGetResultSet = beginGetResultSet;
	}

	/** Whether the data source has given the result set. */
	public boolean isHasGottenResultSet() {
		return hasGottenResultSet;
	}

	public void setHasGottenResultSet(boolean hasGottenResultSet) {
		this.hasGottenResultSet = hasGottenResultSet;
	}
}
