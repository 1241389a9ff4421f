package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * A cursor over the rows of a relation whose rows are a view of the rows of the original data:
 * the row ID of a position is the index of its record in the original data. When the original
 * relation is given, its records can be read with the records of the cursor.
 */
public class DbBufferCursorAdapterRelation extends DbBufferCursor {

	private IRelationData relation;

	private DbBufferCursor baseCursor;

	public DbBufferCursorAdapterRelation(JRecordModel model, IRelationData relation) throws DSException {
		this(model, relation, null);
	}

	/**
	 * @param base the relation of the original data, null when its records are not read
	 */
	public DbBufferCursorAdapterRelation(JRecordModel model, IRelationData relation, IRelationData base)
			throws DSException {
		super(model, relation);
		this.relation = relation;
		// The base cursor uses the base relation's own columns, so its records hold every column
		// of the original record and not only those of this cursor's model.
		if (base != null)
			baseCursor = new DbBufferCursor(new RecordModel(MetaDataTool.getCols(base.getMetaData())), base);
	}

	/** The cursor over the original data, null when it is not read. */
	public DbBufferCursor getBaseCursor() {
		return baseCursor;
	}

	public JRecord createRecord() {
		try {
			return new DbBufferRecordRefAdapt(relation.createTuple(), this);
		} catch (DSException e) {
			// createRecord declares no checked exception, so the failure is rethrown unchecked and
			// carries only the message.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/** The index in the original data of the record at the position, -1 when there is none. */
	public int getOriginalRecordIndex(int position) {
		try {
			return positionToRowID(position);
		} catch (DSException e) {
			// A position without a row ID gives -1 instead of the checked exception.
			return -1;
		}
	}

	public void close() {
		super.close();
		// The base cursor was made by this cursor's constructor, so it is closed with this cursor.
		if (baseCursor != null)
			baseCursor.close();
	}
}
