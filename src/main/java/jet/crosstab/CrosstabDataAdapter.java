/*
 * Wraps a CrosstabData as a JRecord, so formula code can read the current crosstab cell like any
 * record. Reads by column name or column descriptor look in the formula values first, and because
 * CrosstabData upper-cases names on both put and get, that lookup ignores case; when no formula
 * value is found they fall back to the wrapped record. Reads by index, and the positioning,
 * refresh, update and row-id calls, go straight to the record. With no data or no record set,
 * reads give null, counts give 0, positions and indices give -1, and the calls that change state
 * do nothing. Only the reference to the data is kept, so values set on that CrosstabData after
 * setCrosstabData are still seen.
 */
package jet.crosstab;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * The record a crosstab formula reads: the values of the formulas run for the current cell, and
 * the cells of the crosstab's record for every other name.
 */
public class CrosstabDataAdapter implements JRecord {
	private CrosstabData data;

	public void setCrosstabData(CrosstabData data) {
		this.data = data;
	}

	public CrosstabData getCrosstabData() {
		return data;
	}

	private JRecord record() {
		return data == null ? null : data.getRecord();
	}

	/**
	 * A formula value stored under a name hides a record column of the same name. A null name
	 * skips the formula lookup, because getFormulaValue returns null for it, and goes to the
	 * record.
	 */
	public DbValue getCell(String colName) {
		DbValue v = data == null ? null : data.getFormulaValue(colName);
		if (v != null)
			return v;
		JRecord r = record();
		return r == null ? null : r.getCell(colName);
	}

	/**
	 * Reads by index never see formula values, so getCell(i) and getCell(name) can differ for the
	 * same column when a formula shares its name.
	 */
	public DbValue getCell(int index) {
		JRecord r = record();
		return r == null ? null : r.getCell(index);
	}

	/**
	 * desc must not be null: its column name is read before any check is made.
	 */
	public DbValue getCell(DbColDesc desc) {
		DbValue v = data == null ? null : data.getFormulaValue(desc.getColName());
		if (v != null)
			return v;
		JRecord r = record();
		return r == null ? null : r.getCell(desc);
	}

	/**
	 * Delegates to getCell, so the name overload below also prefers formula values.
	 */
	public DbValueable getValue(int index) {
		return getCell(index);
	}

	public DbValueable getValue(String colName) {
		return getCell(colName);
	}

	/**
	 * Gives an empty array rather than null when there is no record, so callers can loop without a
	 * null check.
	 */
	public DbValue[] getValueArray() {
		JRecord r = record();
		return r == null ? new DbValue[0] : r.getValueArray();
	}

	public int size() {
		JRecord r = record();
		return r == null ? 0 : r.size();
	}

	public void setRecordIndex(int index) {
		JRecord r = record();
		if (r != null)
			r.setRecordIndex(index);
	}

	public int getRecordIndex() {
		JRecord r = record();
		return r == null ? -1 : r.getRecordIndex();
	}

	public void refresh(boolean isJoinLeft) {
		JRecord r = record();
		if (r != null)
			r.refresh(isJoinLeft);
	}

	public void setPosition(int row) {
		JRecord r = record();
		if (r != null)
			r.setPosition(row);
	}

	public int getPosition() {
		JRecord r = record();
		return r == null ? -1 : r.getPosition();
	}

	public int columnCount() {
		JRecord r = record();
		return r == null ? 0 : r.columnCount();
	}

	public int indexOfCell(String colName) {
		JRecord r = record();
		return r == null ? -1 : r.indexOfCell(colName);
	}

	public JRecordModel getRecordModel() {
		JRecord r = record();
		return r == null ? null : r.getRecordModel();
	}

	public JDbBufferCursor getDependCursor() {
		JRecord r = record();
		return r == null ? null : r.getDependCursor();
	}

	public void refresh() {
		JRecord r = record();
		if (r != null)
			r.refresh();
	}

	public void refresh(int index) {
		JRecord r = record();
		if (r != null)
			r.refresh(index);
	}

	public void refresh(String colName) {
		JRecord r = record();
		if (r != null)
			r.refresh(colName);
	}

	public void refresh(DbColDesc desc) {
		JRecord r = record();
		if (r != null)
			r.refresh(desc);
	}

	public void update() {
		JRecord r = record();
		if (r != null)
			r.update();
	}

	public void update(int index) {
		JRecord r = record();
		if (r != null)
			r.update(index);
	}

	public void update(String colName) {
		JRecord r = record();
		if (r != null)
			r.update(colName);
	}

	public void update(DbColDesc desc) {
		JRecord r = record();
		if (r != null)
			r.update(desc);
	}

	/**
	 * With no record this does nothing and throws nothing, and getRowID gives -1.
	 */
	public void setRowID(int rowID) throws DSException {
		JRecord r = record();
		if (r != null)
			r.setRowID(rowID);
	}

	public int getRowID() throws DSException {
		JRecord r = record();
		return r == null ? -1 : r.getRowID();
	}
}
