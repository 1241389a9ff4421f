package jet.dataengine.api.query;

import java.util.Vector;

/**
 * The settings every query takes: row limits, paging, time limit, threading, and the listeners
 * told of errors.
 */
public class QueryOption {
	/**
	 * Every limit below starts at -1, which getMaxRecords and getMaxDuration read as no limit.
	 */
	private long maxRecords = -1;
	private boolean noRecord = false;
	private boolean singleThread = false;
	private boolean fastPass = false;
	private long recordsPerPage = -1;
	private long maxPageNumber = -1;
	private int maxDuration = -1;
	private String dmtFile;
	/**
	 * Null until set, so readers must allow for there being no listener list.
	 */
	private Vector errorlisteners;
	private boolean needCountTotalRecord = false;

	/** The most rows to fetch, -1 for no limit. */
	public long getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(long maxRecords) {
		this.maxRecords = maxRecords;
	}

	/**
	 * Widens the int into the long field, so both setters store the same value, and -1 stays -1.
	 */
	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	/** True when the query only describes its columns and fetches no row. */
	public boolean isNoRecord() {
		return noRecord;
	}

	public void setNoRecord(boolean noRecord) {
		this.noRecord = noRecord;
	}

	public boolean isSingleThread() {
		return singleThread;
	}

	public void setSingleThread(boolean singleThread) {
		this.singleThread = singleThread;
	}

	/** True when rows already sorted by the server may be grouped without a copy. */
	public boolean isFastPass() {
		return fastPass;
	}

	public void setFastPass(boolean fastPass) {
		this.fastPass = fastPass;
	}

	public long getRecordsPerPage() {
		return recordsPerPage;
	}

	public void setRecordsPerPage(long recordsPerPage) {
		this.recordsPerPage = recordsPerPage;
	}

	public long getMaxPageNumber() {
		return maxPageNumber;
	}

	public void setMaxPageNumber(long maxPageNumber) {
		this.maxPageNumber = maxPageNumber;
	}

	/** Seconds the query may run, -1 for no limit. */
	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	/** The file the fetched rows are kept in, null to keep them in memory. */
	public String getDmtFile() {
		return dmtFile;
	}

	public void setDmtFile(String dmtFile) {
		this.dmtFile = dmtFile;
	}

	/**
	 * Returns the Vector itself, not a copy, so changes made through it reach this option.
	 */
	public Vector getErrorlisteners() {
		return errorlisteners;
	}

	public void setErrorlisteners(Vector errorlisteners) {
		this.errorlisteners = errorlisteners;
	}

	/** True when the total number of rows is counted while they are fetched. */
	public boolean getNeedCountTotalRecord() {
		return needCountTotalRecord;
	}

	public void setNeedCountTotalRecord(boolean needCountTotalRecord) {
		this.needCountTotalRecord = needCountTotalRecord;
	}
}
