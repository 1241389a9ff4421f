package jet.dataengine8.dbbuffer;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.util.ArrayList;
import java.util.List;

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
 * A data buffer over the rows of a reference cursor: a row keeps the position of its record in
 * the reference cursor (-1 for the placeholder record) and the columns the reference cursor does
 * not have. The columns it has (same name, any case) are read from its records; column 0, the
 * group key, is always the buffer's own.
 */
public class DbBufferDataRefImpl implements JDbBufferData {

	private static DSLog log = DSLog.getDSLog(DbBufferDataRefImpl.class.getName());

	private JDbBufferCursor refCursor;

	private RecordModelInfo model;

	// per model column: whether it comes from the reference cursor
	private boolean[] isRef;

	// per model column: its cell in the reference record, or its column in the pool
	private int[] refIndex;

	// per pool column after the position, from 0: its model column
	private int[] relation2All;

	private RelationPool rd;

	private PooledRecord writer;

	private RecordFake fakeRecord;

	/**
	 * @param recordsPerPage and
	 * @param maxPages how much memory the buffer may take; the pool decides that itself
	 */
	public DbBufferDataRefImpl(JDbBufferCursor refCursor, RecordModelInfo model, long recordsPerPage,
			long maxPages) throws DSException {
		this.refCursor = refCursor;
		this.model = model;
		DbColDesc[] cols = model.getColDescs();
		JRecordModel refModel = refCursor.getRecordModel();
		isRef = new boolean[cols.length];
		refIndex = new int[cols.length];
		List local = new ArrayList();
		for (int i = 0; i < cols.length; i++) {
			// Column 0 is never looked up in the reference model. The group key gets a pool column
			// even when the reference model has a column of that name.
			int index = i == 0 ? -1 : refModel.indexOfCell(cols[i].getColName());
			if (index >= 0) {
				isRef[i] = true;
				refIndex[i] = index;
			} else {
				// Example: model columns K, A, B with only A in the reference model give K pool
				// column 2, B pool column 3, and relation2All {0, 2}.
				local.add(Integer.valueOf(i));
				// pool column 1 keeps the position in the reference cursor
				refIndex[i] = local.size() + 1;
			}
		}
		relation2All = new int[local.size()];
		// One more than the local columns: the first pool column keeps the reference position.
		DbColDesc[] poolCols = new DbColDesc[local.size() + 1];
		poolCols[0] = new DbColDesc("REF_POSITION", java.sql.Types.INTEGER, 10, 0, 1);//$NON-NLS-1$
		for (int c = 0; c < relation2All.length; c++) {
			relation2All[c] = ((Integer) local.get(c)).intValue();
			poolCols[c + 1] = cols[relation2All[c]];
		}
		rd = new RelationPool("", MetaDataTool.convert2RelationMetaData(new RecordModel(poolCols)));
		writer = new PooledRecord(rd);
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public JDbBufferCursor getRefCursor() {
		return refCursor;
	}

	boolean[] getIsRef() {
		return isRef;
	}

	int[] getRefIndex() {
		return refIndex;
	}

	int[] getRelation2All() {
		return relation2All;
	}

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
		// The writable cursor is the same class. Adding through it appends here, and adding at a
		// position overwrites that row.
		return newCursor();
	}

	private DbBufferCursorRefImpl newCursor() {
		try {
			return new DbBufferCursorRefImpl(this);
		} catch (DSException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** Adds the record, which stands at its position in the reference cursor. */
	public void addRecord(JRecord record) {
		// The record's own position is taken as its position in the reference cursor.
		addRecord(record, record.getPosition());
	}

	/**
	 * Adds the record's own columns as a new row that refers to the position of the reference
	 * cursor, -1 for the placeholder record; returns the row, -1 when it fails.
	 */
	public synchronized int addRecord(JRecord record, int refPosition) {
		DbColDesc[] cols = model.getColDescs();
		try {
			writer.reset();
			// The position goes first, then the local values in relation2All order. This matches
			// the order of the pool columns.
			writer.putInt(refPosition);
			for (int i = 0; i < relation2All.length; i++) {
				DbValue cell = record.getCell(relation2All[i]);
				int type = cols[relation2All[i]].sqlType;
				if (cell.bNull)
					writer.putNull(Types.sqlTypeToType(type));
				else
					DataMapTool.dbValue2PooledRecord(type, writer, cell);
			}
			// The new row is returned; -1 means the add failed and was logged.
			return rd.appendRecord(writer);
		} catch (DSException e) {
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	public void finish() {
		rd.appendFinished();
	}

	/** Closes the pool; the reference cursor belongs to the source buffer. */
	public void close() {
		try {
			rd.close();
		} catch (DSException e) {
			log.error(e.getMessage(), e);
		}
	}
}
