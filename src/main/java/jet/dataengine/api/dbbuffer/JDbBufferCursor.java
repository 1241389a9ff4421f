package jet.dataengine.api.dbbuffer;

import java.sql.SQLException;

import jet.dataengine.api.DSException;

/**
 * A cursor over the rows of a data buffer. Positions are 1-based; next moves to the following
 * row and tells whether there is one.
 */
public interface JDbBufferCursor {
	/**
	 * The columns of every row this cursor returns.
	 */
	JRecordModel getRecordModel();

	/** A record that reads the rows of this cursor. */
	JRecord createRecord() throws DSException;

	/**
	 * Call next once before reading the first row. A false result leaves no current row.
	 */
	boolean next() throws DSException;

	/**
	 * Goes back before row 1, so the next call to next reads the first row again.
	 */
	void beforeFirst() throws DSException;

	/**
	 * The current row, 1-based.
	 */
	int getPosition();

	/** The number of rows in the buffer. */
	int size() throws DSException;

	/** The number of rows fetched so far, while the buffer is still being filled. */
	int getCurrentEnd();

	/** The record status of the source: 2 when it holds no records. */
	int isNoRecord() throws SQLException;

	/**
	 * Closing the cursor ends its reading.
	 */
	void close() throws DSException;
}
