package jet.dataengine.api.dbbuffer;

import jet.connect.DbColDesc;
import jet.connect.Groupable;

/**
 * The columns of the records of a data buffer.
 */
public interface JRecordModel {
	/**
	 * The columns in record order. Index i here is cell i of a record.
	 */
	DbColDesc[] getColDescs();

	DbColDesc getColDesc(int index);

	/**
	 * Same as getColDescs().length.
	 */
	int countColumns();

	/** Index of the column with the given name (ignoring case), -1 when there is none. */
	int indexOfCell(String colName);

	/** Source of the grouped columns, null when the buffer has none. */
	Groupable getGroupable();

	/** Writes the columns to the debug log, indented by the given level. */
	void dump(int level);
}
