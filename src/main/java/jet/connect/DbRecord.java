package jet.connect;

/**
 * The record of a DbRecordModel: one typed cell per column. When the model has a buffer, moving
 * the record to an index and refreshing it copies that buffered row into the cells.
 */
public class DbRecord implements Record {
	private DbRecordModel model;
	private DbValue[] cells;
	private int recordIndex = -1;

	/**
	 * Makes one empty cell per column descriptor, in the model's column order, so cell i belongs
	 * to column i.
	 */
	public DbRecord(DbRecordModel model) {
		this.model = model;
		DbColDesc[] descs = model.getColDescs();
		cells = new DbValue[descs.length];
		for (int i = 0; i < descs.length; i++)
			cells[i] = DbValue.makeDbValue(descs[i]);
	}

	public DbValue getCell(int index) {
		return cells[index];
	}

	public DbValue getCell(String colName) {
		int index = model.indexOfCell(colName);
		// An unknown name throws instead of returning null; model.indexOfCell can test the name
		// first.
		if (index == -1)
			throw new ArrayIndexOutOfBoundsException("column not found [" + colName + "]");
		return cells[index];
	}

	public DbValue[] getValueArray() {
		// The cells themselves, not a copy: setting a value in the array changes the record.
		return cells;
	}

	public int size() {
		return cells.length;
	}

	public void setRecordIndex(int index) {
		recordIndex = index;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	public void refresh(boolean isJoinLeft) {
		// Index -1 means the record stands on no row; without a buffer the cells keep whatever was
		// set last.
		if (model.buffer != null && recordIndex >= 0)
			model.buffer.readRecord(recordIndex, cells);
	}

	/** Writes the column's cell into the buffered row the record stands on. */
	public void update(DbColDesc desc) {
		if (model.buffer == null || recordIndex < 0)
			return;
		DbColDesc[] descs = model.getColDescs();
		int index = -1;
		// The same descriptor object is matched first; a descriptor from elsewhere falls back to a
		// case-insensitive name match, and an unknown column writes nothing.
		for (int i = 0; i < descs.length; i++) {
			if (descs[i] == desc) {
				index = i;
				break;
			}
		}
		if (index == -1)
			index = model.indexOfCell(desc.colName);
		if (index != -1)
			model.buffer.writeCell(recordIndex, index, cells[index]);
	}
}
