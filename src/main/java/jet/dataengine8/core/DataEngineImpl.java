package jet.dataengine8.core;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBigInt;
import jet.connect.DbDate;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JCrossTableQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.dataengine.api.schema.olap.query.querycoremodel.CubeView;
import jet.dataengine.groupengine.DataBuffer;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.dbbuffer.DbBufferDataAdapterRelation;
import jet.dataengine8.dbbuffer.HDSEngine;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.query.AQuery;
import jet.dataengine8.query.ARawDataQuery;
import jet.dataengine8.olap.CubeViewImpl;
import jet.dataengine8.query.ComponentFilterQuery;
import jet.dataengine8.query.CubeQuery;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.query.GroupQuery;
import jet.dataengine8.query.HDSRawDataQuery;
import jet.dataengine8.query.IterativeQuery;
import jet.dataengine8.query.QueryManager;
import jet.util.DataEngineInfo;

import com.mirevo.util.JRLog;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

/**
 * The data engine: it holds the queries it has been given (by query id, in its query manager) and
 * the task that builds the result of each, run with the engine's option and thread priority.
 */
public class DataEngineImpl {

	private DataEngineOption option;

	// a query that leaves the manager (is closed) leaves the engine too
	private QueryManager queryManager = new QueryManager() {
		public void remove(AQuery query) {
			super.remove(query);
			// queryClosed runs after the manager has dropped the query.
			queryClosed(query);
		}
	};

	// query id (Integer) -> the ATask building the query's result
	private Hashtable tasks = new Hashtable();

	// query id (Integer) -> the group engine (DataBuffer) of the rows an HDSEngine read
	private Hashtable hdsTrees = new Hashtable();

	// query id (Integer) -> the bind info (String[2][]: result set columns, mapping names) of a
	// dynamic query on a result set, taken when it is prepared
	private Hashtable bindInfos = new Hashtable();

	private int threadPriority = -1;

	public DataEngineImpl(DataEngineOption option) {
		this.option = option;
	}

	public DataEngineOption getOption() {
		return option;
	}

	public QueryManager getQueryManager() {
		return queryManager;
	}

	/** The priority of the threads the engine's tasks run in; -1 leaves the default. */
	public void setThreadPriority(int priority) {
		this.threadPriority = priority;
	}

	/** A new query on a data source of a catalog, with the given id, registered with the engine. */
	public JDataSourceQuery createDataSourceQuery(int queryId) {
		DataSourceQuery query = new DataSourceQuery();
		query.setQueryId(queryId);
		query.setManager(queryManager);
		return query;
	}

	public JQuery getQuery(int queryId) throws DSException {
		return queryManager.getQuery(queryId);
	}

	/** The group tree built by the task of the group query, waiting until it is done. */
	public Group getResult(int queryId) throws DSException, JRStopEngineException {
		ATask task = getTask(queryId);
		Object result = task.getResult();
		// A hierarchical task's result is rows, not a tree. The tree is grouped from them once and
		// kept in hdsTrees.
		if (task instanceof HDSEngine)
			result = hdsTree(queryId, (HDSEngine) task, (JParallelDbBuffer) result);
		if (!(result instanceof Group))
			throw new DSException("query " + queryId + " builds no group tree");
		return (Group) result;
	}

	/** The relation the task of the raw data (or filter) query builds. */
	public IRelationData getRelation(int queryId) throws DSException, JRStopEngineException {
		Object result = getTask(queryId).getResult();
		if (!(result instanceof IRelationData))
			throw new DSException("query " + queryId + " builds no relation");
		return (IRelationData) result;
	}

	/** The result the task of the crosstab query builds (its crosstab data model). */
	public Object getResult(JCrossTableQuery query) throws DSException, JRStopEngineException {
		return getTask(query.getQueryId()).getResult();
	}

	/** The SQL the query ran, as its fetch message tells. */
	public String getSqlStatement(int queryId) throws DSException {
		return getFetchMessage(queryId).getSqlStatement();
	}

	/** The day the query's data was fetched (the report engine reads it as a date). */
	public DbValue getFetchData(int queryId) throws DSException {
		// The fetch date is read as milliseconds since the epoch.
		return new DbDate(new java.sql.Date(getFetchMessage(queryId).getFetchDate()));
	}

