package jet.dataengine8.core;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;

/**
 * A task that runs a query of the data engine: it knows its query and the options of the engine,
 * runs on a thread of its own unless the engine runs single threaded, and tells the values of its
 * constant formulas, its special fields and its fetch statistics.
 */
public abstract class AQueryTask extends ATask {

	private final JQuery taskQuery;

	protected final DataEngineOption option;

	protected AQueryTask(String taskName, JQuery query, DataEngineOption option) {
		super(taskName);
		this.taskQuery = query;
		this.option = option;
		// A null option counts as not single threaded.
		this.isSingleThread = option != null && option.isSingleThread();
	}

	public JQuery getQuery() {
		return taskQuery;
	}

	protected int getQueryId() throws DSException {
		return taskQuery.getQueryId();
	}

	/** The values of the constant formulas of the query, in their order. */
	protected abstract DbValue[] getConstantFormulaValues();

	public abstract SpecialFields getSpecialFields();

	/** When the rows were fetched, how many and in how long. */
	public abstract FetchMessage getFetchMessage() throws DSException;
}
