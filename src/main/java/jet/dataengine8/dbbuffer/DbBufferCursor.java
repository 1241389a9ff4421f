package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.util.DSLog;

/**
 * A cursor over the rows of a data buffer, at positions from 1, mapped to the row IDs of the
 * relation holding them. Records are written through the cursor of a buffer that can be written.
 */
public class DbBufferCursor implements JDbBufferWriteAbleCursor {

	private static DSLog log = DSLog.getDSLog(DbBufferCursor.class.getName());

	private JRecordModel model;

	private IRelationData relation;

	/** The buffer written through this cursor, null for a buffer that is only read. */
	private DbBufferDataImpl data;

	private IRowID rowIDs;

	/** 1 for a cursor that writes the report engine's padding rows, else 0. */
	int type;

	public DbBufferCursor(DbBufferDataImpl data) throws DSException {
		this(data.getRecordModel(), data.getRd());
		this.data = data;
	}

	public DbBufferCursor(JRecordModel model, IRelationData relation) throws DSException {
		this.model = model;
		this.relation = relation;
		// Row IDs are made once per cursor. After close() the methods that use them cannot be
		// called.
		this.rowIDs = relation.createRowID();
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public JRecord createRecord() {
		ITuple tuple;
		// A pool gets a PooledRecord bound to it. For other relations a DSException becomes
		// unchecked, keeping only its message.
		if (relation instanceof RelationPool) {
			tuple = new PooledRecord((RelationPool) relation);
		} else {
			try {
				tuple = relation.createTuple();
			} catch (DSException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}
		return new DbBufferRecord(tuple, this);
	}

	public boolean next() {
		try {
			return rowIDs.next();
		} catch (DSException e) {
			// Errors are logged and mapped to plain results: next false, getPosition -1, size 0,
			// isNoRecord 2 (the same as no rows).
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
			// The position is cast to int.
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
		// A pool counts only the rows loaded so far, which can be fewer than size() while loading.
		if (relation instanceof RelationPool)
			return ((RelationPool) relation).getLoadedCount();
		return size();
	}

	public int isNoRecord() {
		try {
			return relation.isEmpty() ? 2 : 0;
		} catch (DSException e) {
			log.error(e.getMessage(), e);
			return 2;
		}
	}

	/** The row ID of the position; a position beyond the rows (as 1 of no rows) is a DSException. */
	public int positionToRowID(int position) throws DSException {
		try {
			// An out-of-range position becomes a DSException.
			return rowIDs.getRowID(position);
		} catch (IndexOutOfBoundsException e) {
			throw new DSException("no row at position " + position, e);
		}
	}

	/** The position of the row ID, -1 when it is not there. */
	public int getPosition(int rowID) {
		return rowIDs.getPosition(rowID);
	}

	public int addRecord(JRecord record) {
		return writable().append(record);
	}

	private DbBufferDataImpl writable() {
		if (data == null)
			throw new UnsupportedOperationException("the buffer is only read");
		return data;
	}

	/** Writes the record over the row at the position. */
	public int addRecord(JRecord record, int position) {
		// This path does not go through writable(), so a read-only cursor gets no
		// UnsupportedOperationException here.
		record.setPosition(position);
		record.update();
		return position;
	}

	public void finish() {
		// Fails with UnsupportedOperationException on a read-only cursor.
		writable().finish();
	}

	public int getType() {
		return type;
	}

	public void close() {
		// Only the row IDs are dropped. The relation and the buffer stay referenced.
		rowIDs = null;
	}
}