	/** How long the fetch took, in milliseconds. */
	public DbValue getFetchTime(int queryId) throws DSException {
		return new DbBigInt(getFetchMessage(queryId).getFetchTime());
	}

	public DbValue getTotalRecords(int queryId) throws DSException {
		return new DbBigInt(getFetchMessage(queryId).getTotalRecord());
	}

	public DbValue getTotalFetchedRecords(int queryId) throws DSException {
		return new DbBigInt(getFetchMessage(queryId).getTotalFetchedRecord());
	}

	public long getIOTime(int queryId) throws DSException {
		return getFetchMessage(queryId).getIoTime();
	}

	private FetchMessage getFetchMessage(int queryId) throws DSException {
		ATask task = getTask(queryId);
		if (!(task instanceof AQueryTask))
			throw new DSException("query " + queryId + " has no fetch message");
		return ((AQueryTask) task).getFetchMessage();
	}

	/** Closes the task of the query and forgets its result; nothing when it has none. */
	public void releaseResult(int queryId) throws DSException {
		// Taken out of the table before it is closed. A later getTask prepares the query again if
		// it is still open.
		ATask task = (ATask) tasks.remove(Integer.valueOf(queryId));
		// The HDS tree is released even when the query has no task.
		releaseHDSTree(Integer.valueOf(queryId));
		if (task != null)
			task.close();
	}

	/** The threads the engine's tasks are running in. */
	public Thread[] getAllThreads() {
		Vector threads = new Vector();
		for (Enumeration e = tasks.elements(); e.hasMoreElements();) {
			Thread[] list = ((ATask) e.nextElement()).getThreadList();
			for (int i = 0; i < list.length; i++)
				threads.addElement(list[i]);
		}
		Thread[] all = new Thread[threads.size()];
		threads.copyInto(all);
		return all;
	}

	public void getEngineInfo(DataEngineInfo info) {
		info.setAllThreads(getAllThreads());
	}

	/** Closes every task and every query of the engine. */
	public void close() throws DSException {
		// The keys are copied first, since releaseHDSTree removes entries from the table.
		Object[] trees = hdsTrees.keySet().toArray();
		for (int i = 0; i < trees.length; i++)
			releaseHDSTree((Integer) trees[i]);
		// The tasks leave the table before they are closed, so queryClosed, reached when closeAll
		// removes queries, finds none of them to close again.
		Object[] all = tasks.values().toArray();
		tasks.clear();
		for (int i = 0; i < all.length; i++)
			((ATask) all[i]).close();
		queryManager.closeAll();
	}

	void putTask(int queryId, ATask task) {
		// The priority is set before the task is stored, and in prepareQuery before it is started.
		task.setThreadPriority(threadPriority);
		tasks.put(Integer.valueOf(queryId), task);
	}

	/**
	 * The task of the query. A query that is still open but whose result was released (a
	 * realtime query at its refresh) is prepared again.
	 */
	ATask getTask(int queryId) throws DSException {
		ATask task = (ATask) tasks.get(Integer.valueOf(queryId));
		if (task == null) {
			AQuery query = queryManager.getQuery(queryId);
			// An unknown or closed query fails here instead of being prepared again.
			if (query == null || query.isClosed())
				throw new DSException("no result is prepared for query " + queryId);
			try {
				// Preparing may in turn prepare the base queries, through getRelation in
				// createTask.
				prepareQuery(new JQuery[] { query });
			} catch (JRStopEngineException e) {
				throw new DSException("the result of query " + queryId + " was stopped while it was prepared");
			}
			// Still null for a cube query or a hierarchical raw query, which get no task.
			task = (ATask) tasks.get(Integer.valueOf(queryId));
			if (task == null)
				throw new DSException("query " + queryId + " has no result of rows or groups");
		}
		return task;
	}

