package jet.dataengine8.core;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterFactory;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.DetailTupleFilter;
import com.mirevo.dataservice.relational.ARelationData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.IntListRowID;
import com.mirevo.dataservice.util.Int2DimensionArrayList;
import com.mirevo.dataservice.util.IntList;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.query.ComponentFilterQuery;

/**
 * Runs a component filter query: its result is a view of the rows of the base query's relation
 * that meet the component's filter. The view keeps the row IDs of the base relation, so a record
 * of the view is also the index of its record in the base data. The rows are chosen once, on the
 * task's run or on the first read, whichever comes first.
 */
public class FilterQueryTask extends AQueryTask {

	private final AQueryTask baseTask;

	private final FilterRelationData relation;

	/**
	 * @param base the relation of the base query
	 * @param baseTask the task of the base query, for its constant formulas, special fields and
	 *            fetch statistics
	 */
	public FilterQueryTask(ComponentFilterQuery query, IRelationData base, AQueryTask baseTask,
			DataEngineOption option) throws DSException {
		super("FilterQueryTask" + query.getQueryId(), query, option);
		this.baseTask = baseTask;
		// With no component filter the filter is null, and every row of the base relation is kept.
		DetailTupleFilter filter = query.getComponentFilter() == null ? null : TupleFilterFactory.getFilter(
				query.getComponentFilter(), base.getMetaData(), query.getParameterValues());
		this.relation = new FilterRelationData("FilterQuery" + query.getQueryId(), base, filter);
	}

	protected void doTask() throws DSException, JRStopEngineException {
		// Working out the rows here means the first read does not pay for the scan. A read that
		// races the run waits on the lock of rowIDs().
		relation.rowIDs();
	}

	protected Object getCrroectResult() throws DSException, JRStopEngineException {
		return relation;
	}

	protected void onCancel(CancelEvent e) throws DSException {
		super.onCancel(e);
		// The flag is checked once per row, so the scan throws DSException 5142 at its next row
		// and keeps no list.
		relation.canceled = true;
	}

	protected void onClose() throws DSException {
		relation.close();
	}

	protected DbValue[] getConstantFormulaValues() {
		return baseTask.getConstantFormulaValues();
	}

	public SpecialFields getSpecialFields() {
		return baseTask.getSpecialFields();
	}

	public FetchMessage getFetchMessage() throws DSException {
		return baseTask.getFetchMessage();
	}

	/** The rows of a relation that meet a filter, under the row IDs of the relation. */
	static class FilterRelationData extends ARelationData {

		private final IRelationData base;

		private final DetailTupleFilter filter;

		private IntList rowIDs;

		/**
		 * Volatile, because cancel sets it on one thread while rowIDs() scans on another.
		 */
		private volatile boolean canceled = false;

		FilterRelationData(String name, IRelationData base, DetailTupleFilter filter) {
			super(name);
			this.base = base;
			this.filter = filter;
		}

		/** The row IDs of the rows that meet the filter, worked out on the first call. */
		synchronized IntList rowIDs() throws DSException {
			// The list is worked out once. A scan that throws (cancel or read error) leaves it
			// null, so the next call scans again from the first row.
			if (rowIDs == null) {
				IntList list = new Int2DimensionArrayList();
				IRowID cursor = base.createRowID();
				ITuple tuple = base.createTuple();
				try {
					while (cursor.next()) {
						if (canceled)
							throw new DSException(5142, new Object[] { "the filter query has been canceled" });
						int rowID = cursor.getCurrentRowID();
						tuple.init(rowID);
						if (filter == null || filter.filterTuple(tuple))
							list.add(rowID);
					}
				} finally {
					// The tuple was made by the base relation, so it goes back there even when the
					// scan fails.
					base.removeTuple(tuple);
				}
				// Set only after the whole scan, so no caller sees a partial list.
				rowIDs = list;
			}
			return rowIDs;
		}

		public int getType() throws DSException {
			return base.getType();
		}

		public JRelationMetaData getMetaData() throws DSException {
			return base.getMetaData();
		}

		public boolean isEmpty() throws DSException {
			return rowIDs().isEmpty();
		}

		public IRowID createRowID() throws DSException {
			// The IDs are the base relation's own row IDs, so a cursor of this view can init a
			// tuple of the base.
			return new IntListRowID(rowIDs());
		}

		public long getIOTime() {
			return base.getIOTime();
		}

		/**
		 * Tuples are the base relation's, since the IDs they are inited with belong to it.
		 */
		protected ITuple createTupleReal() throws DSException {
			return base.createTuple();
		}

		protected void onRemoveTuple(ITuple tuple) throws DSException {
			base.removeTuple(tuple);
		}

		/** The base relation belongs to the base query and stays open. */
		protected void onClose() throws DSException {
		}
	}
}
