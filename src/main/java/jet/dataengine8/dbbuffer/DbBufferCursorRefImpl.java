package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.swap.PooledRecord;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * A cursor over the rows of a buffer that refers to a reference cursor; its records read the
 * referred columns through a record of the reference cursor.
 */
public class DbBufferCursorRefImpl implements JDbBufferWriteAbleCursor {

	final DbBufferDataRefImpl implBufferData;

	private DbBufferCursor rows;

	public DbBufferCursorRefImpl(DbBufferDataRefImpl data) throws DSException {
		this.implBufferData = data;
		// The rows are those of this buffer's pool, so position and size are the buffer's, not the
		// reference cursor's.
		this.rows = new DbBufferCursor(data.getRecordModel(), data.getRd());
	}

	public JDbBufferCursor getRefCursor() {
		return implBufferData.getRefCursor();
	}

	public boolean[] getIsRef() {
		return implBufferData.getIsRef();
	}

	public int[] getRefIndex() {
		return implBufferData.getRefIndex();
	}

	public int[] getRelation2All() {
		return implBufferData.getRelation2All();
	}

	public JRecordModel getRecordModel() {
		return implBufferData.getRecordModel();
	}

	public JRecord createRecord() {
		try {
			// Each record gets its own reader on the pool, so records of one cursor do not share a
			// read position.
			return new DbBufferRecordRef(new PooledRecord(implBufferData.getRd()), this);
		} catch (DSException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public boolean next() {
		return rows.next();
	}

	public void beforeFirst() {
		rows.beforeFirst();
	}

	public int getPosition() {
		return rows.getPosition();
	}

	public int size() {
		return rows.size();
	}

	public int getCurrentEnd() {
		return rows.getCurrentEnd();
	}

	public int isNoRecord() {
		return rows.isNoRecord();
	}

	/** The row ID of the position. */
	public int positionToRowID(int position) throws DSException {
		return rows.positionToRowID(position);
	}

	/** The position of the row ID, -1 when it is not there. */
	public int getPosition(int rowID) {
		return rows.getPosition(rowID);
	}

	/** Adds the record, which stands at its position in the reference cursor. */
	public int addRecord(JRecord record) {
		// The record's position is taken as its position in the reference cursor and stored in the
		// new row.
		return implBufferData.addRecord(record, record.getPosition());
	}

	/** Writes the record over the row at the position. */
	public int addRecord(JRecord record, int position) {
		// Nothing is appended: the record's values are written over the existing row, and the
		// position comes back unchanged.
		record.setPosition(position);
		record.update();
		return position;
	}

	public void finish() {
		implBufferData.finish();
	}

	public int getType() {
		return 0;
	}

	public void close() {
		// Only the row cursor is closed. The pool belongs to the buffer data and is closed by its
		// close.
		rows.close();
	}
}
