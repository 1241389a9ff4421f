/*
 * Presents one row of a pooled tuple store as an array of DbValue cells that callers read and edit
 * in place. The record keeps a 1-based cursor position. refresh maps that position to a stored row
 * id through the cursor and copies each column into the cells, and update writes every cell back
 * to that row. Callers set the position before refreshing or updating, since both act on whichever
 * row it names.
 */
package jet.dataengine8.dbbuffer;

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
import jet.dataengine.util.DSLog;
import jet.util.DbValueable;

public class DbBufferRecord implements JRecord {
	static DSLog log = DSLog.getDSLog(DbBufferRecord.class.getName());
	private ITuple tuple;
	protected DbValue[] cells = null;
	protected DbValue[] tempCells = null;
	int colCount;
	private int position;
	private JRecordModel model;
	private DbBufferCursor cursor;
	public int hit = 0;
	public int total_access = 0;

	/**
	 * SQL type of each column, cached from the column descriptors so that reads and writes need no
	 * descriptor lookup.
	 */
	private int[] sqlTypes;
	/**
	 * Enables the single-column fast path in update(int) for a non-array INTEGER first column.
	 */
	private boolean firstColumnIsInteger = false;

	public DbBufferRecord(ITuple tuple, DbBufferCursor cursor) {
		this.tuple = tuple;
		this.cursor = cursor;
		model = cursor.getRecordModel();
		colCount = model.getColDescs().length;
		// cells holds the values callers see, and tempCells is scratch space that update(int) uses
		// to keep pending edits while the stored row is reloaded.
		cells = new DbValue[colCount];
		tempCells = new DbValue[colCount];
		sqlTypes = new int[colCount];
		DbColDesc[] ds = model.getColDescs();
		for (int i = 0; i < ds.length; i++) {
			cells[i] = DbValue.makeDbValue(ds[i]);
			tempCells[i] = DbValue.makeDbValue(ds[i]);
			sqlTypes[i] = ds[i].sqlType;
		}
		// 4 is the SQL INTEGER type
		if (ds.length > 0 && ds[0].sqlType == 4 && !ds[0].isArray()) {
			firstColumnIsInteger = true;
		}
	}

	private void fillCells(int position) throws DSException {
		tuple.init(mapIndex(position));
		for (int i = 0; i < colCount; i++) {
			// Tuple columns are 1-based, so cell i reads column i + 1, and the null flag is taken
			// from wasNull right after each read.
			DataMapTool.pooledRecord2DbValue(sqlTypes[i], tuple, i + 1, cells[i]);
			cells[i].bNull = tuple.wasNull();
		}

	}

	public DbValue[] getValueArray() {

		return cells;
	}

	public void update() {
		PooledRecord prec = (PooledRecord) tuple;
		try {
			writeCells();
			prec.update(mapIndex(position));
		} catch (DSException e1) {
			log.error(6202);
		}
	}

	// maps a cursor position to the stored row id
	private int mapIndex(int row) throws DSException {
		return cursor.positionToRowID(row);
	}

	public void update(int index) {
		// Writes only column 1 of the stored row, from the DbInteger in cells[0] or as a null, so
		// the other stored columns are left untouched without a reload.
		if (index == 0 && firstColumnIsInteger) {
			PooledRecord prec = (PooledRecord) tuple;
			try {
				int rowID = mapIndex(position);
				prec.init(rowID);
				if (cells[0].bNull) {
					prec.putNull(1, -1);
				} else {
					prec.putInt(1, ((DbInteger) cells[0]).value);
				}
				prec.update(rowID);
			} catch (DSException e) {
				log.error(6208);
			}
		} else {
			// keep the current values, reload the stored row and write back
			// only the given column, then restore the current values
			for (int i = 0; i < colCount; i++)
				tempCells[i].set(cells[i]);

			// For update(2) with edits pending in columns 1 and 2, the reload discards both and
			// column 2 is put back from tempCells. Only the column 2 edit then reaches the store,
			// and the final loop restores the column 1 edit in the cells.
			refresh();

			cells[index].set(tempCells[index]);

			update();

			for (int i = 0; i < colCount; i++)
				cells[i].set(tempCells[i]);
		}
	}

