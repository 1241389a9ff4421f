package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.swap.RelationPool;

import java.util.ArrayList;
import java.util.List;

import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * A cursor over the rows of a reference cursor with more columns: the columns of the model that
 * the reference cursor has (same name, any case) are read from its records, the others are kept
 * in a pool of their own, a pool row being written the first time a row's record is updated.
 * Positions and row IDs are those of the reference cursor.
 */
public class DbBufferCursorFakeImpl implements JDbBufferCursor {

	private JDbBufferCursor refCursor;

	private JRecordModel model;

	// per model column: whether it comes from the reference cursor
	private boolean[] isRef;

	// per model column: its cell in the reference record, or its column (from 1) in the pool
	private int[] refIndex;

	// per pool column, from 0: its model column
	private int[] relation2All;

	// per position, from 1: the pool row written for it, 0 for none
	private int[] indexMap;

	private RelationPool rd;

	public DbBufferCursorFakeImpl(JDbBufferCursor refCursor, JRecordModel model) throws DSException {
		this.refCursor = refCursor;
		this.model = model;
		DbColDesc[] cols = model.getColDescs();
		JRecordModel refModel = refCursor.getRecordModel();
		isRef = new boolean[cols.length];
		refIndex = new int[cols.length];
		List local = new ArrayList();
		for (int i = 0; i < cols.length; i++) {
			// A column the reference model has is read from that cell of the reference record. Any
			// other column gets a column of its own in the pool.
			int index = refModel.indexOfCell(cols[i].getColName());
			if (index >= 0) {
				isRef[i] = true;
				refIndex[i] = index;
			} else {
				local.add(Integer.valueOf(i));
				// Pool columns count from 1 here. Example: model columns A, B, C where only B is
				// missing from the reference model give refIndex {a, 1, c} and relation2All {1}.
				refIndex[i] = local.size();
			}
		}
		relation2All = new int[local.size()];
		DbColDesc[] localCols = new DbColDesc[local.size()];
		for (int c = 0; c < relation2All.length; c++) {
			relation2All[c] = ((Integer) local.get(c)).intValue();
			localCols[c] = cols[relation2All[c]];
		}
		// The pool holds only the local columns, in model order.
		rd = new RelationPool("", MetaDataTool.convert2RelationMetaData(new RecordModel(localCols)));
		// Sized to the reference cursor's row count at construction. Rows the reference cursor
		// gets later have no entry.
		indexMap = new int[refCursor.size()];
	}

	public JDbBufferCursor getRefCursor() {
		return refCursor;
	}

	public boolean[] getIsRef() {
		return isRef;
	}

	public int[] getRefIndex() {
		return refIndex;
	}

	public int[] getRelation2All() {
		return relation2All;
	}

	public int[] getIndexMap() {
		return indexMap;
	}

	public RelationPool getRd() {
		return rd;
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public JRecord createRecord() {
		try {
			return new DbBufferRecordFake(rd.createTuple(), this);
		} catch (DSException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * This moves the reference cursor itself. A caller stepping through the reference cursor at
	 * the same time sees its position change.
	 */
	public boolean next() throws DSException {
		return refCursor.next();
	}

	public void beforeFirst() throws DSException {
		refCursor.beforeFirst();
	}

	public int getPosition() {
		return refCursor.getPosition();
	}

	public int size() throws DSException {
		return refCursor.size();
	}

	public int getCurrentEnd() {
		return refCursor.getCurrentEnd();
	}

	public int isNoRecord() throws java.sql.SQLException {
		return refCursor.isNoRecord();
	}

	/** The row ID of the position. */
	public int positionToRowID(int position) throws DSException {
		// The reference cursor may itself be a reference or fake cursor, so the row ID is asked
		// down the chain. For any other cursor type the position serves as the row ID.
		if (refCursor instanceof DbBufferCursor)
			return ((DbBufferCursor) refCursor).positionToRowID(position);
		if (refCursor instanceof DbBufferCursorRefImpl)
			return ((DbBufferCursorRefImpl) refCursor).positionToRowID(position);
		if (refCursor instanceof DbBufferCursorFakeImpl)
			return ((DbBufferCursorFakeImpl) refCursor).positionToRowID(position);
		return position;
	}

	/** The position of the row ID. */
	public int getPosition(int rowID) {
		if (refCursor instanceof DbBufferCursor)
			return ((DbBufferCursor) refCursor).getPosition(rowID);
		if (refCursor instanceof DbBufferCursorRefImpl)
			return ((DbBufferCursorRefImpl) refCursor).getPosition(rowID);
		if (refCursor instanceof DbBufferCursorFakeImpl)
			return ((DbBufferCursorFakeImpl) refCursor).getPosition(rowID);
		return rowID;
	}

	/** Closes the pool of the local columns; the reference cursor is not this cursor's. */
	public void close() {
		try {
			rd.close();
		} catch (DSException e) {
			// close declares no exception, so a failing pool close is only logged.
			DbBufferRecordFake.log.error(e.getMessage(), e);
		}
	}
}
