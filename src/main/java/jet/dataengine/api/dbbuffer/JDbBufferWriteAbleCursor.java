package jet.dataengine.api.dbbuffer;

/**
 * A cursor that adds rows to its buffer.
 */
public interface JDbBufferWriteAbleCursor extends JDbBufferCursor {
	/** Appends the record's values; the result is the new row's position. */
	int addRecord(JRecord record);

	/** Adds the record's values as the row at the given position; the result is that position. */
	int addRecord(JRecord record, int position);

	void finish();

	/** The kind of buffer: 1 for a buffer of padding rows written by the report engine. */
	int getType();
}
