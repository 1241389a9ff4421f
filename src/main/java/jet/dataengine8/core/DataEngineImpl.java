package jet.dataengine8.core;

import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBigInt;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.Group;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JCrossTableQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.QueryManager;
import jet.util.DataEngineInfo;

import com.mirevo.dataservice.relational.IRelationData;

/**
 * The data engine: it holds the queries it has been given (by query id, in its query manager) and
 * the task that builds the result of each, run with the engine's option and thread priority.
 */
public class DataEngineImpl {

	private DataEngineOption option;

	private QueryManager queryManager = new QueryManager();

	// query id (Integer) -> the ATask building the query's result
	private Hashtable tasks = new Hashtable();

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

	public JQuery getQuery(int queryId) {
		return queryManager.getQuery(queryId);
	}

	/** The group tree built by the task of the group query, waiting until it is done. */
	public Group getResult(int queryId) throws DSException, JRStopEngineException {
		return (Group) getTask(queryId).getResult();
	}

	/** The relation the task of the raw data (or filter) query builds. */
	public IRelationData getRelation(int queryId) throws DSException, JRStopEngineException {
		return (IRelationData) getTask(queryId).getResult();
	}

	/** The result the task of the crosstab query builds (its crosstab data model). */
	public Object getResult(JCrossTableQuery query) throws DSException, JRStopEngineException {
		return getTask(query.getQueryId()).getResult();
	}

	/** The SQL the query ran, as its fetch message tells. */
	public String getSqlStatement(int queryId) throws DSException {
		return getFetchMessage(queryId).getSqlStatement();
	}

	/** When the query's data was fetched. */
	public DbValue getFetchData(int queryId) throws DSException {
		return new DbTimestamp(new Timestamp(getFetchMessage(queryId).getFetchDate()));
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
		ATask task = (ATask) tasks.remove(Integer.valueOf(queryId));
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
		Object[] all = tasks.values().toArray();
		tasks.clear();
		for (int i = 0; i < all.length; i++)
			((ATask) all[i]).close();
		queryManager.closeAll();
	}

	void putTask(int queryId, ATask task) {
		task.setThreadPriority(threadPriority);
		tasks.put(Integer.valueOf(queryId), task);
	}

	ATask getTask(int queryId) throws DSException {
		ATask task = (ATask) tasks.get(Integer.valueOf(queryId));
		if (task == null)
			throw new DSException("no result is prepared for query " + queryId);
		return task;
	}
}
