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

	/**
	 * @param fastPass whether the query streams its rows; the relation keeps them, so they can be
	 *            read again either way
	 * @param constantValues the values of the constant formulas of the query, which are not
	 *            columns of the relation
	 */
	public DbBufferDataAdapterRelation(IRelationData relation, boolean fastPass, DbValue[] constantValues)
			throws DSException {
		this.relation = relation;
		this.model = new RecordModelInfo(MetaDataTool.getCols(relation.getMetaData()));
	}

	public JRecordModel getRecordModel() {
		return model;
	}

	public JDbBufferCursor createCursor() {
		try {
			return new DbBufferCursor(model, relation);
		} catch (DSException e) {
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
