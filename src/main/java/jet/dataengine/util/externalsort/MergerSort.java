package jet.dataengine.util.externalsort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine8.dbbuffer.DbBufferDataImpl;
import jet.dataengine8.dbbuffer.RecordImpl;
import jet.dataengine8.dbbuffer.RecordTool;

/**
 * Sorts more records than may fit in memory. The records are gathered in runs of as many as the
 * memory allows; each full run is sorted and moved to a buffer of its own, and finish merges the
 * runs into one sorted buffer. Records with equal keys keep the order they were added in.
 */
public class MergerSort {
	private RecordModelInfo model;
	private int[] columns;
	private int[] directions;
	private int runSize;
	private ArrayList current = new ArrayList();
	private ArrayList runs = new ArrayList();
	private DbBufferDataImpl result;

	/**
	 * Sorts on the first columns of the model, one a direction: 1 ascending, -1 descending.
	 * 
	 * @param memSize the memory the sort may hold records in, in megabytes
	 */
	public MergerSort(RecordModelInfo model, int memSize, int[] directions) {
		// The key columns are 0 to directions.length - 1.
		this(model, memSize, firstColumns(directions.length), directions);
	}

	protected MergerSort(RecordModelInfo model, int memSize, int[] columns, int[] directions) {
		this.model = model;
		this.columns = columns;
		this.directions = directions;
		// Records per run: 16 MB over a 200-byte record gives 83886. memSize is widened to long,
		// so the product cannot overflow.
		long perRun = (long) memSize * 1024 * 1024 / Math.max(1, RecordTool.getRecordLen(model.getColDescs()));
		// At least one record per run, even for a memSize of 0, and at most Integer.MAX_VALUE.
		this.runSize = (int) Math.max(1, Math.min(Integer.MAX_VALUE, perRun));
	}

	private static int[] firstColumns(int count) {
		int[] columns = new int[count];
		for (int i = 0; i < count; i++)
			columns[i] = i;
		return columns;
	}

	/** Adds a copy of the record's values. */
	public void appendRecord(JRecord record) throws DSException {
		RecordImpl copy = new RecordImpl(model);
		// Cells are set by index, so the record needs at least the model's column count.
		for (int i = 0; i < copy.columnCount(); i++)
			copy.getCell(i).set(record.getCell(i));
		current.add(copy);
		// A full run is flushed at once, so memory holds at most runSize pending records.
		if (current.size() >= runSize)
			flushRun();
	}

	/** Sorts what was added and returns a cursor over the sorted records. */
	public JDbBufferCursor finish() throws DSException {
		result = new DbBufferDataImpl(model, 0L, 0L);
		// All records fit in one run, so they are sorted in memory and no run buffer is made.
		if (runs.size() == 0) {
			sortCurrent();
			for (int i = 0; i < current.size(); i++)
				result.addRecord((JRecord) current.get(i));
			current.clear();
		} else {
			// The last partial run is flushed, so merge sees every record in some run.
			if (current.size() > 0)
				flushRun();
			merge();
		}
		result.finish();
		return result.createCursor();
	}

	/** Drops the runs and the sorted buffer. */
	public void close() {
		// finish leaves the runs open; close releases them and the result, so call it only after
		// reading the cursor.
		for (int i = 0; i < runs.size(); i++)
			((DbBufferDataImpl) runs.get(i)).close();
		runs.clear();
		current.clear();
		if (result != null)
			result.close();
		result = null;
	}

	private void flushRun() throws DSException {
		sortCurrent();
		DbBufferDataImpl run = new DbBufferDataImpl(model, 0L, 0L);
		for (int i = 0; i < current.size(); i++)
			run.addRecord((JRecord) current.get(i));
		run.finish();
		runs.add(run);
		current.clear();
	}

	private void sortCurrent() {
		// Collections.sort is stable, so equal keys keep their added order within a run.
		Collections.sort(current, new Comparator() {
			public int compare(Object a, Object b) {
				return MergerSort.this.compare((JRecord) a, (JRecord) b);
			}
		});
	}

	/** Takes the least head record of the runs each time; on a tie the earlier run goes first. */
	private void merge() throws DSException {
		int count = runs.size();
		JDbBufferCursor[] cursors = new JDbBufferCursor[count];
		JRecord[] heads = new JRecord[count];
		for (int i = 0; i < count; i++) {
			cursors[i] = ((DbBufferDataImpl) runs.get(i)).createCursor();
			// Each cursor gets one record that is repositioned as the cursor advances.
			heads[i] = cursors[i].createRecord();
			advance(cursors[i], heads, i);
		}
		while (true) {
			int least = -1;
			for (int i = 0; i < count; i++) {
				// Strict less-than keeps the earliest run on a tie; runs are in the order they
				// were added, which keeps the merge stable.
				if (heads[i] != null && (least == -1 || compare(heads[i], heads[least]) < 0))
					least = i;
			}
			if (least == -1)
				break;
			// The head is added before its cursor moves on and the head is repositioned.
			result.addRecord(heads[least]);
			advance(cursors[least], heads, least);
		}
		for (int i = 0; i < count; i++)
			cursors[i].close();
	}

	private static void advance(JDbBufferCursor cursor, JRecord[] heads, int index) throws DSException {
		if (cursor.next()) {
			heads[index].setPosition(cursor.getPosition());
			heads[index].refresh();
		} else {
			heads[index] = null;
		}
	}

	private int compare(JRecord a, JRecord b) {
		for (int i = 0; i < columns.length; i++) {
			int c = a.getCell(columns[i]).compareTo(b.getCell(columns[i]));
			if (c != 0)
				return c * directions[i];
		}
		return 0;
	}
}
