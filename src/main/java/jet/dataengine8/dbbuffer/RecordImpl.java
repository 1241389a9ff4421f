/*
 * Builds one DbValue per column descriptor of the model and serves them by index, by name through
 * the model, or by descriptor. Position, record index and row ID are one field, so setting any of
 * them changes what all three getters return. No cursor stands behind the record.
 */
package jet.dataengine8.dbbuffer;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * A record held in memory only: one value a column, made from the record model. It belongs to no
 * buffer, so refresh and update leave the values as they are.
 */
public class RecordImpl implements JRecord {

	private JRecordModel model;

	/**
	 * Same length and order as the model's column descriptors, fixed at construction; subclasses
	 * read and write it directly.
	 */
	protected DbValue[] cells;

	private int position = 0;

	public RecordImpl(JRecordModel model) {
		this.model = model;
		DbColDesc[] ds = model.getColDescs();
		cells = new DbValue[ds.length];
		for (int i = 0; i < ds.length; i++)
			cells[i] = DbValue.makeDbValue(ds[i]);
	}

	public DbValue getCell(int index) {
		return cells[index];
	}

	public DbValue getCell(String colName) {
		int index = indexOfCell(colName);
		if (index == -1)
			throw new ArrayIndexOutOfBoundsException("column not found [" + colName + "]");
		return cells[index];
	}

	public DbValue getCell(DbColDesc desc) {
		// A descriptor whose index is -1 is found by its name instead.
		if (desc.getColIndex() == -1)
			return getCell(desc.getColName());
		return getCell(desc.getColIndex());
	}

	public DbValueable getValue(int index) {
		return cells[index];
	}

	public DbValueable getValue(String colName) {
		return getCell(colName);
	}

	public DbValue[] getValueArray() {
		// Returns the array itself, so a write through it changes the record's cells.
		return cells;
	}

	public int size() {
		return cells.length;
	}

	public int columnCount() {
		return cells.length;
	}

	public int indexOfCell(String colName) {
		return model.indexOfCell(colName);
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public void setPosition(int row) {
		position = row;
	}

	public int getPosition() {
		return position;
	}

	public void setRecordIndex(int index) {
		position = index;
	}

	public int getRecordIndex() {
		return position;
	}

	public void setRowID(int rowID) {
		position = rowID;
	}

	public int getRowID() {
		return position;
	}

	public JDbBufferCursor getDependCursor() {
		return null;
	}

	public void refresh() {
	}

	public void refresh(boolean isJoinLeft) {
	}

	public void refresh(int index) {
	}

	public void refresh(String colName) {
	}

	public void refresh(DbColDesc desc) {
	}

	public void update() {
	}

	public void update(int index) {
	}

	public void update(String colName) {
	}

	public void update(DbColDesc desc) {
	}
}
