package jet.dataengine.api.dbbuffer;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.util.DbValueable;

/**
 * A record of a data buffer: the row at a 1-based position of the cursor it depends on. Cells are
 * reused for every row; refresh reloads them and update writes them back.
 */
public interface JRecord extends Record {
	/**
	 * The cell of the column with that descriptor.
	 */
	DbValue getCell(DbColDesc desc);

	/**
	 * Index is the 0-based column, not the row position.
	 */
	DbValueable getValue(int index);

	DbValueable getValue(String colName);

	/**
	 * Moves the record to a 1-based row. Refresh to load that row's values into the cells.
	 */
	void setPosition(int row);

	int getPosition();

	int columnCount();

	int indexOfCell(String colName);

	JRecordModel getRecordModel();

	/**
	 * The cursor whose rows this record reads.
	 */
	JDbBufferCursor getDependCursor();

	/**
	 * Loads the cells from the current row. Values set since the last update are lost.
	 */
	void refresh();

	void refresh(int index);

	void refresh(String colName);

	void refresh(DbColDesc desc);

	/**
	 * Writes the cells back to the current row.
	 */
	void update();

	void update(int index);

	void update(String colName);

	void update(DbColDesc desc);

	/**
	 * The row id, apart from the cursor position.
	 */
	void setRowID(int rowID) throws DSException;

	int getRowID() throws DSException;
}
