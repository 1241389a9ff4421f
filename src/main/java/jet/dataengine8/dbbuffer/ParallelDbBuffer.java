package jet.dataengine8.dbbuffer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbBit;
import jet.connect.DbDateTime;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbInteger;
import jet.connect.DbReal;
import jet.connect.DbSmallInt;
import jet.connect.DbTinyInt;
import jet.connect.DbValue;
import jet.connect.RecordFilter;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.JHDSQuery;
import jet.datasource.JRHierarchicalDataset;
import jet.datasource.JRUserDataSourceException;

/**
 * The records of a hierarchical query, one buffer a branch. A branch is the dotted path of tables
 * from the root table, each reached from the one before by a sub link of its name; a record of it
 * has the values of one row at the end of the path and of the rows above it. The records are read
 * in groups, one a root row: for each root row
 * the records of every branch in branch order. A row above the end of a path that has no row
 * under it gives one empty record, with nulls for the columns below it.
 */
public class ParallelDbBuffer implements JParallelDbBuffer {

	private ParallelRecordModel model;

	private RecordModelInfo[] subModels;

	private String[] branchNames;

	private String[][] paths;

	private DbBufferDataImpl[] datas;

	private JDbBufferCursor[] cursors;

	private JRecord[] records;

	// per record in read order: branch, position in its buffer, read group, 1 when empty
	private List entries = new ArrayList();

	private int current = -1;

	private JRecord fakeRecord;

	public ParallelDbBuffer(JRHierarchicalDataset root, JHDSQuery query, RecordFilter filter) throws DSException {
		model = query.getRecordModel();
		subModels = model.getSubRecordModels();
		int count = subModels.length;
		branchNames = new String[count];
		paths = new String[count][];
		Vector names = model.getBranchNames();
		for (int i = 0; i < count; i++) {
			branchNames[i] = (String) names.elementAt(i);
			// the first table of the path is the root; an empty name is the left-most branch
			String path = branchNames[i] == null || branchNames[i].length() == 0 ? model.getLeftMostBranch()
					: branchNames[i];
			StringTokenizer st = new StringTokenizer(path == null ? "" : path, ".");//$NON-NLS-1$
			// The first token is the root table, which is already on the stack, so the path keeps
			// only the sub links below it. Example: "A.B.C" gives {B, C}. A single table gives an
			// empty path, and the branch's records are the root rows themselves.
			paths[i] = new String[Math.max(0, st.countTokens() - 1)];
			if (st.hasMoreTokens())
				st.nextToken();
			for (int j = 0; j < paths[i].length; j++)
				paths[i][j] = st.nextToken();
		}
		datas = new DbBufferDataImpl[count];
		cursors = new JDbBufferCursor[count];
		records = new JRecord[count];
		for (int i = 0; i < count; i++) {
			// Sizes of 0: the pool decides its memory itself.
			datas[i] = new DbBufferDataImpl(subModels[i], 0L, 0L);
			cursors[i] = datas[i].createCursor();
			// One record per branch, reused by getCurrentRecord.
			records[i] = cursors[i].createRecord();
		}
		try {
			int group = 0;
			int[] sizes = new int[count];
			List stack = new ArrayList();
			while (root.next()) {
				// Groups count from 1. Every record read under this root row gets its number.
				group++;
				stack.add(root);
				// For each root row, every branch in branch order. This gives the read order of
				// entries.
				for (int b = 0; b < count; b++)
					read(b, 0, stack, group, sizes, filter);
				// The next root row starts on an empty stack.
				stack.clear();
			}
			// No entries also means no record survived the filter. The placeholder gets no entry,
			// so next returns false, and getFakeRecord reads it at position 1 of the first branch.
			if (entries.isEmpty() && count > 0) {
				// the placeholder row of a query with no record
				RecordImpl empty = new RecordFake(subModels[0]);
				datas[0].addRecord(empty);
			}
		} catch (JRUserDataSourceException e) {
			throw new DSException(e.getMessage(), e);
		} finally {
			// The root is closed even when reading fails.
			root.close();
		}
		// Each buffer is finished only after all of its records are appended.
		for (int i = 0; i < count; i++)
			datas[i].finish();
	}