	/**
	 * Prepares the queries: each gets the task of its kind, which is started at once, in a thread
	 * of its own unless the engine runs single threaded. A query is registered with the engine if
	 * it is not yet; a query prepared again gets a new task in place of the old one. The task of
	 * a query on another (base) query reads the base's result, so the base is prepared first.
	 */
	public void prepareQuery(JQuery[] queries) throws DSException, JRStopEngineException {
		for (int i = 0; i < queries.length; i++) {
			JQuery query = queries[i];
			Integer key = Integer.valueOf(query.getQueryId());
			// Registers an AQuery the manager does not hold under its id, or holds another object
			// under it.
			if (query instanceof AQuery && queryManager.getQuery(query.getQueryId()) != query)
				((AQuery) query).setManager(queryManager);
			// The old run's task, bind info and HDS tree all go first, so nothing of it is read
			// after the query is prepared again.
			ATask old = (ATask) tasks.remove(key);
			if (old != null)
				old.close();
			bindInfos.remove(key);
			releaseHDSTree(key);
			// createTask may read the base's result through getTask, which prepares a base that
			// has no task yet.
			ATask task = createTask(query);
			// a cube query has nothing to run: its views are made when they are asked for; nor
			// has the raw query of a hierarchical source: the HDS queries on it read the source
			if (task == null)
				continue;
			putTask(query.getQueryId(), task);
			// a stop of the query (its cancel) reaches the task that runs it
			if (query instanceof AQuery)
				((AQuery) query).addCancelListener(task);
			task.execute();
		}
	}

	/** The task that builds the result of the query, by the kind of query. */
	private ATask createTask(JQuery query) throws DSException, JRStopEngineException {
		if (query instanceof HDSRawDataQuery)
			return null;
		if (query instanceof IterativeQuery) {
			IterativeQuery iterative = (IterativeQuery) query;
			// Waits for the base's rows; the iterative query then runs as a dynamic query over
			// them.
			DynamicQuery run = onRowsOfBase(iterative, getRelation(iterative.getBaseId()));
			return new RawDataQueryTask(iterative, run, option);
		}
		if (query instanceof ARawDataQuery) {
			if (query instanceof DynamicQuery)
				keepBindInfo(query.getQueryId(), (DynamicQuery) query);
			return new RawDataQueryTask((ARawDataQuery) query, option);
		}
		if (query instanceof ComponentFilterQuery) {
			ComponentFilterQuery filter = (ComponentFilterQuery) query;
			// The filter gets both the base's rows and the base's task.
			return new FilterQueryTask(filter, getRelation(filter.getBaseId()), queryTask(filter.getBaseId()),
					option);
		}
		if (query instanceof GroupQuery) {
			GroupQuery group = (GroupQuery) query;
			AQueryTask base = queryTask(group.getBaseId());
			IRelationData relation = getRelation(group.getBaseId());
			// The group query groups its base's rows, with the base's constant formula values.
			JDbBufferData source = new DbBufferDataAdapterRelation(relation, false,
					base.getConstantFormulaValues());
			return new GroupQueryTask(group, source, relation.getMetaData(), base.getSpecialFields(), option);
		}
		if (query instanceof JHDSQuery)
			return new HDSEngine((JHDSQuery) query, option);
		if (query instanceof CubeQuery)
			return null;
		throw new DSException("the data engine runs no query of the kind " + query.getClass().getName());
	}

	private AQueryTask queryTask(int queryId) throws DSException {
		ATask task = getTask(queryId);
		if (!(task instanceof AQueryTask))
			throw new DSException("query " + queryId + " is not a query of rows");
		return (AQueryTask) task;
	}

