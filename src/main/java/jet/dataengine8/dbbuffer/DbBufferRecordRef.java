/*
 * Presents one row of a referencing buffer as a record. Each stored tuple holds, in field 1, the
 * row number of a record in another cursor, followed by its own locally stored columns. Loading a
 * position does several things in turn: it maps the position to a row ID through the cursor,
 * initialises the tuple, positions the base record, and fills each cell. A cell is filled either
 * from the base record or from the tuple, at refIndex. Writing rebuilds the tuple in the same
 * layout and stores it at the current row ID. refreshAll pushes values up a chain of referencing
 * records into a parent record.
 */
package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.swap.PooledRecord;

import jet.connect.DbColDesc;
import jet.connect.DbInteger;
import jet.connect.DbValue;
import jet.connect.Groupable;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordConvertor;
import jet.dataengine.util.DSLog;
import jet.util.DbValueable;

public class DbBufferRecordRef implements JRecord {

	/**
	 * Returned by getOriginalColIndex for a column whose value is stored locally in the tuple
	 * rather than taken from the base record.
	 */
	public static final int NOTREFCOLUMN = -2;

	static DSLog log = DSLog.getDSLog(DbBufferRecordRef.class.getName());

	/**
	 * Cursor position of the loaded row; every load and store maps it to a tuple row ID through
	 * cursor.positionToRowID.
	 */
	private int position;

	/**
	 * Per column: true means the value is copied from baseRecord at refIndex[i]; false means it is
	 * read from the tuple at refIndex[i].
	 */
	private boolean[] isRef;
	private int[] refIndex;
	private ITuple tuple;
	private DbBufferCursorRefImpl cursor;
	private JDbBufferCursor refCursor;

	private JRecordModel recordModel;
	private int numColumns;
	/**
	 * Allocated once and overwritten in place by each load, so values obtained from getCell or
	 * getValueArray change when the row is reloaded.
	 */
	private DbValue[] cells;
	/**
	 * Scratch copy that update(int) uses to keep the caller's edits across the reload it performs.
	 */
	private DbValue[] backupCells;
	private JRecord baseRecord;
	/**
	 * Cell indexes of the columns that writeCells stores, in tuple order after the leading base
	 * row number.
	 */
	private int[] relation2All;
	private final boolean isIntKey;

	/**
	 * Creates two DbValues per column descriptor, plus one base record from the reference cursor
	 * that each load repositions. Column 0 must exist, because its type decides whether update(0)
	 * takes the single-field path.
	 */
	public DbBufferRecordRef(ITuple tuple, DbBufferCursorRefImpl cursor) throws DSException {
		this.tuple = tuple;
		this.cursor = cursor;
		refCursor = cursor.getRefCursor();
		baseRecord = refCursor.createRecord();

		isRef = cursor.getIsRef();
		refIndex = cursor.getRefIndex();
		this.recordModel = cursor.getRecordModel();
		relation2All = cursor.getRelation2All();
		this.numColumns = recordModel.countColumns();
		cells = new DbValue[numColumns];
		backupCells = new DbValue[numColumns];
		DbColDesc[] colDescs = recordModel.getColDescs();
		for (int i = 0; i < colDescs.length; i++) {
			cells[i] = DbValue.makeDbValue(colDescs[i]);
			backupCells[i] = DbValue.makeDbValue(colDescs[i]);
		}
		// sqlType 4 is INTEGER
		isIntKey = (colDescs[0].sqlType == 4 && !colDescs[0].isArray());
	}

	public void setPosition(int p) {
		position = p;
	}

	public int getPosition() {
		return position;
	}

	public DbValue getCell(int index) {
		return cells[index];
	}

	/**
	 * A descriptor without an index is resolved by name once, and the index is cached in the
	 * descriptor so later calls skip the search. An unknown name throws.
	 */
	public DbValue getCell(DbColDesc desc) {
		if (desc.getColIndex() == -1) {
			String colName = desc.getColName();
			int index = findColumn(colName);
			if (index == -1) {
				throw new ArrayIndexOutOfBoundsException(
						"column not found [" + colName + "]");//$NON-NLS-1$
			} else {
				desc.setColIndex(index);
			}
		}
		return getCell(desc.getColIndex());
	}
	
	public DbValue[] getValueArray(){
		return cells;
	}

