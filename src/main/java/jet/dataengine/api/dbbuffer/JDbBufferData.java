package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;

/**
 * The rows of a query result, filled with addRecord until finish, read through cursors.
 */
public interface JDbBufferData {
	/**
	 * The columns every added record must match.
	 */
	JRecordModel getRecordModel();

	JDbBufferCursor createCursor();

	JDbBufferWriteAbleCursor createWriteAbleCursor();

	/**
	 * Records are added in row order, before finish.
	 */
	void addRecord(JRecord record);

	/**
	 * After finish the buffer takes no more records, and size counts every row.
	 */
	void finish();

	void close() throws DSException;
}
