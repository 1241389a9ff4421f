/*
 * Presents rows drawn from object collections as a JDBC-style result set and joins several such
 * collections in memory. init groups the column descriptors by table name, runs each table's
 * accessing path once to get its collection, then orders the tables by row count and by the
 * configured joins. initFetchData builds an iterator, a record model and, for every table but the
 * last, a DbBuffer that keeps the rows read so far. nextRecord calls fillNext until a row
 * combination matches; fillNext steps like an odometer with table 0 changing fastest, rereads
 * buffered rows after a table wraps, and links join columns through row indexes. The join, formula
 * and buffer setters must run before init, because init reads those fields.
 */
package com.mirevo.jdbc.obj;

import com.mirevo.jdbc.ColumnDesc;
import com.mirevo.jdbc.JMetaData;
import com.mirevo.jdbc.JResultSetable;
import com.mirevo.jdbc.UnsupportedException;
import com.mirevo.jdbc.model.AbstractAccessingPath;
import com.mirevo.jdbc.util.DataTools;
import com.mirevo.jdbc.util.DupIntHashtable;
import com.mirevo.jdbc.util.IntCircle;
import com.mirevo.jdbc.util.IntHashtable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbBit;
import jet.connect.DbBuffer;
import jet.connect.DbColDesc;
import jet.connect.DbRecord;
import jet.connect.DbRecordModel;
import jet.connect.DbValue;
import jet.connect.Groupable;
import jet.connect.Record;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.log.JRLogger;

import toolkit.db.PsqlJoin;

/**
 * The setters setJoinInfo, setFormulaWhereInfo and setDbBufferInfo must be called before init, and
 * init before nextRecord.
 */
public class JObjectResultSet implements JResultSetable {
	/**
	 * Cell budget for a buffered table: the sum of column precisions times the row count. For
	 * example, precisions 10 and 20 over 10000 rows give 300000, which is above 262144, so that
	 * table counts as large.
	 */
	private static final int CELL_LIMIT = 0x40000;
	private static JRLogger LOG = JRLogger
			.getLogger(JObjectResultSet.class.getName());

	/**
	 * Builds one tbInfo entry per distinct table name: [0] is the row count as an Integer, [1] is
	 * the JCollection and [2] is a Vector of that table's ColumnDesc in order of appearance.
	 */
	public void init(ColumnDesc[] dupDescs) throws SQLException {
		descs = dupDescs;
		meta = new JMetaData(descs);

		boolean empty = true;
		Hashtable tbInfo = new Hashtable();
		int i = 0;
		Hashtable indexHt = new Hashtable(6);
		for (; i < descs.length; i++) {
			ColumnDesc colDesc = descs[i];
			// Keeps the column's slot in the caller's array; nextRecord uses it to bind each table
			// cell to its output position.
			colDesc.setTmpColumnIndex(i);
			String tbName = colDesc.getTableName();

			Object[] tbData = (Object[]) tbInfo.get(tbName);
			if (tbData == null) {
				tbData = new Object[3];
				try {
					// Only the first column seen for a table runs the accessing path, so each
					// table's collection is fetched once.
					Object rs = colDesc.getParent().getDirectAccessingPath()
							.exec();
					JCollection col = null;
					// Tries JCollection, then a Vector wrapper, then a Collection wrapper. If the
					// result fits none of them, col stays null, the row count stays 0 and empty is
					// left as it is.
					try {
						col = (JCollection) rs;
					} catch (Throwable ex) {
						try {
							col = new VCollection((Vector) rs);
						} catch (Throwable ex1) {
							try {
								col = new CCollection((Collection) rs);
							} catch (Throwable ex2) {
							}
						}
					}

					int rowCount = 0;
					if (col != null) {
						rowCount = col.size();
						// Once the first column's table sets the flag, any later table with zero
						// rows keeps it true. A single empty table therefore makes the whole join
						// produce no rows.
						if (i == 0) {
							empty = (rowCount == 0);
						} else {
							empty = (rowCount == 0 || empty);
						}
					}

					tbData[0] = new Integer(rowCount);

					tbData[1] = col;
					Vector cols = new Vector(1);
					// The first column of a new table gets column index 0. The table index is the
					// order in which table names first appear.
					colDesc.setColumnIndex(0);
					int index = indexHt.size();
					colDesc.setTableIndex(index);
					indexHt.put(tbName, new Integer(index));
					cols.addElement(colDesc);
					tbData[2] = cols;
					tbInfo.put(tbName, tbData);
				} catch (java.lang.ClassNotFoundException ex) {
					if (LOG.isErrorEnabled()) {
						LOG.error("", ex);
					}
					throw new SQLException(ex.getMessage());
				} catch (java.lang.IllegalAccessException ex) {
					if (LOG.isErrorEnabled()) {
						LOG.error("", ex);
					}
					throw new SQLException(ex.getMessage());
				} catch (java.lang.reflect.InvocationTargetException ex) {
					if (LOG.isErrorEnabled()) {
						LOG.error("", ex);
					}
					throw new SQLException(ex.getTargetException().getMessage());
				} catch (java.lang.NoSuchMethodException ex) {
					ex.printStackTrace();
					throw new SQLException(ex.getMessage());
				}

			} else {
				// Later columns of a known table take the current list size as their column index.
				// A descriptor already in the list, compared with equals, is not added again.
				Vector cols = ((Vector) tbData[2]);
				colDesc.setColumnIndex(cols.size());
				colDesc.setTableIndex(((Integer) indexHt.get(tbName))
						.intValue());
				if (cols.indexOf(colDesc) == -1) {
					cols.addElement(colDesc);
				}
			}
		}

		// With an empty table no fetch structures are built and tSize stays 0, so nextRecord
		// returns false at once.
		if (empty) {
			this.ended = true;
		} else {
			this.tSize = tbInfo.size();
			this.lastTableIndex = tSize - 1;
			rangTable(tbInfo);
			initFetchData(tbInfo);
		}
		if (LOG.isDebugEnabled() && this.tSize > 1) {
		}
	}

	/**
	 * Orders tables by size first, because rangeTableByJoin starts from that order when it places
	 * joined tables.
	 */
	protected void rangTable(Hashtable tbInfo) {
		// Order by size
		Hashtable tbSizes = rangeTableBySize(tbInfo);

		// Order by joins
		if (vPsqlJoin != null || vPsqlJoin2 != null) {
			rangeTableByJoin(tbInfo, tbSizes);
		}
	}

