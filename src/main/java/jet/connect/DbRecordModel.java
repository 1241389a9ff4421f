package jet.connect;

/**
 * The columns of a record and the record that currently holds a row of them. A DbBuffer built on
 * the model makes that record read its rows back from the buffer.
 */
public class DbRecordModel {
	private DbColDesc[] colDescs;
	private Groupable groupable;
	public Record currentRecord;
	/**
	 * Null until a DbBuffer is built on the model; the record reads and writes rows only while it
	 * is set.
	 */
	DbBuffer buffer;

	public DbRecordModel(DbColDesc[] colDescs, Groupable groupable) {
		this.colDescs = colDescs;
		this.groupable = groupable;
		// Made last, because the DbRecord constructor reads the column descriptors from this
		// model.
		currentRecord = new DbRecord(this);
	}

	public DbColDesc[] getColDescs() {
		return colDescs;
	}

	public int countColumns() {
		return colDescs.length;
	}

	public Groupable getGroupable() {
		return groupable;
	}

	/** Index of the column with the given name (ignoring case), -1 when there is none. */
	public int indexOfCell(String colName) {
		for (int i = 0; i < colDescs.length; i++) {
			// Columns without a name are skipped, a null name finds nothing, and with duplicate
			// names the first one wins.
			if (colDescs[i].colName != null && colDescs[i].colName.equalsIgnoreCase(colName))
				return i;
		}
		return -1;
	}
}