	/** Reads the rows of the branch under the data sets of the stack, from the level of the path. */
	private void read(int branch, int level, List stack, int group, int[] sizes, RecordFilter filter)
			throws JRUserDataSourceException, DSException {
		// The end of the path is reached: one record for the rows now on the stack.
		if (level == paths[branch].length) {
			add(branch, stack, group, sizes, filter, false);
			return;
		}
		// The top of the stack is the current row one level up. Its sub data set is fetched for
		// each row.
		JRHierarchicalDataset top = (JRHierarchicalDataset) stack.get(stack.size() - 1);
		JRHierarchicalDataset sub = top.getSubDataset(paths[branch][level]);
		boolean any = false;
		if (sub != null) {
			stack.add(sub);
			try {
				while (sub.next()) {
					any = true;
					read(branch, level + 1, stack, group, sizes, filter);
				}
			} finally {
				// The sub data set is popped and closed even on failure, so the stack depth keeps
				// matching the level.
				stack.remove(stack.size() - 1);
				sub.close();
			}
		}
		// This also covers a missing sub data set. The empty record keeps nulls for every column
		// below.
		if (!any)
			add(branch, stack, group, sizes, filter, true);
	}

	private void add(int branch, List stack, int group, int[] sizes, RecordFilter filter, boolean empty)
			throws JRUserDataSourceException, DSException {
		RecordImpl record = new RecordImpl(subModels[branch]);
		// Columns that no data set on the stack gives stay null.
		for (int i = 0; i < record.columnCount(); i++)
			record.getCell(i).setNull();
		// The stack is walked from the root down, so a deeper data set's column of the same name
		// is written last and wins.
		for (int s = 0; s < stack.size(); s++) {
			JRHierarchicalDataset ds = (JRHierarchicalDataset) stack.get(s);
			String[] columns = ds.getColumnNames();
			for (int c = 0; c < columns.length; c++) {
				int index = record.indexOfCell(columns[c]);
				// column 0 is the group key, set by the group engine
				if (index > 0)
					put(record.getCell(index), ds.getObject(columns[c]));
			}
		}
		// A filtered-out record gets no row and no entry, and sizes counts only kept records.
		if (filter != null && !filter.accept(record))
			return;
		datas[branch].addRecord(record);
		// Incremented before it is stored, so a branch's first record is at position 1, matching
		// the buffer's positions.
		sizes[branch]++;
		entries.add(new int[] { branch, sizes[branch], group, empty ? 1 : 0 });
	}

	private static void put(DbValue cell, Object value) {
		if (value == null) {
			cell.setNull();
			return;
		}
		if (value instanceof DbValue) {
			cell.set((DbValue) value);
			return;
		}
		// Numbers are narrowed by the Number methods. Example: 3.9 into a DbInteger gives 3, and a
		// long beyond int range wraps.
		if (cell instanceof DbInteger && value instanceof Number)
			((DbInteger) cell).value = ((Number) value).intValue();
		else if (cell instanceof DbBigInt && value instanceof Number)
			((DbBigInt) cell).value = ((Number) value).longValue();
		else if (cell instanceof DbSmallInt && value instanceof Number)
			((DbSmallInt) cell).value = ((Number) value).shortValue();
		else if (cell instanceof DbTinyInt && value instanceof Number)
			((DbTinyInt) cell).value = ((Number) value).byteValue();
		else if (cell instanceof DbDouble && value instanceof Number)
			((DbDouble) cell).value = ((Number) value).doubleValue();
		else if (cell instanceof DbReal && value instanceof Number)
			((DbReal) cell).value = ((Number) value).floatValue();
		else if (cell instanceof DbDecimal && value instanceof Number)
			((DbDecimal) cell).value = value instanceof BigDecimal ? (BigDecimal) value
					: new BigDecimal(value.toString());
		else if (cell instanceof DbBit && value instanceof Boolean)
			((DbBit) cell).value = ((Boolean) value).booleanValue();
		else if (cell instanceof DbDateTime && value instanceof java.util.Date)
			((DbDateTime) cell).value = ((java.util.Date) value).getTime();
		else {
			// Any other pairing of cell and value is set from the value's string.
			cell.setValue(value.toString());
			return;
		}
		// The direct field writes above leave the null flag alone, so it is cleared here.
		cell.bNull = false;
	}

