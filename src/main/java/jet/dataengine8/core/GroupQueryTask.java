package jet.dataengine8.core;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.util.SFT;
import jet.formula.JavaFormula;

/**
 * Runs a group query: the rows of its base query are grouped by the group engine (a DataBuffer)
 * and the result is the root group.
 */
public class GroupQueryTask extends AQueryTask {

	private final JGroupQuery groupQuery;

	private final JavaFormula formula;

	private final JDbBufferData source;

	private final JRelationMetaData metaData;

	private final SpecialFields specialFields;

	private final FetchMessage fetchMessage = new FetchMessage();

	private DataBuffer buffer;

	/**
	 * -1 means not counted yet.
	 */
	private int totalRecord = -1;

	// whether the group tree is kept for reuse when the query is closed
	private boolean reuse = false;

	/**
	 * @param source the rows of the base query
	 * @param metaData the columns of the base query
	 */
	public GroupQueryTask(JGroupQuery query, JDbBufferData source, JRelationMetaData metaData,
			SpecialFields specialFields, DataEngineOption option) throws DSException {
		super("GroupQueryTask" + query.getQueryId(), query, option);
		this.groupQuery = query;
		this.formula = query.getJavaFormula();
		this.source = source;
		this.metaData = metaData;
		this.specialFields = specialFields;
		// made here, so that readers of the root wait on it while the task runs
		buffer = new DataBuffer(groupQuery, formula, source, metaData);
		buffer.setTask(this);
	}

	protected void doTask() throws DSException, JRStopEngineException {
		fetchMessage.setFetchDate(System.currentTimeMillis());
		fetchMessage.setFetchTime(System.currentTimeMillis());
		buffer.start(taskName);
	}

	/** Whether the group tree is kept for reuse when the query is closed. */
	public boolean isReuse() {
		return reuse;
	}

	public void setReuse(boolean reuse) {
		this.reuse = reuse;
	}

	protected Object getCrroectResult() throws DSException, JRStopEngineException {
		return buffer.getRoot();
	}

	protected void onCancel(CancelEvent e) throws DSException {
		super.onCancel(e);
		// Cancel goes to the group engine as well, so a grouping in progress stops.
		if (buffer != null)
			buffer.cancel(e);
	}

	protected void onClose() throws DSException {
		if (buffer != null)
			buffer.clear();
	}

	/** The number of rows of the base query, counted once. */
	public synchronized int getTotalRecord() {
		// Counted by a full pass of a fresh cursor over the base rows. The count is kept only when
		// the pass ends without error.
		if (totalRecord < 0) {
			int count = 0;
			JDbBufferCursor cursor = source.createCursor();
			try {
				while (cursor.next())
					count++;
			} catch (DSException e) {
				// On a read error the count so far is returned and not kept, so the next call
				// counts again.
				return count;
			}
			totalRecord = count;
		}
		return totalRecord;
	}

	protected DbValue[] getConstantFormulaValues() {
		// An empty array, not null: this task takes no constant formula values.
		return SFT.ZERO_DBVALUE_ARRAY;
	}

	public SpecialFields getSpecialFields() {
		return specialFields;
	}

	public FetchMessage getFetchMessage() {
		return fetchMessage;
	}
}
