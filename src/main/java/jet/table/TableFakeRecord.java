/*
 * Implements JRecord as a record with no columns: each cell and value lookup, the record model and
 * the depend cursor return null, size and columnCount are 0, and indexOfCell gives -1. The refresh
 * and update methods do nothing. Only the record index and the position are stored; getRowID
 * reports the record index, while setRowID ignores its argument.
 */
package jet.table;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * The record of a table that has no data: it has no cell, so its header and footer rows show
 * their own values.
 */
public class TableFakeRecord implements JRecord {
	/**
	 * Starts at -1 until setRecordIndex is called, so getRowID is -1 as well.
	 */
	private int recordIndex = -1;
	private int position;

	public DbValue getCell(int index) {
		return null;
	}

	public DbValue getCell(String colName) {
		return null;
	}

	public DbValue getCell(DbColDesc desc) {
		return null;
	}

	public DbValue[] getValueArray() {
		// An empty array rather than null, so a caller can loop over it without a null check.
		return new DbValue[0];
	}

	public int size() {
		return 0;
	}

	public void setRecordIndex(int index) {
		recordIndex = index;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public void refresh(boolean isJoinLeft) {
	}

	public DbValueable getValue(int index) {
		return null;
	}

	public DbValueable getValue(String colName) {
		return null;
	}

	public void setPosition(int row) {
		position = row;
	}

	public int getPosition() {
		return position;
	}

	public int columnCount() {
		return 0;
	}

	public int indexOfCell(String colName) {
		return -1;
	}

	public JRecordModel getRecordModel() {
		return null;
	}

	public JDbBufferCursor getDependCursor() {
		return null;
	}

	public void refresh() {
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

	public void setRowID(int rowID) {
	}

	public int getRowID() {
		return recordIndex;
	}
}