	/**
	 * Insertion sort of the table names by row count, ascending, into tableNames. Ties keep
	 * enumeration order because only a strictly smaller size moves ahead. For example, sizes
	 * arriving as 5, 2, 5 end as 2, 5, 5. Returns a map from table name to size.
	 */
	protected final Hashtable rangeTableBySize(Hashtable tbInfo) {
		int[] sizes = new int[this.tSize];
		int index = 0;
		Hashtable tbSizes = new Hashtable(this.tSize);
		Enumeration enu = tbInfo.keys();
		String table;

		tableNames = new String[tSize];
		while (enu.hasMoreElements()) {
			table = (String) enu.nextElement();
			int size = ((Integer) ((Object[]) tbInfo.get(table))[0]).intValue();
			tbSizes.put(table, new Integer(size));
			boolean unplaced = true;
			// The non-short-circuit & still stops the loop once unplaced is false, since both sides
			// are evaluated before the test.
			for (int i = 0; i < index & unplaced; i++) {
				if (size < sizes[i]) {
					for (int j = index; j > i; j--) {
						sizes[j] = sizes[j - 1];
						tableNames[j] = tableNames[j - 1];
					}
					sizes[i] = size;
					tableNames[i] = table;
					unplaced = false;
				}
			}
			if (unplaced) {
				tableNames[index] = table;
				sizes[index] = size;
			}
			index++;
		}
		return tbSizes;
	}

	/**
	 * Allocates the per-table join state. In joinAllIndex, joinChildIndex, lastMatchRow and
	 * lastSeenRow, -1 means no join column or no row seen yet. vPsqlJoin must be non-null here,
	 * because its size sets the capacity of parentJoins.
	 */
	protected void initJoinData() {
		joinAllIndex = new int[this.tSize];
		lastMatchRow = new int[this.tSize];
		lastSeenRow = new int[this.tSize];
		parentRowIndex = new DupIntHashtable[this.tSize];
		parentJoins = new IntHashtable(vPsqlJoin.size());
		tableRowCounts = new int[this.tSize];
		for (int i = 0; i < tSize; i++) {
			joinAllIndex[i] = lastMatchRow[i] = -1;
			lastSeenRow[i] = -1;
		}
		if (vPsqlJoin2 != null) {
			childJoins = new IntHashtable(vPsqlJoin2.size());
			joinChildIndex = new int[tSize];
			for (int i = 0; i < tSize; i++) {
				joinChildIndex[i] = -1;
			}
			childRowIndex = new Object[this.tSize];
		}
		// pendingRows and bestValues have one fewer slot than there are tables, so they can be
		// indexed only by tables before the last one.
		pendingRows = new IntCircle[this.lastTableIndex];
		for (int i = 0; i < lastTableIndex; i++) {
			pendingRows[i] = null;
		}
		bestValues = new DbValue[this.lastTableIndex];
	}

	/**
	 * Runs after the final table order is fixed. Position i in every per-table array matches
	 * tableNames[i].
	 */
	protected void initFetchData(Hashtable tbInfo) {
		tableRowCounts = new int[this.tSize];
		tableIterators = new JIterator[this.tSize];
		tableModels = new DbRecordModel[this.tSize];
		tableBuffers = new DbBuffer[this.tSize - 1];
		tableColumns = new ColumnDesc[this.tSize][];
		currentRowPos = new int[this.tSize];
		for (int i = 0; i < tSize; i++) {
			currentRowPos[i] = 0;
			Object[] val = (Object[]) tbInfo.get(tableNames[i]);
			tableIterators[i] = ((JCollection) val[1]).getIterator();
			int rowCount = ((Integer) val[0]).intValue();
			tableRowCounts[i] = rowCount;
			Vector col = (Vector) val[2];
			DbColDesc[] colDesc = new DbColDesc[col.size()];
			tableColumns[i] = new ColumnDesc[colDesc.length];
			for (int j = 0; j < colDesc.length; j++) {
				tableColumns[i][j] = (ColumnDesc) col.elementAt(j);
				colDesc[j] = tableColumns[i][j].createDbColDesc();
			}
			tableModels[i] = new DbRecordModel(colDesc, (Groupable) null);

			// The last table gets no buffer; it is read only once through its iterator. Earlier
			// tables wrap and reread their rows through getRecordAt.
			if (i < tableRowCounts.length - 1) {
				boolean memoryBuff = exceedsCellLimit(
						tableModels[i].getColDescs(), rowCount);

				// When buffer settings exist and the table is over the cell limit, the three
				// configured ints build the buffer. Otherwise the limit flag alone is passed.
				if (dbBufferInfo != null && memoryBuff) {
					tableBuffers[i] = new DbBuffer(dbBufferInfo[0] == 1,
							tableModels[i], 0, dbBufferInfo[1], dbBufferInfo[2]);
				} else {
					tableBuffers[i] = new DbBuffer(tableModels[i], memoryBuff);
				}
				if (memoryBuff) {
					tableBuffers[i].setNeedWaitFetch(false);
				}
			}
		}
		// The column mapping is built only when both a formula and a where model are set, and
		// fillNext checks only the where model. The two must therefore be set together.
		if (formulaRpt != null && whereModel != null) {
			mapFormulaColumns(whereModel.getColDescs(), tableColumns);
		}
	}

	/**
	 * Rebuilds tableNames so that joined tables sit next to each other. tmpTables is a copy of the
	 * size order, and each entry is blanked to "" once putJoinInfo places that table. Parent joins
	 * go first, then child joins, then vPsqlJoin1d, and any tables still left are appended in size
	 * order.
	 */
	protected void rangeTableByJoin(Hashtable tbInfo, Hashtable tbSizes) {
		initJoinData();
		int idx = 0;
		String[] tmpTables = new String[this.tSize];
		System.arraycopy(tableNames, 0, tmpTables, 0, this.tSize);
		if (vPsqlJoin != null) {
			int size1 = vPsqlJoin.size();

			// This local array hides the parentJoins field, which putJoinInfo still fills.
			// vPsqlJoin is then refilled with only the joins that placed at least one table.
			PsqlJoin[] parentJoins = rangePsqlJoin(vPsqlJoin, tbSizes);
			tableNames = new String[this.tSize];
			vPsqlJoin = new Vector(size1);
			for (int i = 0; i < size1; i++) {
				idx = putJoinInfo(parentJoins[i], tmpTables, idx, tbInfo, true);
			}
		}
		if (this.vPsqlJoin2 != null) {
			int size1 = vPsqlJoin2.size();

			// Tables already placed get size 0, so child joins that touch them sort first and
			// attach to existing slots.
			for (int j = 0; j < idx; j++) {
				tbSizes.put(tableNames[j], new Integer(0));
			}

			PsqlJoin[] childJoins = rangePsqlJoin(vPsqlJoin2, tbSizes);
			this.multiMatchTables = new IntHashtable(size1);
			for (int j = 0; j < size1; j++) {
				idx = putJoinInfo(childJoins[j], tmpTables, idx, tbInfo, false);
			}
		}
		if (vPsqlJoin1d != null) {
			int size1 = vPsqlJoin1d.size();
			for (int j = 0; j < size1; j++) {
				PsqlJoin join = (PsqlJoin) vPsqlJoin1d.elementAt(j);
				idx = putJoinInfo(join, tmpTables, idx, tbInfo, true);
			}
		}
		// Any table not named in a join keeps its size-order position among the leftovers. Blanked
		// entries are skipped.
		if (idx < this.tSize) {
			for (int i = 0; i < tSize; i++) {
				String node = tmpTables[i];
				if (node.length() > 0) {
					tableNames[idx] = node;
					idx++;
				}
			}
		}
	}

