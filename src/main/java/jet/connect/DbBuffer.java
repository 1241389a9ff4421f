package jet.connect;

import java.math.BigInteger;
import java.util.Vector;

/**
 * Keeps copies of the rows of a record model so they can be read again by index (0-based) after
 * the source has moved on. Rows are added at the end; finish marks the buffer complete.
 */
public class DbBuffer {
	private DbRecordModel model;
	private Vector rows = new Vector();
	/**
	 * While set, readRecord waits for rows not added yet. When cleared, a missing row fails at
	 * once.
	 */
	private boolean needWaitFetch = true;
	private boolean finished = false;
	private boolean swap;
	private int start;
	private int blockSize;
	private int maxBlocks;

	public DbBuffer(DbRecordModel model, boolean memoryBuff) {
		this.model = model;
		// The model keeps a link back to this buffer; any buffer it had before is replaced.
		model.buffer = this;
	}

	/**
	 * A buffer with the settings {swap, start, block size, block count}; the rows are held in
	 * memory in either case.
	 */
	public DbBuffer(boolean swap, DbRecordModel model, int start, int blockSize, int maxBlocks) {
		this(model, true);
		this.swap = swap;
		this.start = start;
		this.blockSize = blockSize;
		this.maxBlocks = maxBlocks;
	}

	public DbRecordModel getRecordModel() {
		return model;
	}

	/** Appends a copy of the record's current values. */
	public synchronized void addRecord(Record record) {
		DbValue[] src = record.getValueArray();
		DbValue[] copy = new DbValue[src.length];
		for (int i = 0; i < src.length; i++) {
			// New cells of the same column kind, so the record's own cells can be refilled for the
			// next row without changing this one.
			copy[i] = DbValue.makeDbValue(src[i].getColDesc());
			copy[i].set(src[i]);
		}
		rows.addElement(copy);
		// Wakes readers waiting in readRecord for this row.
		notifyAll();
	}

	/** Copies row index into the given cells; waits for the row while fetching goes on. */
	synchronized void readRecord(int index, DbValue[] cells) {
		// A loop and not a single wait, because each added row wakes every reader and each must
		// recheck its own index. An interrupt ends the wait and the row is checked once.
		while (needWaitFetch && !finished && index >= rows.size()) {
			try {
				wait();
			} catch (InterruptedException e) {
				break;
			}
		}
		// Reached when the row is still missing after fetching finished, waiting was off, or the
		// wait was interrupted.
		if (index >= rows.size())
			throw new ArrayIndexOutOfBoundsException("record " + index + " is not in the buffer");
		DbValue[] row = (DbValue[]) rows.elementAt(index);
		// Only the columns both arrays have are copied.
		for (int i = 0; i < cells.length && i < row.length; i++)
			cells[i].set(row[i]);
	}

	/** Sets the value of one cell of a buffered row; a row not buffered yet is left alone. */
	synchronized void writeCell(int index, int column, DbValue cell) {
		if (index >= rows.size())
			return;
		DbValue[] row = (DbValue[]) rows.elementAt(index);
		if (column < row.length)
			row[column].set(cell);
	}

	/** The number of rows buffered so far. */
	public synchronized int getCurrentEnd() {
		return rows.size();
	}

	public void setNeedWaitFetch(boolean needWaitFetch) {
		this.needWaitFetch = needWaitFetch;
	}

	public synchronized void finish() {
		finished = true;
		notifyAll();
	}

	/**
	 * Bytes needed for the unscaled value of a decimal of the column's precision (its sign
	 * included); a column with no precision gets room for 38 digits.
	 */
	public static int decimalNeedBytes(DbColDesc desc) {
		int precision = desc.precision > 0 ? desc.precision : 38;
		StringBuffer nines = new StringBuffer();
		for (int i = 0; i < precision; i++)
			nines.append('9');
		// Precision 3 gives -999, which is the two bytes FC 19, so the result is 2.
		return new BigInteger(nines.toString()).negate().toByteArray().length;
	}
}
