package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.ITuple;

import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordConvertor;

/**
 * A record of a cursor over a relation whose rows are a view of the original data; with the
 * original relation, refreshAll also gives the values of the original record.
 */
public class DbBufferRecordRefAdapt extends DbBufferRecord {

	private DbBufferCursorAdapterRelation cursor;

	private JRecord baseRecord;

	private JRecord dependRecord;

	private RecordConvertor convertor, baseConvertor;

	public DbBufferRecordRefAdapt(ITuple tuple, DbBufferCursorAdapterRelation cursor) {
		super(tuple, cursor);
		this.cursor = cursor;
		if (cursor.getBaseCursor() != null)
			baseRecord = cursor.getBaseCursor().createRecord();
	}

	/** The index in the original data of the record at the position. */
	public int getOriginalRecordIndex(int position) {
		return cursor.getOriginalRecordIndex(position);
	}

	public int getOriginalRecordIndex() {
		return getOriginalRecordIndex(getPosition());
	}

	/**
	 * Reads the row at the position and puts its values, and those of its original record, into
	 * the parent's cells of the same name.
	 */
	public void refreshAll(JRecord parent, int pos) throws DSException {
		// Convertors are rebuilt only when the parent is a different object, compared by identity,
		// not by model.
		if (parent != dependRecord) {
			convertor = new RecordConvertor(getRecordModel(), parent.getRecordModel());
			if (baseRecord != null)
				baseConvertor = new RecordConvertor(baseRecord.getRecordModel(), parent.getRecordModel());
			dependRecord = parent;
		}
		// The base values are converted first and this record's values last. Where both have a
		// column of the parent's, the parent keeps this record's value.
		if (baseRecord != null) {
			// The base row is the original index of pos, -1 when the position has none.
			baseRecord.setRowID(getOriginalRecordIndex(pos));
			baseRecord.refresh();
			baseConvertor.convert(baseRecord, parent);
		}
		setPosition(pos);
		refresh();
		convertor.convert(this, parent);
	}
}