	/**
	 * Places the join's tables at index and returns the next free slot. If neither table is still
	 * in tmpTables, nothing is placed and the join is not kept. The later-placed table becomes the
	 * key in parentJoins or childJoins, and the value is the slot of the table it joins to.
	 */
	protected int putJoinInfo(PsqlJoin join, String[] tmpTables, int index,
			Hashtable tbInfo, boolean isParent) {
		int childIdx = -1;
		String tName1 = join.getTableFrom().name;
		String tName2 = join.getTableTo().name;
		int idx1 = getIndexOfAry(tName1, tmpTables);
		if (idx1 > -1) {
			tmpTables[idx1] = "";
		}
		int idx2 = getIndexOfAry(tName2, tmpTables);
		if (idx2 > -1) {
			tmpTables[idx2] = "";
		}
		if (idx1 != -1 || idx2 != -1) {
			vPsqlJoin.addElement(join);
			// Join column positions within each table's column list; getColIndex gives -1 when no
			// column has that name.
			int colIdx2 = getColIndex(join.getColumnTo().name, (Vector) ((Object[]) tbInfo.get(tName2))[2]);
			int colIdx1 = getColIndex(join.getColumnFrom().name,
					(Vector) ((Object[]) tbInfo.get(tName1))[2]);
			int count2 = ((Integer) ((Object[]) tbInfo.get(tName2))[0])
					.intValue();
			int count1 = ((Integer) ((Object[]) tbInfo.get(tName1))[0])
					.intValue();
			// Both tables are new: the one earlier in size order goes to index and the other to
			// index+1, which maps back to index.
			if (idx1 > -1 && idx2 > -1) {
				if (idx1 < idx2) {
					tableNames[index] = tName1;
					tableNames[index + 1] = tName2;
					if (isParent) {
						parentJoins.put(index + 1, index);
						this.parentRowIndex[index + 1] = new DupIntHashtable(
								count2);
						joinAllIndex[index] = colIdx1;
						joinAllIndex[index + 1] = colIdx2;
					} else {
						this.childJoins.put(index + 1, index);
						this.childRowIndex[index + 1] = new DupIntHashtable(
								count1);
						joinChildIndex[index] = colIdx1;
						joinChildIndex[index + 1] = colIdx2;
					}
				} else {
					tableNames[index] = tName2;
					tableNames[index + 1] = tName1;
					if (isParent) {
						parentJoins.put(index + 1, index);
						parentRowIndex[index + 1] = new DupIntHashtable(count1);
						joinAllIndex[index] = colIdx2;
						joinAllIndex[index + 1] = colIdx1;
					} else {
						childJoins.put(index + 1, index);
						this.childRowIndex[index + 1] = new DupIntHashtable(
								count1);
						joinChildIndex[index] = colIdx2;
						joinChildIndex[index + 1] = colIdx1;
					}
				}
				index += 2;
			} else if (idx1 > -1) {
				int idx = getIndexOfAry(tName2, tableNames);
				tableNames[index] = tName1;
				if (isParent) {
					parentJoins.put(index, idx);
					parentRowIndex[index] = new DupIntHashtable(count1);
					joinAllIndex[index] = colIdx1;
				} else {
					// A placed table keeps at most one child join column. A second child join on a
					// different column is not recorded, though the new table still takes the slot.
					if (joinChildIndex[idx] == -1 || joinChildIndex[idx] == colIdx2) {
						this.childJoins.put(index, idx);
						// The placed table also takes part in a parent join, so it becomes a
						// multi-match table. A value-to-rows Hashtable is created in the slot
						// given by parentJoins.getKey, or in the placed table's own slot when that
						// gives -1.
						if (this.parentJoins.get(idx) != -1
								|| this.parentJoins.contains(idx)) {
							this.multiMatchTables.put(idx, index);
							childIdx = this.parentJoins.getKey(idx);
							if (childIdx != -1) {
								this.childRowIndex[childIdx] = new Hashtable(
										count2);
							} else {
								this.childRowIndex[idx] = new Hashtable(count2);
							}
						}
						this.childRowIndex[index] = new DupIntHashtable(count1);
						joinChildIndex[idx] = colIdx2;
						joinChildIndex[index] = colIdx1;
					}
				}
				index++;
			} else if (idx2 > -1) {
				childIdx = getIndexOfAry(tName1, tableNames);
				tableNames[index] = tName2;
				if (isParent) {
					parentJoins.put(index, childIdx);
					parentRowIndex[index] = new DupIntHashtable(count2);
					joinAllIndex[index] = colIdx2;
				} else {
					if (joinChildIndex[childIdx] == -1
							|| joinChildIndex[childIdx] == colIdx1) {
						this.childJoins.put(index, childIdx);
						if (this.parentJoins.get(childIdx) != -1
								|| this.parentJoins.contains(childIdx)) {
							this.multiMatchTables.put(childIdx, index);
							int idx = this.parentJoins.getKey(childIdx);
							if (idx != -1) {
								this.childRowIndex[idx] = new Hashtable(count1);
							} else {
								this.childRowIndex[childIdx] = new Hashtable(
										count1);
							}
						}
						this.childRowIndex[index] = new DupIntHashtable(count2);
						joinChildIndex[childIdx] = colIdx1;
						joinChildIndex[index] = colIdx2;
					}
				}
				index++;
			}
		}
		return index;
	}