	/**
	 * The iterative query as a dynamic query on the rows of its base: the base relation is read
	 * as a result set whose columns are bound to the input mapping names, and the iterative
	 * query's own columns, filters, sort, formulas and parameters are applied to it.
	 */
	private DynamicQuery onRowsOfBase(IterativeQuery iterative, IRelationData base) throws DSException {
		JRelationMetaData metaData = base.getMetaData();
		String[] names = iterative.getInputMappingNames();
		Vector infos = new Vector();
		// With no input mapping names, every base column is bound under its own name, by 1-based
		// index: columns A, B give (A, 1), (B, 2).
		if (names == null || names.length == 0) {
			for (int i = 1; i <= metaData.getColumnCount(); i++)
				infos.addElement(new MappingNameBindInfo(metaData.getColumnName(i), i));
		} else {
			for (int i = 0; i < names.length; i++) {
				int index = metaData.findColumn(names[i]);
				// Names the base lacks are dropped. For {A, X} with only column A present, one
				// bind info is made.
				if (index > 0)
					infos.addElement(new MappingNameBindInfo(names[i], index));
			}
		}
		MappingNameBindInfo[] bindInfo = new MappingNameBindInfo[infos.size()];
		infos.copyInto(bindInfo);

		DynamicQuery run = new DynamicQuery();
		run.setQueryId(iterative.getQueryId());
		run.setCatalog(iterative.getCatalog());
		run.setCatalogID(iterative.getCatalogID());
		run.setDataSourceName(iterative.getDataSourceName());
		run.setQueryName(iterative.getQueryName());
		run.setMappingNames(iterative.getMappingNames());
		run.setFilters(iterative.getFilters());
		run.setSorter(iterative.getSorter());
		run.setReportFormulas(iterative.getReportFormulas());
		run.setJavaFormula(iterative.getJavaFormula());
		run.setPass1Formulas(iterative.getPass1Formulas());
		run.setParameterValues(iterative.getParameterValues());
		run.setSpecialFields(iterative.getSpecialFields());
		run.setSecurityContext(iterative.getSecurityContext());
		run.setOption(iterative.getOption());
		run.setBatchRun(iterative.isBatchRun());
		run.setNeedSystemRefreshTime(iterative.isNeedSystemRefreshTime());
		run.setStringFormatCondition(iterative.getStringFormatCondition());
		DataDescription description = DataDescription.create(new ResultSetAdapterRelationData(base),
				iterative.getCatalog(), iterative.getDataSourceName(), iterative.getQueryName(), bindInfo);
		description.setCatalogID(iterative.getCatalogID());
		run.setDataDescription(description);
		return run;
	}

	/** Keeps the bind info of a dynamic query on a result set, read before the rows are. */
	private void keepBindInfo(int queryId, DynamicQuery query) throws DSException {
		DataDescription description = query.getDataDescription();
		// Nothing is kept then, and getBindInfo gives null for the query.
		if (description == null || description.getResultSet() == null || description.getBindInfo() == null)
			return;
		MappingNameBindInfo[] infos = description.getBindInfo();
		String[][] bindInfo = new String[2][infos.length];
		try {
			ResultSetMetaData meta = description.getResultSet().getMetaData();
			for (int i = 0; i < infos.length; i++) {
				// The bind info's column index is a 1-based JDBC index into the result set.
				bindInfo[0][i] = meta.getColumnName(infos[i].getColumnIndex());
				bindInfo[1][i] = infos[i].getMappingName();
			}
		} catch (SQLException e) {
			// A failure reading the result set's metadata is passed on as a DSException.
			throw new DSException(2139, new Object[] { e.getMessage() }, e);
		}
		bindInfos.put(Integer.valueOf(queryId), bindInfo);
	}

	/**
	 * A closed query leaves the engine. The relation of a query of rows stays as it is for those
	 * who still read it (a cached data result); a group tree kept for reuse or kept by its query
	 * stays too; any other result is closed.
	 */
	private void queryClosed(AQuery query) {
		Integer key = Integer.valueOf(query.getQueryId());
		ATask task = (ATask) tasks.get(key);
		// Only a task built for this very query object is dropped. When the id's task belongs to
		// another query, or is not a query task, nothing changes.
		if (!(task instanceof AQueryTask) || ((AQueryTask) task).getQuery() != query)
			return;
		tasks.remove(key);
		bindInfos.remove(key);
		releaseHDSTree(key);
		// The relation stays open for those still reading it; only the engine forgets it.
		if (task instanceof RawDataQueryTask || task instanceof FilterQueryTask)
			return;
		if (task instanceof GroupQueryTask && (((GroupQueryTask) task).isReuse()
				|| (query instanceof GroupQuery && ((GroupQuery) query).isKeepGroupTree())))
			return;
		try {
			task.close();
		} catch (DSException e) {
			// A failed close is traced only; the query has left the engine all the same.
			if (JRLog.isTrace(5))
				JRLog.trace(5, "closing the result of query " + key + " failed: " + e);
		}
	}

	/**
	 * The group tree of the branches a hierarchical query read, grouped by the query's group model
	 * when it is first asked for.
	 */
	private synchronized Group hdsTree(int queryId, HDSEngine task, JParallelDbBuffer rows) throws DSException,
			JRStopEngineException {
		Integer key = Integer.valueOf(queryId);
		DataBuffer tree = (DataBuffer) hdsTrees.get(key);
		if (tree == null) {
			tree = new DataBuffer(rows, (JHDSQuery) task.getQuery());
			tree.start("HDSQuery" + queryId);
			hdsTrees.put(key, tree);
		}
		return tree.getRoot();
	}

