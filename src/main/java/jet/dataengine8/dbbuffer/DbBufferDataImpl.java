package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.util.DSLog;

/**
 * A data buffer whose records are kept in a relation pool, one row a record. Records are added,
 * then finish is called; cursors read them at positions from 1.
 */
public class DbBufferDataImpl implements JDbBufferData {

	private static DSLog log = DSLog.getDSLog(DbBufferDataImpl.class.getName());

	private RecordModelInfo model;

	private RelationPool rd;

	private PooledRecord writer;

	private RecordFake fakeRecord;

	/**
	 * @param memorySize and
	 * @param blockSize how much memory the buffer may take; the pool decides that itself
	 */
	public DbBufferDataImpl(RecordModelInfo model, long memorySize, long blockSize) throws DSException {
		this.model = model;
		this.rd = new RelationPool("", MetaDataTool.convert2RelationMetaData(model));
		this.writer = new PooledRecord(rd);
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	/** The pool holding the records. */
	public RelationPool getRd() {
		return rd;
	}

	/** Makes the placeholder record of the buffer, for a source that has no record. */
	public void setFakeRecord(DbBufferDataAdapterRelation source) {
		fakeRecord = new RecordFake(model);
	}

	public RecordFake getFakeRecord() {
		return fakeRecord;
	}

	public JDbBufferCursor createCursor() {
		return newCursor();
	}

	public JDbBufferWriteAbleCursor createWriteAbleCursor() {
		DbBufferCursor cursor = newCursor();
		cursor.type = 1;
		return cursor;
	}

	private DbBufferCursor newCursor() {
		try {
			return new DbBufferCursor(this);
		} catch (DSException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void addRecord(JRecord record) {
		append(record);
	}

	/** Adds the record's values as a new row; returns its position, -1 when it fails. */
	synchronized int append(JRecord record) {
		DbColDesc[] cols = model.getColDescs();
		try {
			writer.reset();
			for (int i = 0; i < cols.length; i++) {
				DbValue cell = record.getCell(i);
				if (cell.bNull)
					writer.putNull(Types.sqlTypeToType(cols[i].sqlType));
				else
					DataMapTool.dbValue2PooledRecord(cols[i].sqlType, writer, cell);
			}
			return rd.appendRecord(writer);
		} catch (DSException e) {
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	public void finish() {
		rd.appendFinished();
	}

	public void close() {
		try {
			rd.close();
		} catch (DSException e) {
			log.error(e.getMessage(), e);
		}
	}
}