	public DbValue getCell(String name) {
		int index = findColumn(name);
		// On a miss the message lists every column name, e.g. "[A] [B] " for two columns.
		if (index == -1) {
			// columnName not found in the columns Of the DbBuffer
			DbColDesc[] colDescs = recordModel.getColDescs();
			String names = "";//$NON-NLS-1$
			for (int i = 0; i < colDescs.length; i++) {
				names += "[" + colDescs[i].getColName() + "] ";//$NON-NLS-1$ //$NON-NLS-2$
			}
			throw new ArrayIndexOutOfBoundsException(
					"column [" + name + "] not found in " + names);//$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return getCell(index);
		}
	}

	/**
	 * Case-insensitive linear search over the cells' own descriptors that returns the first match.
	 * A miss logs a warning, dumps the record model and returns -1.
	 */
	private int findColumn(String name) {
		for (int i = 0; i < cells.length; i++) {
			String colName = cells[i].getColDesc().getColName();
			if (colName != null && colName.equalsIgnoreCase(name)) {
				return i;
			}
		}
		log.warn(6106, new Object[] { name });
		recordModel.dump(1);
		return -1;
	}

	public JDbBufferCursor getDependCursor() {
		return cursor;
	}

	public void refresh() {
		// Load errors are logged and not rethrown, so on failure the cells keep their previous
		// values.
		try {
			loadRow(position);
		} catch (DSException e) {
			log.error(6204, e);
		}
	}

	private void loadRow(int row) throws DSException {
		tuple.init(mapRow(row));
		// -1 in the base row number field marks a row without a base record; such a row is filled
		// from the buffer's fake record instead.
		if (tuple.getInt(1) == -1) {
			DbValue[] vs = cursor.implBufferData.getFakeRecord().getValueArray();
			for (int i = 0; i < vs.length; i++) {
				cells[i].set(vs[i]);
			}
			return;
		}
		// The base record is positioned and refreshed before the loop because referenced columns
		// copy from it.
		baseRecord.setPosition(tuple.getInt(1));
		baseRecord.refresh();
		for (int i = 0; i < numColumns; i++) {
			if (isRef[i]) {
				cells[i].set(baseRecord.getCell(refIndex[i]));
			} else {
				DataMapTool.pooledRecord2DbValue(cells[i].getColDesc().sqlType, tuple,
						refIndex[i], cells[i]);
				// The null flag follows the tuple's wasNull after each field is read.
				cells[i].bNull = tuple.wasNull();
			}
		}
	}

	/**
	 * After reloading, unless noGroup is set, the model's Groupable fills group values. It looks
	 * them up by record number when cell 0 is null, otherwise by the integer value in cell 0.
	 */
	public void refresh(boolean noGroup) {
		refresh();
		if (!noGroup && numColumns > 0) {
			Groupable g = getDependCursor().getRecordModel().getGroupable();
			if (g != null) {
				if (cells[0].isNull()) {
					g.getValuesByRecordNumber(this);
				} else {
					g.getValues(((DbInteger) cells[0]).value, this);
				}
			} else {
				log.warn(6104);
			}
		}
	}

	/**
	 * The index, name and descriptor variants all reload the whole row.
	 */
	public void refresh(int index) {
		refresh();
	}

	public void refresh(String name) {
		refresh();
	}

	public void refresh(DbColDesc desc) {
		refresh();
	}

	/**
	 * Writes all mapped cells into the tuple and stores it at the current row ID; a failure is
	 * only logged.
	 */
	public void update() {
		PooledRecord t = (PooledRecord) tuple;
		try {
			writeCells();
			t.update(mapRow(position));
		} catch (DSException e) {
			log.error(6205);
		}
	}

	private int mapRow(int row) throws DSException {
		return cursor.positionToRowID(row);
	}

	public void update(int index) {
		// For an integer key in column 0, only that field (or a null) is written into the stored
		// row.
		if (index == 0 && isIntKey) {
			PooledRecord t = (PooledRecord) tuple;
			try {
				int r = mapRow(position);
				t.init(r);
				if (cells[0].bNull) {
					t.putNull(refIndex[0], -1);
				} else {
					t.putInt(refIndex[0], ((DbInteger) cells[0]).value);
				}
				t.update(r);
			} catch (DSException e) {
				log.error(6209);
			}
			return;
		}
		// Otherwise only the given column is stored. All cells are saved, the row is reloaded, the
		// one edited value is restored and written, and then every saved cell is put back. With
		// edits in columns 1 and 2, update(1) stores only column 1, while both edits remain in the
		// cells.
		for (int i = 0; i < numColumns; i++) {
			backupCells[i].set(cells[i]);
		}
		refresh();
		cells[index].set(backupCells[index]);
		update();
		for (int i = 0; i < numColumns; i++) {
			cells[i].set(backupCells[i]);
		}
	}

