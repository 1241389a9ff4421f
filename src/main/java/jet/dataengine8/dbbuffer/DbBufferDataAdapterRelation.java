package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.IRelationData;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JDbBufferWriteAbleCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;

/**
 * Shows the rows of a relation as a data buffer that is only read: its records have the
 * relation's columns.
 */
public class DbBufferDataAdapterRelation implements JDbBufferData {

	private IRelationData relation;

	private RecordModelInfo model;

	private DbValue[] constantValues;

	/**
	 * @param fastPass whether the query streams its rows; the relation keeps them, so they can be
	 *            read again either way
	 * @param constantValues the values of the constant formulas of the query, which the records
	 *            start with in the columns of their names (a relation of no row has no value)
	 */
	public DbBufferDataAdapterRelation(IRelationData relation, boolean fastPass, DbValue[] constantValues)
			throws DSException {
		this.relation = relation;
		// The model comes from the relation's metadata, so the records have the relation's
		// columns.
		this.model = new RecordModelInfo(MetaDataTool.getCols(relation.getMetaData()));
		// Must not be null: every record made by a cursor loops over it.
		this.constantValues = constantValues;
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public JDbBufferCursor createCursor() {
		try {
			return new DbBufferCursor(model, relation) {
				// the records start with the constant values, which a relation of no row lacks
				public JRecord createRecord() {
					JRecord record = super.createRecord();
					for (int i = 0; i < constantValues.length; i++) {
						// Constants are matched to columns by name. A constant whose name is not
						// in the model is skipped.
						int c = model.indexOfCell(constantValues[i].getColDesc().getColName());
						if (c >= 0)
							record.getCell(c).setValue(constantValues[i]);
					}
					return record;
				}
			};
		} catch (DSException e) {
			// createCursor declares no checked exception, so the failure is rethrown unchecked.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public JDbBufferWriteAbleCursor createWriteAbleCursor() {
		throw new UnsupportedOperationException("the rows of a relation are only read");
	}

	public void addRecord(JRecord record) {
		throw new UnsupportedOperationException("the rows of a relation are only read");
	}

	/** The relation has all its rows already. */
	public void finish() {
	}

	/** The relation belongs to its owner, who closes it. */
	public void close() {
	}
}