	/**
	 * Insertion sort of the joins by the sum of both tables' sizes, ascending. For example, joins
	 * with sizes 3+4 and 1+2 come out as the 3 join first and then the 7 join. Every table named
	 * in a join must be a key in sizes.
	 */
	protected PsqlJoin[] rangePsqlJoin(Vector vJoin, Hashtable sizes) {
		int count = vJoin.size();
		PsqlJoin[] tableJoins = new PsqlJoin[count];
		int[] joinSizes = new int[count];
		int joinSize = 0;
		for (int i = 0; i < count; i++) {
			PsqlJoin join = (PsqlJoin) vJoin.elementAt(i);
			joinSize = ((Integer) sizes.get(join.getTableFrom().name)).intValue()
					+ ((Integer) sizes.get(join.getTableTo().name)).intValue();
			boolean unplaced = true;
			for (int j = 0; j < i & unplaced; j++) {
				if (joinSize < joinSizes[j]) {
					for (int k = i; k > j; k--) {
						joinSizes[k] = joinSizes[k - 1];
						tableJoins[k] = tableJoins[k - 1];
					}
					joinSizes[j] = joinSize;
					tableJoins[j] = join;
					unplaced = false;
				}
			}
			if (unplaced) {
				tableJoins[i] = join;
				joinSizes[i] = joinSize;
			}
		}
		return tableJoins;
	}