	public void update(String name) {
		update(findColumn(name));
	}

	public void update(DbColDesc desc) {
		if (desc.getColIndex() == -1) {
			update(desc.getColName());
		} else {
			update(desc.getColIndex());
		}
	}

	public DbValueable getValue(int index) {
		return cells[index];
	}

	public DbValueable getValue(String name) {
		return getValue(findColumn(name));
	}

	public int columnCount() {
		return numColumns;
	}

	public void setRecordIndex(int index) {
		setPosition(index);
	}

	public JRecordModel getRecordModel() {
		return recordModel;
	}

	public int size() {
		return getRecordModel().countColumns();
	}

	public int getRecordIndex() {
		return getPosition();
	}

	/**
	 * Relies on the tuple still holding the loaded row, because the base row number is read from
	 * it before the reset. The tuple is then refilled with that number first, followed by each
	 * relation2All column as a typed null or a converted value.
	 */
	private void writeCells() throws DSException {
		PooledRecord t = (PooledRecord) tuple;
		int number = tuple.getInt(1);
		t.reset();
		t.putInt(number);
		for (int i = 0; i < relation2All.length; i++) {
			DbValue dbValue = cells[relation2All[i]];
			int type = recordModel.getColDescs()[relation2All[i]].sqlType;
			int datatype = Types.sqlTypeToType(type);
			if (dbValue.bNull) {
				t.putNull(datatype);
			} else {
				DataMapTool.dbValue2PooledRecord(type, t, dbValue);
			}
		}
	}

	public int indexOfCell(String s) {
		return recordModel.indexOfCell(s);
	}

	public void setRowID(int id) throws DSException {
		this.position = cursor.getPosition(id);
	}

	public int getRowID() throws DSException {
		return cursor.positionToRowID(position);
	}

	/**
	 * Gives the base record's column index for a referenced column, otherwise NOTREFCOLUMN;
	 * indexes at or past the column count are rejected.
	 */
	public int getOriginalColIndex(int col) {
		if (col >= numColumns) {
			throw new IllegalArgumentException(
					"the index is large than columnCount[" + numColumns + "]");
		}
		if (isRef[col]) {
			return refIndex[col];
		}
		return NOTREFCOLUMN;
	}

	public int getOriginalColIndex(String colName) {
		int index = findColumn(colName);
		if (index == -1) {
			throw new IllegalArgumentException("the columnName [" + colName
					+ "] cannot found");
		}
		return getOriginalColIndex(index);
	}

	/**
	 * Reinitialises the tuple to the given position and reads the base row number from it. When
	 * the reference cursor is a relation adapter, that number is translated once more. Errors are
	 * logged and give -1.
	 */
	public int getOriginalRecordIndex(int parentBufferPos) {
		try {
			tuple.init(mapRow(parentBufferPos));
			int num = tuple.getInt(1);
			if (!(refCursor instanceof DbBufferCursorAdapterRelation))
				return num;
			return ((DbBufferCursorAdapterRelation) refCursor)
					.getOriginalRecordIndex(num);
		} catch (DSException e) {
			log.error(6204);
		}
		return -1;
	}

	public int getOriginalRecordIndex() {
		return getOriginalRecordIndex(position);
	}

	/**
	 * Reloads at pos and copies this record's values and the base record's values into parent
	 * through convertors. If the base record is itself a referencing record, it repeats at the
	 * base row number, so every level of the chain reaches parent. Convertors are rebuilt when
	 * parent differs from dependRecord.
	 */
	public void refreshAll(JRecord parent, int pos) throws DSException {
		if (parent != dependRecord) {
			convertor = new RecordConvertor(recordModel,
					parent.getRecordModel());
			baseConvertor = new RecordConvertor(baseRecord.getRecordModel(),
					parent.getRecordModel());
		}
		setPosition(pos);
		refresh();
		convertor.convert(this, parent);
		baseConvertor.convert(baseRecord, parent);
		if (baseRecord instanceof DbBufferRecordRef) {
			((DbBufferRecordRef) baseRecord).refreshAll(parent,
					getOriginalRecordIndex(pos));
		}
		if (baseRecord instanceof DbBufferRecordRefAdapt) {
			((DbBufferRecordRefAdapt) baseRecord).refreshAll(parent,
					getOriginalRecordIndex(pos));
		}
	}

	/**
	 * Convertors from this record's model and from the base record's model to the parent's model,
	 * used by refreshAll.
	 */
	RecordConvertor convertor, baseConvertor;
	JRecord dependRecord;
}