	public void update(String colName) {
		update(findColumn(colName));
	}

	public void update(DbColDesc desc) {
		if (desc.getColIndex() == -1) {

			update(desc.getColName());
		} else
			update(desc.getColIndex());
	}

	public void setPosition(int row) {
		if (row <= 0)
			throw new IllegalArgumentException("the argument [" + row
					+ "] is out of bound,the position must >0");
		position = row;
	}

	public int getPosition() {
		return position;
	}

	public DbValue getCell(int index) {
		return cells[index];
	}

	public DbValue getCell(DbColDesc desc) {

		// A descriptor without an index is resolved by name once and the index is stored on it, so
		// later calls skip the search.
		if (desc.getColIndex() == -1) {
			String colName = desc.getColName();
			int index = findColumn(colName);
			if (index == -1)
				throw new ArrayIndexOutOfBoundsException("column not found ["
						+ colName + "]");
			else
				desc.setColIndex(index);
		}

		return getCell(desc.getColIndex());
	}

	public DbValue getCell(String colName) {
		int index = findColumn(colName);
		if (index == -1)
			throw new ArrayIndexOutOfBoundsException("column not found ["
					+ colName + "]");
		return getCell(index);
	}

	/**
	 * Matches names case-insensitively and returns the first match. On a miss it logs a warning,
	 * dumps the model and returns -1.
	 */
	private int findColumn(String colName) {
		for (int i = 0; i < cells.length; i++) {

			String s = cells[i].getColDesc().getColName();
			if (s != null && s.equalsIgnoreCase(colName))
				return i;
		}
		log.warn(6103, new Object[] { colName });
		log.debug("Current RecordModel Column is:");
		model.dump(1);
		return -1;
	}

	public void refresh(boolean isJoinLeft) {

		refresh();
		if (isJoinLeft || colCount <= 0)
			return;

		// The Groupable fills group values into this record, by record number when the first cell
		// is null and otherwise by the first cell's integer value.
		Groupable g = getDependCursor().getRecordModel().getGroupable();

		if (g != null) {
			if (cells[0].isNull())
				g.getValuesByRecordNumber(this);
			else
				g.getValues(((DbInteger) cells[0]).value, this);
		} else {
			log.warn(6104);
		}
	}

	/**
	 * Each column overload reloads the whole row and ignores its argument.
	 */
	public void refresh(int index) {
		refresh();
	}

	public void refresh(String colName) {
		refresh();
	}

	public void refresh(DbColDesc desc) {
		refresh();
	}

	public DbValueable getValue(int index) {
		return cells[index];
	}

	public DbValueable getValue(String colName) {
		return getValue(findColumn(colName));
	}

	public void refresh() {
		try {
			fillCells(position);
		} catch (DSException e) {
			log.error(6108, e);
		}
	}

	public int columnCount() {
		return colCount;
	}

	public void setRecordIndex(int i) {
		setPosition(i);
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public int size() {
		return getRecordModel().countColumns();
	}

	public int getRecordIndex() {
		return getPosition();
	}

	private void writeCells() throws DSException {
		PooledRecord prec = (PooledRecord) tuple;

		prec.reset();

		for (int c = 0; c < colCount; c++) {
			if (cells[c].bNull)
				prec.putNull(-1);
			else
				DataMapTool.dbValue2PooledRecord(sqlTypes[c], prec, cells[c]);
		}

	}

	public int indexOfCell(String s) {
		return model.indexOfCell(s);
	}

	public void setRowID(int rowID) throws DSException {
		this.position = this.cursor.getPosition(rowID);
	}

	public int getRowID() throws DSException {
		return this.cursor.positionToRowID(this.position);
	}

	@Override
	public JDbBufferCursor getDependCursor() {
		return this.cursor;
	}

}