	/**
	 * Returns the first exact, case-sensitive name match, or -1.
	 */
	protected static int getColIndex(String name, Vector cols) {
		int ret = -1;
		for (int i = 0; i < cols.size(); i++) {
			if (((ColumnDesc) cols.elementAt(i)).getColName().equals(name)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Every entry checked before a match must be non-null, because equals is called on it.
	 */
	protected static int getIndexOfAry(String key, String[] tables) {
		for (int i = 0; i < tables.length; i++) {
			if (tables[i].equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * For example, precisions 8 and 4 over 30000 rows give 12 × 30000 = 360000, which is above
	 * CELL_LIMIT, so this returns true.
	 */
	boolean exceedsCellLimit(DbColDesc[] cols, int rowCount) {
		int size = 0;
		for (int i2 = 0; i2 < cols.length; i2++) {
			size += cols[i2].getPrecision();
		}

		return size * rowCount > CELL_LIMIT;
	}

	public ColumnDesc[] getColDescs() throws java.sql.SQLException {
		// Extract resultset metadata
		return descs;
	}

	public void getRecord(DbValue[] values, int len)
			throws java.sql.SQLException {
		throw new UnsupportedException();
	}

	/**
	 * On the first call, each output slot is set to the very DbValue held by its table's current
	 * record. Later fills then update values in place, so the same array must be passed on every
	 * call. Loops fillNext until a combination matches or the read ends. fetchCount counts
	 * fillNext calls and iRecNum counts matches.
	 */
	public boolean nextRecord(DbValue[] values) throws java.sql.SQLException {
		if (this.ended) {
			return false;
		}
		DbValue[] iterValues;
		if (fetchCount == 0) {
			for (int i = 0; i < tableColumns.length; i++) {
				Record rec = tableModels[i].currentRecord;
				iterValues = rec.getValueArray();
				for (int j = 0; j < tableColumns[i].length; j++) {
					values[tableColumns[i][j].getTmpColumnIndex()] = iterValues[j];
				}
			}

		}

		boolean ret;
		do {
			ret = fillNext();
			fetchCount++;
			if (ret) {
				iRecNum++;
			}
			if (!ret && this.ended) {
				return false;
			}
		} while (!ret);
		return true;
	}

	public JMetaData getMetaData() throws java.sql.SQLException {
		return meta;
	}

	/**
	 * Counts the records returned so far, not the total the join will give.
	 */
	public int size() throws java.sql.SQLException {
		return iRecNum;
	}

	/**
	 * Maps each where-model column whose real name equals "TABLE_COLUMN", compared in uppercase,
	 * to its {tableIdx, colIdx}. For example, table Orders with column id matches ORDERS_ID, and
	 * the first match wins. A column with no real name that carries the formula's result name
	 * gives resultColumnIndex.
	 */
	private void mapFormulaColumns(DbColDesc[] dbcolDescs,
			ColumnDesc[][] columns) {
		String fName = formulaRpt.getColDesc().getColName();
		// The capacity is only a sizing hint; it is kept at 1 or more.
		valueMappings = new Hashtable(Math.max(1, dbcolDescs.length - 2));
		for (int i = 0; i < dbcolDescs.length; i++) {
			DbColDesc dbcolDesc = dbcolDescs[i];
			String realName = dbcolDesc.getRealColName();
			if (realName != null) {
				realName = realName.toUpperCase();
				boolean found = false;

				for (int tableIdx = 0; tableIdx < columns.length && !found; tableIdx++) {
					for (int colIdx = 0; colIdx < columns[tableIdx].length
							&& !found; colIdx++) {
						ColumnDesc column = columns[tableIdx][colIdx];
						String qualifiedName = column.getTableName() + "_"
								+ column.getColName();
						if (realName.compareTo(qualifiedName.toUpperCase()) == 0) {
							valueMappings.put(new Integer(dbcolDesc
									.getColIndex()), new int[] { tableIdx,
									colIdx });
							found = true;
						}
					}
				}
			} else if (dbcolDesc.getColName() != null
					&& dbcolDesc.getColName().equals(fName)) {
				this.resultColumnIndex = i;
			}
		}
	}

	/**
	 * Evaluates the column's accessing path against the source object and stores the result in
	 * destItem. The first time the path's default values have an empty first slot, it is filled
	 * with columnIndex and stored back on the path, so later calls keep that value.
	 */
	private void fillValue(Object item, ColumnDesc column, DbValue destItem,
			int columnIndex) throws SQLException {
		try {
			AbstractAccessingPath accessingPath = column.getAccessingPath();
			Object[] defaultValues = accessingPath.getDefaultValues();
			if (defaultValues != null && defaultValues[0] == null) {
				defaultValues[0] = new Integer(columnIndex);
				accessingPath.setDefaultValues(defaultValues);
			}
			Object instance = accessingPath.deepExec(item);
			DataTools.setObject(destItem, instance);
		} catch (java.lang.NoSuchMethodException ex) {
			ex.printStackTrace();
			throw new SQLException(ex.getMessage());
		} catch (java.lang.reflect.InvocationTargetException ex) {
			ex.printStackTrace();
			throw new SQLException(ex.getTargetException().getMessage());
		} catch (java.lang.IllegalAccessException ex) {
			ex.printStackTrace();
			throw new SQLException(ex.getMessage());
		}
	}

	/**
	 * all picks the parent-join column, otherwise the child-join column, of the table's in-memory
	 * current record.
	 */
	private DbValue currentCell(int idx, boolean all) {
		return tableModels[idx].currentRecord.getCell(all ? joinAllIndex[idx]
				: joinChildIndex[idx]);
	}

	/**
	 * Also moves the buffer's current record to index. matchNext calls it for that side effect
	 * alone.
	 */
	private DbValue cellAt(int idx, int index, boolean all) {
		return getRecordAt(idx, index).getCell(
				all ? joinAllIndex[idx] : joinChildIndex[idx]);
	}

	/**
	 * Returns the buffer model's single shared current record after repositioning it. A record
	 * obtained earlier for the same table therefore changes too.
	 */
	private Record getRecordAt(int tableIndex, int recordIndex) {
		Record rec = tableBuffers[tableIndex].getRecordModel().currentRecord;
		rec.setRecordIndex(recordIndex);
		rec.refresh(true);
		return rec;
	}

	/**
	 * A table whose rows now come from its buffer is read at recIdx; a table still streaming gives
	 * its in-memory current cell.
	 */
	private DbValue fetchValue(int tableIdx, int recIdx, boolean all) {
		DbValue ret;
		if (this.hasRows(tableIdx)) {
			ret = cellAt(tableIdx, recIdx, all);
		} else {
			ret = currentCell(tableIdx, all);
		}
		return ret;
	}

	/**
	 * joinRows uses this as the buffer position for the record about to be added; compareRow uses
	 * one less as the last buffered position.
	 */
	private int currentEnd(int idx) {
		return tableBuffers[idx].getCurrentEnd();
	}

	/**
	 * Used for a table whose iterator is gone. It looks up the partner rows linked to this table's
	 * current row, loads the first one, and sets the partner's position to the second, or to its
	 * row count when there is none. Returns false when no linked row exists.
	 */
	private boolean matchNext(int idx, boolean isParentJoin) {
		boolean ret = true;
		int currentRec = currentRowPos[idx];
		DupIntHashtable rowIndex;
		int childIdx = -1;

		if (isParentJoin) {
			childIdx = this.parentJoins.get(idx);
			rowIndex = this.parentRowIndex[idx];
		} else {
			childIdx = this.childJoins.get(idx);
			rowIndex = (DupIntHashtable) this.childRowIndex[idx];
		}
		this.pendingRows[childIdx] = rowIndex.getAll(currentRec);
		this.pendingRows[childIdx].reStart();
		int firstRow = (this.pendingRows[childIdx].hasNext() ? this.pendingRows[childIdx]
				.next()
				: this.tableRowCounts[childIdx]);
		this.currentRowPos[childIdx] = (this.pendingRows[childIdx].hasNext() ? this.pendingRows[childIdx]
				.next()
				: this.tableRowCounts[childIdx]);

		if (firstRow < tableRowCounts[childIdx]) {
			cellAt(childIdx, firstRow, isParentJoin);
			cellAt(idx, currentRec, isParentJoin);
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Appends row indexes[0] under the value's string form in the Hashtable at the slot from
	 * parentJoins.getKey, or at i1 itself when that gives -1. A row already in the list is not
	 * added again.
	 */
	private void indexValue(int i1, DbValue dbItem, int[] indexes) {
		int i = this.parentJoins.getKey(i1);
		int index = -1;
		if (i != -1) {
			index = i;
		} else {
			index = i1;
		}
		Hashtable ht = (Hashtable) this.childRowIndex[index];
		String key = dbItem.toString();
		IntCircle indexAry = (IntCircle) ht.get(key);
		if (indexAry == null) {
			indexAry = new IntCircle();
			indexAry.addElement(indexes[0]);
		} else {
			if (!indexAry.contains(indexes[0])) {
				indexAry.addElement(indexes[0]);
			}
		}
		ht.put(key, indexAry);
	}

	/**
	 * Looks up the string form of the value in the same slot indexValue uses. Returns the first
	 * stored row, or -1, and sets pendingRows for that slot to the whole list.
	 */
	private int findRowIndex(int fidx, DbValue dbItem) {
		int rowIndex = -1;
		int index = -1;
		int i = this.parentJoins.getKey(fidx);
		if (i != -1) {
			index = i;
		} else {
			index = fidx;
		}
		Hashtable ht = (Hashtable) this.childRowIndex[index];
		String key = dbItem.toString();
		IntCircle indexAry = (IntCircle) ht.get(key);
		if (indexAry != null && indexAry.size() > 0) {
			rowIndex = indexAry.elementAt(0);
			pendingRows[index] = indexAry;
		}
		return rowIndex;
	}

	/**
	 * Rewinds every row list in the table so it can be walked again from its start.
	 */
	private void restartIndexes(Hashtable ht) {
		Enumeration enu = ht.elements();
		while (enu.hasMoreElements()) {
			((IntCircle) enu.nextElement()).reStart();
		}
	}

	/**
	 * Compares this table's join cell with its parent's current cell. On equality, lastMatchRow
	 * and bestValues follow the largest parent value matched so far, and lastSeenRow takes the
	 * parent's position. A table before the last one also records the link for its last buffered
	 * row.
	 */
	private int compareRow(int idx) {
		int parent = this.parentJoins.get(idx);
		DbValue cell = currentCell(idx, true);
		DbValue parentCell = currentCell(parent, true);
		int ret = cell.compareTo(parentCell);
		if (ret == 0) {
			if (this.bestValues[parent] == null
					|| this.bestValues[parent].compareTo(parentCell) == -1) {
				this.lastMatchRow[parent] = currentRowPos[parent];
				this.bestValues[parent] = parentCell;
			}
			lastSeenRow[parent] = currentRowPos[parent];
			if (idx < lastTableIndex) {
				recordMatch(idx, -1, currentEnd(idx) - 1);
			}
		}
		return ret;
	}

	/**
	 * Stores in parentRowIndex[idx] the link from buffered row v1 of idx to parent row v0. v0 of
	 * -1 means the parent's current position. When child joins exist, multi-match tables also get
	 * v1 indexed under their child-join value.
	 */
	private void recordMatch(int idx, int v0, int v1) {
		int parent = this.parentJoins.get(idx);
		if (v0 == -1) {
			v0 = currentRowPos[parent];
		}
		parentRowIndex[idx].put(v1, v0);
		if (childJoins != null) {
			// Fills the value indexes of multi-match tables
			if (multiMatchTables.get(idx) != -1) {
				DbValue value = currentCell(idx, false);
				indexValue(idx, value, new int[] { v1 });
			}
			if (multiMatchTables.get(parent) != -1) {
				DbValue parentValue = fetchValue(parent, v0, false);
				indexValue(parent, parentValue, new int[] { v1 });
			}
		}
	}

	/**
	 * True once the table's iterator has been dropped or its position has reached its row count.
	 * From then on its rows are read from the buffer.
	 */
	private boolean hasRows(int index) {
		return this.tableIterators[index] == null
				|| this.currentRowPos[index] >= this.tableRowCounts[index];
	}

	/**
	 * Acts only when both tables read from their buffers. It sets pendingRows for both from
	 * parentRowIndex, using index when given or else pos1, and positions both tables on the first
	 * linked rows. Other tables that parentJoins ties to the lower slot, apart from the partner
	 * and orig, are moved to their rows linked to it. Returns the first row of idx1.
	 */
	private int linkRows(int idx1, int idx2, int pos1, int index, int orig) {
		if (hasRows(idx1) && hasRows(idx2)) {
			if (index != -1) {
				if (idx1 > idx2) {
					this.pendingRows[idx2] = this.parentRowIndex[idx1]
							.getAll(index);
				} else {
					this.pendingRows[idx1] = this.parentRowIndex[idx2]
							.getAll(index);
				}
			} else {
				IntCircle ia = new IntCircle(1);
				if (idx1 > idx2) {
					ia.addElement(pos1);
					this.pendingRows[idx1] = ia;
					this.pendingRows[idx2] = this.parentRowIndex[idx1]
							.getAll(pos1);
				} else {
					this.pendingRows[idx2] = this.parentRowIndex[idx2]
							.getKeys(pos1);
					pos1 = this.pendingRows[idx2].first();
					this.pendingRows[idx1] = this.parentRowIndex[idx2]
							.getAll(pos1);
				}
			}
			// assign reference rowpos1=parentRowPos
			pos1 = this.pendingRows[idx1].first();
			int pos2 = this.pendingRows[idx2].first();
			this.currentRowPos[idx1] = pos1;
			getRecordAt(idx1, pos1);
			this.lastMatchRow[idx1] = pos1;
			this.lastSeenRow[idx1] = pos1;
			this.currentRowPos[idx2] = pos2;
			getRecordAt(idx2, pos2);
			this.lastMatchRow[idx2] = pos2;
			this.lastSeenRow[idx2] = pos2;
			// Move parents in current batch fwd.
			int ndx = (idx1 > idx2 ? idx2 : idx1);
			IntCircle ia = this.parentJoins.getKeys(ndx);
			ia.removeElement(ndx == idx1 ? idx2 : idx1);
			ia.removeElement(orig);
			for (int i = 0; i < ia.size(); i++) {
				int curTblIdx = ia.elementAt(i);
				DupIntHashtable rowIndex = this.parentRowIndex[curTblIdx];
				this.pendingRows[curTblIdx] = rowIndex
						.getAll(this.currentRowPos[ndx]);
				int pos = this.pendingRows[curTblIdx].first();
				getRecordAt(curTblIdx, pos);
				this.currentRowPos[curTblIdx] = pos;
			}
			this.currentRowPos[ndx] = (this.pendingRows[ndx].hasNext() ? this.pendingRows[ndx]
					.next()
					: this.tableRowCounts[ndx]);
		}
		return pos1;
	}

	/**
	 * Gives the parent-join partner of a table, looking it up as a key first and then through
	 * getKey.
	 */
	private int counterpart(int idx) {
		int ret = parentJoins.get(idx);
		if (ret == -1) {
			ret = parentJoins.getKey(idx);
		}
		return ret;
	}

	/**
	 * Reads rows of table idx from its iterator to find a match against its partner ndx. For a
	 * parent join it steps both sides only forward, as in merging two ascending lists, and stops
	 * on equality or at either table's end. For a child join it looks the value up in the hashed
	 * row index instead.
	 */
	private boolean joinRows(int idx, JIterator iterator, boolean isParent)
			throws java.sql.SQLException {
		DbValue otherValue;
		boolean ret = false;
		int ndx = isParent ? this.parentJoins.get(idx) : this.childJoins
				.get(idx);
		int rPos = this.currentRowPos[idx];
		int other = this.lastMatchRow[ndx];
		// The search resumes from the last matched partner row, or from row 0 when none has
		// matched.
		other = (other == -1 ? 0 : other);
		int end = other;
		otherValue = fetchValue(ndx, other, isParent);

		int col = isParent ? this.joinAllIndex[idx] : this.joinChildIndex[idx];
		DbValue[] iterValues = tableModels[idx].currentRecord.getValueArray();
		DbValue iValue = iterValues[col];
		ColumnDesc cd = tableColumns[idx][col];
		Object item = iterator.next();
		fillValue(item, cd, iValue, col);

		// -1 stands for no match found; it stays that way if a child join finds nothing.
		int compared = -1;

		if (isParent) {
			while (true) {
				compared = iValue.compareTo(otherValue);

				if (compared == -1) {
					rPos++;
					if (rPos != tableRowCounts[idx]) {
						item = iterator.next();
						fillValue(item, cd, iValue, col);
						continue;
					}
				}

				if (compared == 1) {
					while (true) {
						other++;
						if ((other >= tableRowCounts[ndx])) {
							break;
						}
						otherValue = cellAt(ndx, other, true);
						compared = iValue.compareTo(otherValue);
						if (compared != 1) {
							break;
						}
					}
				}
				if (compared == 0 || other == tableRowCounts[ndx]
						|| rPos == tableRowCounts[idx]) {
					break;
				}
			}
		} else {
			// The first lookup only reloads pendingRows; both it and the counterpart's list are
			// then cleared before the loop searches again.
			findRowIndex(ndx, iValue);
			this.pendingRows[ndx] = null;
			int linkedIdx = counterpart(ndx);
			this.pendingRows[linkedIdx] = null;
			int found;
			while ((found = findRowIndex(ndx, iValue)) == -1) {
				if (iterator.hasNext()) {
					item = iterator.next();
					fillValue(item, cd, iValue, col);
					rPos++;
				} else {
					rPos = tableRowCounts[idx];
				}
				if (rPos == tableRowCounts[idx]) {
					break;
				}
			}
			if (found != -1) {
				compared = 0;
				other = linkRows(ndx, linkedIdx, other, found, idx);
			}
		}

		// EVALUATE
		if (compared == 0) {
			ret = true;
			for (int i = 0; i < tableColumns[idx].length; i++) {
				ColumnDesc cDesc = tableColumns[idx][i];
				if (!cDesc.isDiscard()) {
					fillValue(item, cDesc, iterValues[i], i);
				}
			}
			// Only tables before the last one are buffered, so only they record which partner row
			// this buffered row joined.
			if (idx < lastTableIndex) {
				// Before any fetch, the buffer is empty and the new row goes to position 0.
				int bufferedRow = fetchCount == 0 ? 0 : currentEnd(idx);
				if (isParent) {
					recordMatch(idx, other, bufferedRow);
				} else {
					((DupIntHashtable) this.childRowIndex[idx]).put(bufferedRow, other);
				}
			}
			if (isParent) {
				int linkedIdx = counterpart(ndx);
				if (linkedIdx != -1 && linkedIdx != idx) {
					linkRows(ndx, linkedIdx, other, -1, idx);
				} else {
					// With no further linked table, the partner moves past the matched row, and
					// the best and seen markers are updated as in compareRow.
					this.currentRowPos[ndx] = other + 1;
					if (this.bestValues[ndx] == null
							|| this.bestValues[ndx].compareTo(otherValue) == -1) {
						this.lastMatchRow[ndx] = other;
						this.bestValues[ndx] = otherValue;
					}
					this.lastSeenRow[ndx] = other;
				}
			}
			this.currentRowPos[idx] = rPos + 1;

		} else {
			// Reload parent
			getRecordAt(ndx, end);
			// EXIT - Advance to end
			if (idx < lastTableIndex) {
				// No match remains: the last buffered row is reloaded, the buffer is closed and
				// the iterator dropped, so the table is read from its buffer from now on.
				int end2 = currentEnd(idx);
				end2 = end2 - 1;
				if (end2 >= 0) {
					getRecordAt(idx, end2);
				}
				tableBuffers[idx].finish();
				tableIterators[idx] = null;
			}
			if (isParent) {
				// The parent's count is cut to the last row that matched, and idx's count to the
				// rows it buffered, so later passes stop there.
				tableRowCounts[ndx] = lastSeenRow[ndx] + 1;
				tableRowCounts[idx] = (idx < lastTableIndex ? currentEnd(idx) + 1
						: currentRowPos[idx]);
				currentRowPos[idx] = tableRowCounts[idx];
				currentRowPos[ndx] = tableRowCounts[ndx];
			} else {
				// EXIT Child End
				currentRowPos[idx] = rPos + 1;
			}
			// The last table running out ends the whole read.
			if (idx == lastTableIndex && currentRowPos[idx] >= tableRowCounts[idx]) {
				this.ended = true;
			}
		}

		return ret;
	}

	/**
	 * Gives the next row from the pending list, or the row count when the list is used up. Without
	 * a list, it gives the next position.
	 */
	private int nextRowIndex(int idx) {
		int ret;
		if (pendingRows[idx] != null) {
			if (pendingRows[idx].hasNext()) {
				ret = pendingRows[idx].next();
			} else {
				ret = tableRowCounts[idx];
			}
		} else {
			ret = currentRowPos[idx] + 1;
		}
		return ret;
	}

	/**
	 * Moves to the next row combination like an odometer. The first table that moves forward
	 * without wrapping stops the loop; tables that reach their end wrap and let the next table
	 * advance. Returns true only when every table matches and the where formula, if set, is true.
	 * Any error is logged and ends the read as an SQLException.
	 */
	protected boolean fillNext() throws java.sql.SQLException {
		try {
			// Set when the current table moved forward without wrapping around
			boolean advanced = true;
			DbRecord currWhereRec = null;
			boolean match = true;
			if (whereModel != null) {
				currWhereRec = (DbRecord) whereModel.currentRecord;
			}
			for (int i = 0; i < tSize; i++) {
				boolean tableMatch = true;
				// currentRowPos holds the next row to read, so a value at or past the row count
				// means this table has wrapped.
				int recPos = currentRowPos[i];
				JIterator iterator = tableIterators[i];
				// End Reached
				if (recPos >= tableRowCounts[i]) {
					// Flush block
					if (iterator != null && i < lastTableIndex) {
						tableBuffers[i].finish();
					} else if (i == lastTableIndex) {
						this.ended = true;
						return false;
					}
					// A table that is a parent-join partner restarts right after its last matched
					// row unless it already reads from its buffer or that row was its last. This
					// skips rows that cannot match.
					if (parentJoins != null && parentJoins.getKey(i) != -1) {
						if (hasRows(parentJoins.getKey(i))
								|| this.lastMatchRow[i] + 1 >= this.tableRowCounts[i]) {
							recPos = 0;
						} else {
							recPos = this.lastMatchRow[i] + 1;
						}
						// After the first full pass of this table, the match markers of the faster
						// tables are cleared for the next round.
						if (iterator != null) {
							for (int c = 0; c < i; c++) {
								lastMatchRow[c] = -1;
								lastSeenRow[c] = -1;
							}
						}
					} else {
						recPos = 0;
					}
					// The wrapped table reloads its restart row from the buffer, and advanced
					// becomes false so the next table moves forward.
					getRecordAt(i, recPos);
					if (tableIterators[i] != null) {
						tableIterators[i] = null;
					}
					iterator = null;
					currentRowPos[i] = recPos + 1;
					advanced = false;
				} else if (iterator == null) {
					// The table reads from its buffer: parent-joined and child-joined tables
					// follow their linked row lists, a table that is a parent to another is
					// compared with it row by row, and an unjoined table simply reloads recPos.
					boolean assoc = false;
					if (parentJoins != null) {
						if (parentJoins.get(i) != -1) {
							assoc = true;
							if (pendingRows[i] != null) {
								if (pendingRows[i].hasNext()) {
									currentRowPos[i] = pendingRows[i].next();
									tableMatch = matchNext(i, true);
								} else {
									currentRowPos[i] = tableRowCounts[i];
									tableMatch = false;
								}
							} else {
								tableMatch = matchNext(i, true);
							}
						} else if (childJoins != null && childJoins.get(i) != -1) {
							assoc = true;
							tableMatch = matchNext(i, false);
						} else if (parentJoins != null) {
							int nParent = parentJoins.getKey(i);
							if (nParent != -1) {
								assoc = true;
								if (hasRows(nParent)) {
									cellAt(i, currentRowPos[i], true);
									tableMatch = (compareRow(nParent) == 0);
									currentRowPos[i] = nextRowIndex(i);
								} else {
									// Scans buffered rows until one equals the parent's value. A
									// row whose value is below the parent's stops the scan with no
									// match.
									int pos = recPos;
									int stat;
									do {
										getRecordAt(i, pos);
										pos++;
										stat = compareRow(nParent);
										if (stat == -1) {
											tableMatch = false;
											pos = tableRowCounts[i];
										}
									} while ((stat != 0)
											&& (pos < tableRowCounts[i]));
									currentRowPos[i] = pos;
								}
							}
						}
					}
					if (!assoc) {
						// Load first
						getRecordAt(i, recPos);
						// Start iterator / rows
						currentRowPos[i] = recPos + 1;
					} else {
						advanced = tableMatch;
					}
				}
				// The table still streams from its collection; each new row is added to its buffer
				// so later wraps can reread it.
				if (iterator != null) {
					boolean indexRec = false;
					if (parentJoins != null && parentJoins.get(i) != -1) {
						tableMatch = (!hasRows(parentJoins.get(i)) ? false
								: joinRows(i, iterator, true));
						advanced = tableMatch;
					} else if (childJoins != null && childJoins.get(i) != -1) {
						tableMatch = (!hasRows(childJoins.get(i)) ? false : joinRows(
								i, iterator, false));
						advanced = tableMatch;
					} else {
						int nParent;
						indexRec = true;
						// Else load next record and compare with parent if any
						DbValue[] iterValues = tableModels[i].currentRecord
								.getValueArray();
						Object item = iterator.next();
						for (int j = 0; j < tableColumns[i].length; j++) {
							ColumnDesc cDesc = tableColumns[i][j];
							if (!cDesc.isDiscard()) {
								fillValue(item, cDesc, iterValues[j], j);
							}
						}
						nParent = (parentJoins == null ? -1 : parentJoins
								.getKey(i));
						// A table that is a parent to another is compared only after the other
						// table has started reading.
						if (nParent != -1 && currentRowPos[nParent] > 0) {
							tableMatch = (compareRow(nParent) == 0);
						}
						// Move forward pointer
						currentRowPos[i] = recPos + 1;
						advanced = tableMatch;
					}

					// Rows of unjoined tables are buffered even without a match so that every
					// position stays readable; the last table has no buffer.
					if ((tableMatch || indexRec) && i < tableRowCounts.length - 1) {
						tableBuffers[i].addRecord(tableModels[i].currentRecord);
					}
				}
				// Only the table that stopped the loop, or the last one visited, decides the match
				// for this step.
				match = tableMatch;
				if (advanced) {
					break;
				}
				advanced = true;
			}
			// No combination exists until the last table has read its first row.
			boolean rec = match && (currentRowPos[lastTableIndex] > 0);
			// Evaluate the where clause filter
			if (rec && currWhereRec != null) {
				// Copies each mapped table cell into the where record as a string, so the formula
				// sees the current combination.
				DbValue[] iterValues = currWhereRec.getValueArray();
				Enumeration enu = valueMappings.keys();
				while (enu.hasMoreElements()) {
					Integer idx = (Integer) enu.nextElement();
					int[] mapping = (int[]) valueMappings.get(idx);
					DbValue colVal = tableModels[mapping[0]].currentRecord
							.getCell(mapping[1]);
					iterValues[idx.intValue()].setValue(colVal.toString());
				}
				// The formula object is shared and holds the record being checked, so setting it
				// and running it are done under one lock.
				synchronized (javaFormula) {
					javaFormula.setRecord(currWhereRec);
					javaFormula.setAggObject(null);
					formulaRpt.exec(javaFormula);
				}
				// The formula writes its result into the where record at resultColumnIndex, which
				// must hold a DbBit.
				rec = ((DbBit) iterValues[resultColumnIndex]).get();
			}
			return rec;
		} catch (Throwable thr) {
			if (LOG.isErrorEnabled()) {
				LOG.error("", thr);
			}
			// SQLExceptions pass through unchanged; any other Throwable is logged and wrapped,
			// keeping it as the cause.
			throw thr instanceof SQLException ? (SQLException) thr : new SQLException(thr.toString(), thr);
		}
	}

	protected void setFormulaWhereInfo(JetRptFormula formulaRpt,
			JavaFormula javaFormula, DbRecordModel whereRecordModel) {
		this.formulaRpt = formulaRpt;
		this.javaFormula = javaFormula;
		this.whereModel = whereRecordModel;
	}

	/**
	 * Stores the parent and child join lists that rangTable reads during init.
	 */
	protected void setJoinInfo(Vector parentJoins, Vector childJoins,
			Vector dupJoins) {
		this.vPsqlJoin = parentJoins;
		this.vPsqlJoin2 = childJoins;
	}

	/**
	 * Index 0 equal to 1 is passed as a flag, and indexes 1 and 2 as ints, to the DbBuffer of each
	 * table over the cell limit.
	 */
	protected void setDbBufferInfo(int[] dbBufferInfo) {
		this.dbBufferInfo = dbBufferInfo;
	}

	// Fetch state
	protected boolean ended = false;
	protected JMetaData meta;
	protected ColumnDesc[] descs;
	/**
	 * Counts the records nextRecord has returned.
	 */
	protected int iRecNum = 0;
	// Query info
	protected String[] tableNames;
	protected int tSize;
	/**
	 * Slot of the slowest table, which is the only one without a buffer; tSize - 1 after init.
	 */
	private int lastTableIndex;
	protected Vector vPsqlJoin;
	protected Vector vPsqlJoin2 = null;
	protected Vector vPsqlJoin1d = null;
	// Private temp
	private int[] tableRowCounts;
	/**
	 * Per table, the next row position to read; a value at or past the row count means the table
	 * has wrapped.
	 */
	private int[] currentRowPos;
	private DbRecordModel[] tableModels;
	/**
	 * Indexed like the tables but one shorter, since the last table has none.
	 */
	private DbBuffer[] tableBuffers;
	private ColumnDesc[][] tableColumns;
	private JIterator[] tableIterators;
	// Comparison Fetch
	private int fetchCount;
	private JetRptFormula formulaRpt;
	private JavaFormula javaFormula;
	private DbRecordModel whereModel;
	/**
	 * Maps a where-record column index to {tableIdx, colIdx} in tableColumns.
	 */
	private Hashtable valueMappings;
	private int resultColumnIndex;
	// JOIN fetch
	private IntHashtable parentJoins;
	private IntHashtable childJoins = null;
	/**
	 * Maps a table in both a parent and a child join to the slot its child join reaches.
	 */
	private IntHashtable multiMatchTables;
	/**
	 * Per table, the position in its column list of its parent-join column, or -1.
	 */
	private int[] joinAllIndex;
	private int[] joinChildIndex;
	/**
	 * Per table, the position of the matched row with the largest value; fillNext and joinRows
	 * resume searches from there.
	 */
	private int[] lastMatchRow;
	private int[] lastSeenRow;
	/**
	 * Per table, the links from its buffered rows to the rows of its parent-join partner.
	 */
	private DupIntHashtable[] parentRowIndex;
	/**
	 * Holds a DupIntHashtable of row links, or a Hashtable from value string to row list for
	 * multi-match tables.
	 */
	private Object[] childRowIndex;
	/**
	 * Rows still to visit for a table when it is positioned through a join; null means plain
	 * sequential reading.
	 */
	private IntCircle[] pendingRows;
	/**
	 * Per table, the largest join value matched so far, against which lastMatchRow is kept.
	 */
	private DbValue[] bestValues;
	protected int[] dbBufferInfo;
}