	public ParallelRecordModel getRecordModel() {
		return model;
	}

	public JRecordModel getRecordModel(int index) {
		return subModels[index];
	}

	public JRecordModel[] getRecordModels() {
		return subModels;
	}

	public JDbBufferCursor[] getBuffers() {
		return cursors;
	}

	public String getBranch(int index) {
		return branchNames[index];
	}

	public int[] getAllIndex() {
		int[] all = new int[subModels.length];
		for (int i = 0; i < all.length; i++)
			all[i] = i;
		return all;
	}

	/**
	 * Models are matched by identity, not by equal columns.
	 */
	public int getIndexByRM(JRecordModel rm) {
		for (int i = 0; i < subModels.length; i++) {
			if (subModels[i] == rm)
				return i;
		}
		return -1;
	}

	public int getIndexByName(String branchName) {
		for (int i = 0; i < branchNames.length; i++) {
			// A null branch name never matches.
			if (branchNames[i] != null && branchNames[i].equals(branchName))
				return i;
		}
		return -1;
	}

	/** The first branch whose records have the field. */
	public int getIndexByField(String fieldName) {
		for (int i = 0; i < subModels.length; i++) {
			if (subModels[i].indexOfCell(fieldName) >= 0)
				return i;
		}
		return -1;
	}

	/** The distinct branches holding the fields, in the fields' order; {-2} when one is in none. */
	public int[] getIndexByFields(Vector fieldNames) {
		List found = new ArrayList();
		for (int f = 0; f < fieldNames.size(); f++) {
			int index = getIndexByField((String) fieldNames.elementAt(f));
			// -2 marks a field that no branch has, apart from the -1 of a single lookup.
			if (index < 0)
				return new int[] { -2 };
			if (!found.contains(Integer.valueOf(index)))
				found.add(Integer.valueOf(index));
		}
		int[] indexes = new int[found.size()];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = ((Integer) found.get(i)).intValue();
		return indexes;
	}

	public JRecord createRecord(int index) throws DSException {
		return cursors[index].createRecord();
	}

	public boolean next() {
		// next steps through entries only. No buffer cursor moves.
		if (current + 1 >= entries.size())
			return false;
		current++;
		return true;
	}

	/** The record read last, at its position in its branch's buffer. */
	public JRecord getCurrentRecord() {
		int[] entry = (int[]) entries.get(current);
		JRecord record = records[entry[0]];
		// The record is shared per branch. The next call for the same branch replaces its values.
		record.setPosition(entry[1]);
		record.refresh();
		return record;
	}

	/** Whether the record read last is the empty record of a row with no row under it. */
	public boolean isEmpty() {
		// Before the first next, this is false.
		return current >= 0 && ((int[]) entries.get(current))[3] == 1;
	}

	/** The placeholder record of a query that got no record: the null row of the first branch. */
	public JRecord getFakeRecord() {
		// Made once. If creation fails, null is returned and the next call tries again.
		if (fakeRecord == null) {
			try {
				fakeRecord = cursors[0].createRecord();
			} catch (DSException e) {
				return null;
			}
			// Position 1 is the placeholder row when there were no entries. Otherwise it is the
			// first branch's first record.
			fakeRecord.setPosition(1);
			fakeRecord.refresh();
		}
		return fakeRecord;
	}

	public int getCurrentBranceIndex() {
		// Valid only after next has returned true; before that, current is -1.
		return ((int[]) entries.get(current))[0];
	}

	public String getCurrentBranceName() {
		return branchNames[getCurrentBranceIndex()];
	}

	/** The read group of the record read last: the number of its root row, from 1. */
	public int getReadGroup() {
		return current < 0 ? 0 : ((int[]) entries.get(current))[2];
	}

	/** The records are all read when the buffer is made. */
	public void finish() {
	}

	public void close() {
		// Only the pools are closed; the root was already closed by the constructor.
		for (int i = 0; i < datas.length; i++)
			datas[i].close();
	}
}
