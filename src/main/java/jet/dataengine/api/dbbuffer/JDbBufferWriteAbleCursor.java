package jet.dataengine.api.dbbuffer;

import jet.dataengine.api.DSException;

/**
 * A cursor that adds rows to its buffer.
 */
public interface JDbBufferWriteAbleCursor extends JDbBufferCursor {
	/** Appends the record's values; the result is the new row's position. */
	int addRecord(JRecord record) throws DSException;

	/** Adds the record's values as the row at the given position; the result is that position. */
	int addRecord(JRecord record, int position) throws DSException;

	/**
	 * Ends the writing. Rows added after this are not part of the buffer.
	 */
	void finish();

	/** The kind of buffer: 1 for a buffer of padding rows written by the report engine. */
	int getType();
}
