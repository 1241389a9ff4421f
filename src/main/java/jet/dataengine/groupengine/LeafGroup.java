package jet.dataengine.groupengine;

import jet.dataengine.api.DSException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.IntVector;

/**
 * A group of records: the positions, in the engine's buffer, of the records of one value of the
 * leaf level. Its place in the leaf group list of its model is the key its records carry in
 * cell 0.
 */
public class LeafGroup extends GroupImpl {
	/** The place of the group in the leaf group list of its model. */
	int key;

	/**
	 * Positions of the records in the engine's buffer, not the records themselves.
	 */
	private IntVector records = new IntVector();
	/** The order of the records once grouping ended, to which resetRecords goes back. */
	private IntVector grouped;

	LeafGroup(GroupModel model, GroupImpl parent, DbValue value) {
		super(model, parent, value);
		LeafGroupList list = model instanceof LeafGroupModel ? ((LeafGroupModel) model).getList()
				: (model instanceof ParaLeafGroupModel ? ((ParaLeafGroupModel) model).getList() : null);
		// key stays 0 when the model keeps no leaf group list.
		if (list != null)
			key = list.add(this);
	}

	/** 1, a group of records. */
	public int getGroupType() {
		return 1;
	}

	public Vector getSubgroups() {
		return new Vector();
	}

	public Vector getAvailSubgroups() {
		return new Vector();
	}

	public synchronized int size() {
		return records.size();
	}

	/** The positions of the records, in their order. */
	public synchronized IntVector getRecordIndexs() {
		// The live vector, not a copy: changing it changes the group.
		return records;
	}

	/** Puts the records in the given order. */
	public synchronized void setRecordIndexs(IntVector records) {
		this.records = records;
	}

	/** Goes back to the order the records had when grouping ended. */
	public synchronized void resetRecords() {
		if (grouped != null)
			records = (IntVector) grouped.clone();
	}

	synchronized void addRecord(int position) {
		records.addElement(position);
		// Wakes readers waiting in peek for this record.
		notifyAll();
	}

	/** Takes the records of the group into this one; their key cells name this group now. */
	synchronized void gather(GroupImpl group) {
		// The group must be a LeafGroup. Its own record list is left as it is.
		IntVector taken = ((LeafGroup) group).getRecordIndexs();
		records.addAll(taken);
		JDbBufferCursor cursor = getDbBuffer();
		JRecord record;
		try {
			record = cursor == null ? null : cursor.createRecord();
		} catch (DSException e) {
			// Without a record to write through, the positions are taken but their key cells still
			// name the old group.
			return;
		}
		for (int i = 0; record != null && i < taken.size(); i++) {
			record.setPosition(taken.elementAt(i));
			setKey(record, this);
			// Writes cell 0, the cell that holds the group key, back to the buffer.
			record.update(0);
		}
	}

	synchronized void collectRecords(IntVector into, boolean availOnly) {
		if (!availOnly || avail)
			into.addAll(records);
	}

	LeafGroup locate(JRecord record, int leafIndex, int branchIdx) {
		return this;
	}

	/**
	 * The record at the index, read from the buffer once it is there (once the group is complete
	 * when its records are sorted); the end mark (GroupEnd) past the last one.
	 */
	public Object peek(int index) {
		int position;
		synchronized (this) {
			// With a leaf sort set, readers wait until the group is broken or stopped, because
			// records are sorted only in finish. wait(200) rechecks every 200 ms even without a
			// notify.
			while ((index >= records.size() || sortModel() != null) && !broken && !stopped) {
				try {
					wait(200);
				} catch (InterruptedException e) {
					// The exception clears the thread's interrupt flag, and the reader gets null
					// instead of a record.
					return null;
				}
			}
			// A negative index also gives the end mark.
			if (index < 0 || index >= records.size())
				return DataBuffer.groupEnd;
			position = records.elementAt(index);
		}
		JDbBufferCursor cursor = getDbBuffer();
		if (cursor == null)
			return null;
		JRecord record;
		try {
			record = cursor.createRecord();
		} catch (DSException e) {
			return null;
		}
		record.setPosition(position);
		record.refresh();
		return record;
	}

	public Object peekOut(int index) {
		return peek(index);
	}

	/** The end mark (GroupEnd): a leaf has no subgroup. */
	public Group fetchGroup() {
		return DataBuffer.groupEnd;
	}

	/** The next record; null after the last. */
	public JRecord fetchRecord() {
		// cursor moves only on a record, so reading past the end does not advance it.
		Object record = peek(cursor);
		if (!(record instanceof JRecord))
			return null;
		cursor++;
		return (JRecord) record;
	}

	void finish() {
		synchronized (this) {
			// Sorted before the order is saved, so resetRecords returns to the sorted order.
			sortRecords();
			grouped = (IntVector) records.clone();
		}
		super.finish();
	}

	/** The sort of the records of the leaf level, null when they keep their order. */
	private GroupModel sortModel() {
		return model instanceof LeafGroupModel ? ((LeafGroupModel) model).getSortGroupInLeaf()
				: (model instanceof ParaLeafGroupModel ? ((ParaLeafGroupModel) model).getSortGroupInLeaf() : null);
	}

	/**
	 * Orders the records by the sort of the leaf level (its sort group in leaf): one level a sort
	 * column, the first one first, each in its order; records of equal keys keep their order.
	 */
	private void sortRecords() {
		GroupModel sort = sortModel();
		JDbBufferCursor cursor = getDbBuffer();
		// Fewer than two records need no sort.
		if (sort == null || cursor == null || records.size() < 2)
			return;
		final Vector levels = new Vector();
		for (GroupModel m = sort; m != null; m = m.nextGroupModel())
			if (m.getPreprocess() != null && m.getOrderBeforeGrouping() != GroupConstant.ORIGINAL)
				levels.addElement(m);
		JRecord record;
		try {
			record = cursor.createRecord();
		} catch (DSException e) {
			return;
		}
		Integer[] order = new Integer[records.size()];
		// Keys are read once per record, since the single record object is moved through every
		// position.
		final DbValue[][] keys = new DbValue[order.length][levels.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = new Integer(i);
			record.setPosition(records.elementAt(i));
			record.refresh();
			for (int l = 0; l < levels.size(); l++) {
				int index = record.indexOfCell(((GroupModel) levels.elementAt(l)).getPreprocess().getColName());
				// A column the record lacks gives a null key. The cell is cloned so keys taken
				// earlier stay apart from the moving record.
				keys[i][l] = index < 0 ? null : (DbValue) record.getCell(index).clone();
			}
		}
		// Arrays.sort on objects is stable, which keeps records with equal keys in their order.
		Arrays.sort(order, new Comparator() {
			public int compare(Object a, Object b) {
				DbValue[] x = keys[((Integer) a).intValue()], y = keys[((Integer) b).intValue()];
				for (int l = 0; l < x.length; l++) {
					int c = MidGroup.compareValues(x[l], y[l]);
					if (c != 0)
						return ((GroupModel) levels.elementAt(l)).getOrderBeforeGrouping() == GroupConstant.DESCENDING ? -c : c;
				}
				return 0;
			}
		});
		IntVector sorted = new IntVector(order.length);
		for (int i = 0; i < order.length; i++)
			sorted.addElement(records.elementAt(order[i].intValue()));
		records = sorted;
	}

	public void clear() {
		synchronized (this) {
			records = new IntVector();
			// grouped is dropped so resetRecords does nothing until the next finish.
			grouped = null;
		}
		super.clear();
	}
}
