package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.util.IntList;
import com.mirevo.dataservice.util.SwapIntList;

import java.util.TimeZone;

import jet.dataengine.api.DSException;

/**
 * The relation of an engine that reads its data source locally (XML, web service): it exists with
 * its metadata when the engine is built, and the rows are those of the real data the engine sets
 * once it has evaluated its query. At most maxRecords rows are given (none when the limit is -1).
 * Readers of the rows wait until the real data is set (or the relation is closed); when it is null,
 * the relation has no rows. Closing it closes the real data.
 */
public class LocalConvertRelationData extends ARelationData {

	private TimeZone timeZone;

	private JRelationMetaData metaData;

	private long maxRecords;

	private int encodingPattern;

	private IRelationData realData;

	/**
	 * Set by setRealData, even with null, and by close; it ends waitForData, so no reader waits on
	 * a closed relation.
	 */
	private boolean dataSet = false;

	private boolean closed = false;

	/**
	 * @param timeZone the time zone of the data source's date and time values
	 * @param encodingPattern the encoding pattern of the connection (0 converts nothing)
	 */
	public LocalConvertRelationData(TimeZone timeZone, JRelationMetaData metaData, long maxRecords,
			int encodingPattern) {
		super("");
		this.timeZone = timeZone;
		this.metaData = metaData;
		this.maxRecords = maxRecords;
		this.encodingPattern = encodingPattern;
	}

	public synchronized void setRealData(IRelationData realData) {
		this.realData = realData;
		dataSet = true;
		notifyAll();
		// Data set after close would be closed by nobody, so it is closed here.
		if (closed && realData != null) {
			try {
				realData.close();
			} catch (Exception e) {
				// the relation is already closed, nothing reads this data
			}
		}
	}

	/** Waits until the engine has set the real data or the relation is closed. */
	private synchronized void waitForData() throws DSException {
		try {
			// The loop re-checks dataSet, as wait can return without a notify.
			while (!dataSet)
				wait();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it.
			Thread.currentThread().interrupt();
			throw new DSException("interrupted while waiting for the data", e);
		}
	}

	public IRelationData getRealData() {
		return realData;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public int getEncodingPattern() {
		return encodingPattern;
	}

	public int getType() throws DSException {
		waitForData();
		return realData == null ? 0 : realData.getType();
	}

	public JRelationMetaData getMetaData() throws DSException {
		return metaData;
	}

	public boolean isEmpty() throws DSException {
		waitForData();
		// A limit of 0 gives no rows, whatever the real data holds.
		return realData == null || maxRecords == 0 || realData.isEmpty();
	}

	public IRowID createRowID() throws DSException {
		waitForData();
		if (realData == null)
			return new IntListRowID(new SwapIntList());
		IRowID rowID = realData.createRowID();
		// A negative limit means none: the real cursor is used as it is.
		if (maxRecords < 0)
			return rowID;
		// Copies the first maxRecords row IDs once, here: with a limit of 3 and 10 real rows the
		// cursor holds 3.
		IntList first = new SwapIntList();
		while (first.size() < maxRecords && rowID.next())
			first.add(rowID.getCurrentRowID());
		return new IntListRowID(first);
	}

	public long getIOTime() {
		// Does not wait: 0 until the real data is set.
		return realData == null ? 0 : realData.getIOTime();
	}

	protected ITuple createTupleReal() throws DSException {
		waitForData();
		// With null real data there is no row to read, so no tuple can be made.
		if (realData == null)
			throw new DSException(2911, new Object[] { "the relation has no data" });
		return realData.createTuple();
	}

	protected void onRemoveTuple(ITuple tuple) throws DSException {
		// Tuples are made by the real data, so it takes them back.
		if (realData != null)
			realData.removeTuple(tuple);
	}

	protected void onClose() throws DSException {
		IRelationData data;
		// Setting dataSet wakes waiting readers; the real data is read under the lock that
		// setRealData holds and closed outside it.
		synchronized (this) {
			closed = true;
			data = realData;
			dataSet = true;
			notifyAll();
		}
		if (data != null)
			data.close();
	}
}
