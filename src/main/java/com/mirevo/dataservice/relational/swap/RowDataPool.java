package com.mirevo.dataservice.relational.swap;

import com.mirevo.dataservice.util.Int2DimensionArrayList;
import com.mirevo.dataservice.util.IntList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine8.util.dataswap.DataCacheManagerImpl;
import jet.dataengine8.util.dataswap.IDataCache;

/**
 * The rows of a relation as encoded bytes. Rows are numbered from 1 in the order they are added.
 * While one thread adds rows, others may read the rows added so far and wait for more: the
 * waiting methods return once the rows they need are there or adding has finished, and throw the
 * error the adding thread reported, if any. Row positions run from 0. Rows beyond the first
 * MEMORY_ROWS are kept in a data cache instead of the heap.
 */
public class RowDataPool {

	/**
	 * Positions 0 to 9999 stay on the heap; row 10001 is the first row written to the data cache.
	 */
	private static final int MEMORY_ROWS = 10000;

	private final Object lock = new Object();

	/** byte[] for a row in memory, Integer for the key of a row in the data cache. */
	private List rows = new ArrayList();

	private IDataCache dataCache;

	private boolean complete = false;

	private DSException error;

	/** Adds a row and returns its number. */
	public int addRow(byte[] data) {
		synchronized (lock) {
			// store gets the position the new row takes, which is the size before the add.
			rows.add(store(data, rows.size()));
			// Wakes readers waiting in loadNext, getRowCount, isEmpty or getNextPosition.
			lock.notifyAll();
			// The new row's number, so the first row added returns 1.
			return rows.size();
		}
	}

	/** Replaces the row with the number. */
	public void setRow(int rowID, byte[] data) {
		synchronized (lock) {
			// The replacement goes to the heap or the cache by the same position rule as addRow.
			rows.set(rowID - 1, store(data, rowID - 1));
		}
	}

	public byte[] getRow(int rowID) {
		Object row;
		synchronized (lock) {
			row = rows.get(rowID - 1);
		}
		// Heap rows are returned as stored, not copied, so a caller must not change the array.
		if (row instanceof byte[])
			return (byte[]) row;
		int key = ((Integer) row).intValue();
		IDataCache cache = dataCache;
		byte[] head = new byte[4];
		cache.getBytes(key, 0, head);
		// Rebuilds the big-endian length that store wrote: 00 00 01 2C gives 300.
		int length = ((head[0] & 0xFF) << 24) | ((head[1] & 0xFF) << 16) | ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
		byte[] data = new byte[length];
		cache.getBytes(key, 4, data);
		return data;
	}

	/**
	 * A cached block is 4 length bytes followed by the data. The cache is created on the first row
	 * past MEMORY_ROWS.
	 */
	private Object store(byte[] data, int index) {
		if (index < MEMORY_ROWS)
			return data;
		if (dataCache == null)
			dataCache = DataCacheManagerImpl.getInstance().getDataCache();
		byte[] block = new byte[data.length + 4];
		block[0] = (byte) (data.length >> 24);
		block[1] = (byte) (data.length >> 16);
		block[2] = (byte) (data.length >> 8);
		block[3] = (byte) data.length;
		System.arraycopy(data, 0, block, 4, data.length);
		return new Integer(dataCache.putBytes(block));
	}

	/** Marks that no more rows come. */
	public void appendFinished() {
		synchronized (lock) {
			complete = true;
			lock.notifyAll();
		}
	}

	/**
	 * Reports the error that stopped the adding of rows; the readers waiting for rows get it.
	 */
	public void appendFailed(DSException e) {
		synchronized (lock) {
			error = e;
			complete = true;
			lock.notifyAll();
		}
	}

	public boolean isLoadComplete() {
		synchronized (lock) {
			return complete;
		}
	}

	/** The number of rows added so far. */
	public int getLoadedCount() {
		synchronized (lock) {
			return rows.size();
		}
	}

	/** Waits until another row is added or adding finishes. */
	public void loadNext() throws DSException {
		synchronized (lock) {
			int count = rows.size();
			// The loop also covers spurious wakeups: it waits until the count grows or adding is
			// complete.
			while (!complete && rows.size() == count)
				waitForRows();
			// After a failed load the error is thrown to every reader, even when rows arrived.
			checkError();
		}
	}

	/** The number of rows, once all are added. */
	public int getRowCount() throws DSException {
		synchronized (lock) {
			while (!complete)
				waitForRows();
			checkError();
			return rows.size();
		}
	}

	public int size() throws DSException {
		return getRowCount();
	}

	public boolean isEmpty() throws DSException {
		synchronized (lock) {
			while (!complete && rows.isEmpty())
				waitForRows();
			checkError();
			return rows.isEmpty();
		}
	}

	/** The number of the row at the position; a position with no row (yet) is an IndexOutOfBoundsException. */
	public int getRowID(int position) {
		synchronized (lock) {
			if (position >= rows.size())
				throw new IndexOutOfBoundsException("no row at position " + position);
		}
		return position + 1;
	}

	/** The position of the row with the number, -1 when there is none. */
	public int getPositionByRowID(int rowID) {
		synchronized (lock) {
			return rowID >= 1 && rowID <= rows.size() ? rowID - 1 : -1;
		}
	}

	/** The position after the given one, waiting for its row; -1 after the last row. */
	public int getNextPosition(int position) throws DSException {
		int next = position + 1;
		synchronized (lock) {
			// Example: with 3 rows and adding complete, getNextPosition(2) returns -1, while
			// getNextPosition(-1) returns 0.
			while (!complete && rows.size() <= next)
				waitForRows();
			checkError();
			return next < rows.size() ? next : -1;
		}
	}

	/** The numbers of all rows, in order. */
	public IntList cloneRecordIndexArray() throws DSException {
		int count = getRowCount();
		IntList ids = new Int2DimensionArrayList();
		for (int i = 1; i <= count; i++)
			ids.add(i);
		return ids;
	}

	public void close() {
		synchronized (lock) {
			rows.clear();
			// Setting complete wakes waiting readers, who then see no rows instead of waiting
			// forever.
			complete = true;
			lock.notifyAll();
		}
		if (dataCache != null) {
			try {
				dataCache.close();
			} catch (IOException e) {
				// the cache file is only temporary
			}
			dataCache = null;
		}
	}

	private void waitForRows() throws DSException {
		try {
			lock.wait();
		} catch (InterruptedException e) {
			// wait clears the interrupt flag, so it is set again before the DSException is thrown.
			Thread.currentThread().interrupt();
			throw new DSException("interrupted while waiting for rows", e);
		}
	}

	private void checkError() throws DSException {
		if (error != null)
			throw error;
	}
}