	private void releaseHDSTree(Integer key) {
		DataBuffer tree = (DataBuffer) hdsTrees.remove(key);
		if (tree != null)
			tree.clear();
	}

	/** The rows of the query as a result set. */
	public ResultSet getResultSet(int queryId) throws DSException, JRStopEngineException {
		return new ResultSetAdapterRelationData(getRelation(queryId));
	}

	/** The columns of the query's rows, as the record model of a data buffer. */
	public RecordModelInfo getRecordModelInfo(int queryId) throws DSException, JRStopEngineException {
		return new RecordModelInfo(MetaDataTool.getCols(getRelation(queryId).getMetaData()));
	}

	/** The sorted distinct values of the column in the rows of the queries. */
	public JDbBufferData getValueList(int[] queryIds, String mappingName, boolean repetition) throws DSException {
		IRelationData[] relations = new IRelationData[queryIds.length];
		try {
			// One stopped query stops the whole list.
			for (int i = 0; i < queryIds.length; i++)
				relations[i] = getRelation(queryIds[i]);
		} catch (JRStopEngineException e) {
			throw new DSException("the value list of " + mappingName + " was stopped");
		}
		return ValueListTool.getValueList(relations, mappingName, repetition);
	}

	/**
	 * The mapping names of the columns the user data source of the query gives; for an iterative
	 * or filter query those of the query its rows come from. Null when the query does not read a
	 * user data source.
	 */
	public String[] getUDSMappingNames(int queryId) throws DSException {
		JQuery query = getQuery(queryId);
		// Follows a chain of iterative or filter queries down to the query that reads the source.
		if (query instanceof IterativeQuery)
			return getUDSMappingNames(((IterativeQuery) query).getBaseId());
		if (query instanceof ComponentFilterQuery)
			return getUDSMappingNames(((ComponentFilterQuery) query).getBaseId());
		ATask task = getTask(queryId);
		if (task instanceof RawDataQueryTask)
			return ((RawDataQueryTask) task).getUDSMappingNames();
		return null;
	}

	/** How much the result of the query holds: the records of a group tree, the rows of a relation. */
	public DataCacheInfo getDataCacheInfo(int queryId) throws DSException, JRStopEngineException {
		ATask task = getTask(queryId);
		Object result = task.getResult();
		if (result instanceof Group)
			return new DataCacheInfo(((Group) result).sizeOfRecords());
		if (result instanceof IRelationData)
			return new DataCacheInfo(((IRelationData) result).createRowID().size());
		// Any other result, such as a crosstab model, counts as 0.
		return new DataCacheInfo(0);
	}

	/**
	 * The bind info of a dynamic query on a result set (for an iterative query, of its base):
	 * row 0 the result set's column names, row 1 the mapping name each is bound to. Null for any
	 * other query.
	 */
	public String[][] getBindInfo(int queryId) throws DSException {
		JQuery query = getQuery(queryId);
		if (query instanceof IterativeQuery)
			return getBindInfo(((IterativeQuery) query).getBaseId());
		return (String[][]) bindInfos.get(Integer.valueOf(queryId));
	}

	/** A new view of the cube of the cube query, its edges to be laid out by the caller. */
	public CubeView createCubeView(int queryId) throws DSException, JRStopEngineException {
		JQuery query = getQuery(queryId);
		if (!(query instanceof CubeQuery))
			throw new DSException("query " + queryId + " is not a cube query");
		// Each call makes a new view over the base's rows.
		return new CubeViewImpl((CubeQuery) query, getRelation(((CubeQuery) query).getBaseId()));
	}

	/** Whether the group tree of the group query is kept for reuse when the query is closed. */
	public void setGTReuse(int queryId, boolean reuse) throws DSException {
		// getTask may prepare the query first.
		ATask task = getTask(queryId);
		if (!(task instanceof GroupQueryTask))
			throw new DSException("query " + queryId + " is not a group query");
		((GroupQueryTask) task).setReuse(reuse);
	}
}
