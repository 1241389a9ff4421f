package jet.dataengine8.dbbuffer;

import com.mirevo.dataservice.relational.IRelationData;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;

/**
 * Shows the rows of a relation that is a view of the rows of an original relation as a data
 * buffer that is only read; its records also give the values of their original records.
 */
public class DbBufferDataRefAdapterRelation extends DbBufferDataAdapterRelation {

	private IRelationData relation;

	private IRelationData base;

	/**
	 * @param base the relation of the original data
	 */
	public DbBufferDataRefAdapterRelation(IRelationData relation, boolean fastPass, DbValue[] constantValues,
			IRelationData base) throws DSException {
		super(relation, fastPass, constantValues);
		this.relation = relation;
		// The base relation is kept so that each cursor gets its own cursor over it.
		this.base = base;
	}

	public JDbBufferCursor createCursor() {
		try {
			// Each cursor also opens a cursor on the base relation and closes it when it is
			// closed.
			return new DbBufferCursorAdapterRelation(getRecordModel(), relation, base);
		} catch (DSException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
