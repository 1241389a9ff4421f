package jet.dataengine8.core;

import com.mirevo.dataservice.relational.IRelationData;

import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.IQueryEngine;
import jet.dataengine8.core.queryengine.ProductQueryEngine;
import jet.dataengine8.core.queryengine.impl.AQueryEngine;
import jet.dataengine8.core.queryengine.impl.DemandQueryEngineImpl;
import jet.dataengine8.core.queryengine.impl.ProductQueryEngineImpl;
import jet.dataengine8.core.queryengine.impl.ResultSetQueryEngineImpl;
import jet.dataengine8.core.queryengine.impl.WebServiceDataSourceQueryEngineImpl;
import jet.dataengine8.core.queryengine.impl.XMLDataSourceQueryEngineImpl;
import jet.dataengine8.core.queryengine.transform.AQueryInfo;
import jet.dataengine8.core.queryengine.transform.DemandQueryInfo;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.dataengine8.core.queryengine.transform.ResultSetQueryInfo;
import jet.dataengine8.core.queryengine.transform.UDCatQueryInfo;
import jet.dataengine8.core.queryengine.transform.WebServiceDataSourceQueryInfo;
import jet.dataengine8.core.queryengine.transform.XMLDataSourceQueryInfo;
import jet.dataengine8.query.ARawDataQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.util.SFT;
import jet.universe.JetUConnection;
import jet.universe.JetUWebServiceConnection;
import jet.universe.JetUXMLConnection;

/**
 * Runs a raw data query: the query engine of its kind is made (and its relation with it) when the
 * task is made, and the task's run fills the relation. A data source query of a relational
 * catalog connection runs on the product engine, which pushes what it can into the SQL; a dynamic
 * query runs on the result set engine; the rest (XML, web service, on-demand SQL) run on the
 * engine of the query info the query transform gives.
 */
public class RawDataQueryTask extends AQueryTask {

	private final ARawDataQuery rawQuery;

	private final IQueryEngine engine;

	private final FetchMessage fetchMessage;

	public RawDataQueryTask(ARawDataQuery query, DataEngineOption option) throws DSException {
		this(query, query, option);
	}

	/**
	 * @param owner the query the task is known by, when the query run is made from it (an
	 *            iterative query is run as a dynamic query on the rows of its base)
	 */
	public RawDataQueryTask(JQuery owner, ARawDataQuery query, DataEngineOption option) throws DSException {
		super("RawDataQueryTask" + query.getQueryId(), owner, option);
		this.rawQuery = query;
		// A JDBC drivers config the query already has wins over the one of the engine option.
		RawDataQueryOption queryOption = query.getOption();
		// the shared default option is left as it is
		if (option != null && queryOption != null && queryOption != RawDataQueryOption.defaultOption
				&& queryOption.getjdbcDriversConfig() == null)
			queryOption.setjdbcDriversConfig(option.getJdbcDriversConfig());
		FetchMessage message = new FetchMessage();
		// The engine, and so the relation, exists before the task runs, so the relation can be
		// handed out early.
		this.engine = createEngine(query, message);
		// The engine's own fetch message is used when it keeps one. Otherwise the task uses the
		// one given to the engine when it was made.
		this.fetchMessage = engine instanceof AQueryEngine && ((AQueryEngine) engine).getFetchMessage() != null
				? ((AQueryEngine) engine).getFetchMessage() : message;
	}

	private static IQueryEngine createEngine(ARawDataQuery query, FetchMessage message) throws DSException {
		// A dynamic query is a data source query too, but it never runs on the product engine.
		if (query instanceof DataSourceQuery && !(query instanceof DynamicQuery) && isRelational(query))
			return new ProductQueryEngineImpl((DataSourceQuery) query, null, query.getSorter(), message);
		AQueryInfo info = new QueryTransform().getQueryInfo(query, null, query.getSorter(), message);
		if (info instanceof UDCatQueryInfo)
			return new ResultSetQueryEngineImpl((UDCatQueryInfo) info, new Vector[] { new Vector() });
		if (info instanceof ResultSetQueryInfo)
			return new ResultSetQueryEngineImpl((ResultSetQueryInfo) info, new Vector[] { new Vector() });
		if (info instanceof XMLDataSourceQueryInfo)
			return new XMLDataSourceQueryEngineImpl((XMLDataSourceQueryInfo) info);
		if (info instanceof WebServiceDataSourceQueryInfo)
			return new WebServiceDataSourceQueryEngineImpl((WebServiceDataSourceQueryInfo) info);
		if (info instanceof DemandQueryInfo)
			return new DemandQueryEngineImpl((DemandQueryInfo) info);
		// A null info, or an info of a kind not listed, ends in DSException 2136.
		throw new DSException(2136, new Object[] { "no query engine runs the query info "
				+ (info == null ? null : info.getClass().getName()) + " of query " + query.getQueryId() });
	}

	/** Whether the data source of the query is reached by a connection that is not XML or a web service. */
	private static boolean isRelational(ARawDataQuery query) {
		// When no catalog or database entry is found, the source counts as relational and runs on
		// the product engine.
		if (query.getCatalog() == null || query.getCatalog().getDatabase(query.getDataSourceName()) == null)
			return true;
		JetUConnection connection = query.getCatalog().getDatabase(query.getDataSourceName()).getConnection();
		return !(connection instanceof JetUXMLConnection) && !(connection instanceof JetUWebServiceConnection);
	}

	public IQueryEngine getEngine() {
		return engine;
	}

	/** The query the engine runs. */
	public ARawDataQuery getRawQuery() {
		return rawQuery;
	}

	protected void doTask() throws DSException, JRStopEngineException {
		engine.execute();
	}

	protected Object getCrroectResult() throws DSException, JRStopEngineException {
		return engine.getRelationData();
	}

	/** The relation the engine fills; it can be read while it is filled. */
	public IRelationData getRelation() {
		return engine.getRelationData();
	}

	protected void onCancel(CancelEvent e) throws DSException {
		super.onCancel(e);
		// The engine stops its fetch after the base task has marked the cancel.
		engine.cancel(e);
	}

	protected void onClose() throws DSException {
		engine.close();
	}

	/** The mapping names of the columns the user data source of the query gives, null for other engines. */
	public String[] getUDSMappingNames() throws DSException {
		if (engine instanceof ProductQueryEngine)
			return ((ProductQueryEngine) engine).getUDSMappingNames();
		return null;
	}

	protected DbValue[] getConstantFormulaValues() {
		// An engine not built on AQueryEngine, or one with no query info, gives the empty array.
		if (engine instanceof AQueryEngine && ((AQueryEngine) engine).getQueryInfo() != null)
			return ((AQueryEngine) engine).getQueryInfo().getConstantFormulaValues();
		return SFT.ZERO_DBVALUE_ARRAY;
	}

	public SpecialFields getSpecialFields() {
		return rawQuery.getSpecialFields();
	}

	public FetchMessage getFetchMessage() {
		return fetchMessage;
	}
}
