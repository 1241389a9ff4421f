package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.swap.PooledRecord;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.util.DSLog;

/**
 * A cursor over the rows of a data buffer, at positions from 1; a row's position is its row ID
 * in the buffer's pool. Records are written through the cursor too.
 */
public class DbBufferCursor implements JDbBufferWriteAbleCursor {

	private static DSLog log = DSLog.getDSLog(DbBufferCursor.class.getName());

	private DbBufferDataImpl data;

	private IRowID rowIDs;

	public DbBufferCursor(DbBufferDataImpl data) throws DSException {
		this.data = data;
		this.rowIDs = data.getRd().createRowID();
	}

	public JRecordModel getRecordModel() {
		return data.getRecordModel();
	}

	public JRecord createRecord() {
		return new DbBufferRecord(new PooledRecord(data.getRd()), this);
	}

	public boolean next() {
		try {
			return rowIDs.next();
		} catch (DSException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	public void beforeFirst() {
		try {
			rowIDs.beforeFirst();
		} catch (DSException e) {
			log.error(e.getMessage(), e);
		}
	}

	public int getPosition() {
		try {
			return (int) rowIDs.getPosition();
		} catch (DSException e) {
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	/** The number of rows, once all are in. */
	public int size() {
		try {
			return rowIDs.size();
		} catch (DSException e) {
			log.error(e.getMessage(), e);
			return 0;
		}
	}

	/** The number of rows there are now. */
	public int getCurrentEnd() {
		return data.getRd().getLoadedCount();
	}

	public boolean isNoRecord() {
		try {
			return data.getRd().isEmpty();
		} catch (DSException e) {
			log.error(e.getMessage(), e);
			return true;
		}
	}

	/** The row ID of the position. */
	public int I(int position) throws DSException {
		return rowIDs.getRowID(position);
	}

	/** The position of the row ID, -1 when it is not there. */
	public int getPosition(int rowID) {
		return rowIDs.getPosition(rowID);
	}

	public int addRecord(JRecord record) {
		return data.append(record);
	}

	/** Writes the record over the row at the position. */
	public int addRecord(JRecord record, int position) {
		record.setPosition(position);
		record.update();
		return position;
	}

	public void finish() {
		data.finish();
	}

	public int getType() {
		return 0;
	}

	public void close() {
		rowIDs = null;
	}
}
