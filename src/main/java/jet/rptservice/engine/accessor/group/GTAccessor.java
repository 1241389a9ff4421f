/*
 * Builds, reuses and tears down the group trees that report data containers read from. A data
 * container gets its tree from getGroupTree, which either has QueryBuilder build fresh queries or
 * takes a shared query id that GTManager lists for reuse. The queries are then registered in
 * QueryManager and the tree gets its goto info and browse sort applied. init must run before
 * preprocess: it prunes unused queries and fills containerQueryMap, which preprocess walks. Only
 * then does preprocess mark reused trees ready in cachedQueryIds. In multi-threaded runs
 * getGroupTree polls on this object's monitor until its id shows up there. Raw query ids are
 * tracked in queryIdManager against the group and component queries that reference them, so the
 * close methods shut a raw query only once no reference is left.
 */
package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBigInt;
import jet.connect.DbColDesc;
import jet.dataengine.api.DSException;
import jet.dataengine.api.GoProcessor;
import jet.dataengine.api.Group;
import jet.dataengine.api.SortInfo;
import jet.dataengine.api.SortProcessor;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.listener.CancelEvent;
import jet.dataservice.api.JDataService;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JavaFormulaContainer;
import jet.formula.ParamDesc;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSort;
import jet.report.JetRptSortContainer;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JCommunicator;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.RptFilterInfoContainer;
import jet.rptservice.IQueryIDFetcher;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.GoToInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.SubLinkProcessor;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.exception.CannotFindEntity;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * Every tree request and close call is delegated to GTManager for bookkeeping and to QueryManager
 * for the queries themselves. The synchronized methods share this object's monitor with the wait
 * and notifyAll calls in getGroupTree and preprocess.
 */
public class GTAccessor implements IQueryIDFetcher {	
	JReportEngine reportEngine;
	private QueryManager queryManager;
	/**
	 * Stays null when the constructor is told not to reset the group tree. submit, closeAllGroups,
	 * closeDataBuffer, stopRunning and getreUsedQueryIds check for that; the other methods expect
	 * it to be set.
	 */
	GTManager groupManager;
	/**
	 * Created on first use by preprocess or getGroupTree and kept for later calls.
	 */
	GoProcessor goProcessor;
	SortProcessor sortProcessor;
	/**
	 * Created on first use in getGroupTree or getCommGroupTree; it receives this accessor so it
	 * can call back into the collect and register methods below.
	 */
	QueryBuilder queryBuilder;
	
	/**
	 * Maps each raw query id to the group and component query ids that reference it;
	 * closeQueriesByIds uses these references to decide when a raw query may be closed.
	 */
	QueryIdManager queryIdManager = new QueryIdManager();
	
	/**
	 * Runtime info keyed by query id, filled by collectRuntimeQueryInfo, read by isCacheRQuery and
	 * pruned whenever a query is cleared or closed.
	 */
	IntKeyHashtable runtimeQueryInfos = new IntKeyHashtable();
	
	/**
	 * Query ids marked as not cacheable by parameter value; entries are removed in step with
	 * runtimeQueryInfos.
	 */
	IntVector noCachedQueryIds = new IntVector();
	/**
	 * Null until preprocess runs, and set back to null by init. While it is null or lacks an id,
	 * getGroupTree in multi-threaded mode keeps waiting for that id.
	 */
	IntVector cachedQueryIds = null;
	
	/**
	 * Last JRScheduleException per container instance name from getGroupTree; an entry is removed
	 * when a later call for that container succeeds, and getCurrQueryId attaches it as the cause
	 * of its error.
	 */
	Hashtable queryErrors;
	
	/**
	 * Container instance name to an ArrayList of Integer shared query ids, taken from GTManager at
	 * the end of init.
	 */
	HashMap containerQueryMap = null;

	/**
	 * Same as the three-argument form with a new GTManager created.
	 */
	public GTAccessor(JReportEngine reportEngine, Hashtable parameters) {
		this(reportEngine, parameters, true);
	}
	public GTAccessor(JReportEngine reportEngine, Hashtable parameters, boolean resetGroupTree) {
		this.reportEngine = reportEngine;
		JDataService dataService = reportEngine.getRptSetEngine().getDataService();
		// The query manager is built from the engine's data service and its query factory; every
		// register, getGroup and closeQuery call in this class goes through it.
		queryManager = new QueryManager(dataService, dataService.getQueryFactory());
		this.parameters = parameters;
		if(resetGroupTree)
			groupManager = new GTManager();		
	}
	
	QueryManager getQueryManager(){
		return queryManager;
	}
	
	public void init(){
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " init() begin at:" + new Timestamp(System.currentTimeMillis()));
		// prepareAll hands back the query ids that are no longer needed in this run; they are
		// pruned before the map of reusable queries is read below.
		List needClearQueryIds = groupManager.prepareAll();
		
		//clear useless query
		for(int i=0; i<needClearQueryIds.size(); i++){
			int qid = ((Integer)needClearQueryIds.get(i)).intValue();
			runtimeQueryInfos.remove(qid);
			noCachedQueryIds.removeElement(qid);
		}
		// Besides closing the listed queries, this releases any raw query that no other group or
		// component query still references.
		closeQueriesByIds(needClearQueryIds);
		
		// Dropping the list re-arms preprocess and makes multi-threaded getGroupTree calls for
		// reused ids wait until preprocess marks them again.
		if(cachedQueryIds != null){
			cachedQueryIds.removeAllElements();
			cachedQueryIds = null;
		}
		containerQueryMap = groupManager.getContainerQueryMap();
	}
	
	/**
	 * Resets the reused group trees once and applies the goto info
	 * of each data container to them.
	 */
	public void preprocess() throws JRScheduleException, JRStopEngineException {		
		// A non-null list means preprocess already ran since the last init, so a second call does
		// nothing.
		if(cachedQueryIds == null){
			if(JRLog.isTrace(5))
				JRLog.trace(5, name() + " preprocess(reset group trees) begin at:" + new Timestamp(System.currentTimeMillis()));
			cachedQueryIds = new IntVector();
			
			HashMap qidMap = this.containerQueryMap;
			String containerInstName = null;
			Group group = null;
			List sqids = null;
			// With an empty map the list stays empty, and no reused id can be handed out without
			// waiting.
			if(qidMap.size() > 0){
				if(goProcessor == null)
					goProcessor = new GoProcessor();
					
				// The keys are copied to an array before the loop.
				String[] containerNames = (String[])qidMap.keySet().toArray(new String[0]);
				
				try{
					for(int i=0; i<containerNames.length; i++){
						containerInstName = containerNames[i];
						sqids = (ArrayList)qidMap.get(containerInstName);								
						ContainerInfo containerInfo = reportEngine.getContainerInfo(containerInstName);			
						JetRptDataContainer container = containerInfo.getContainer();
									
						JavaFormulaContainer javaFomContainer = null;
						
						GoToInfo goToInfo = null;
						for(int kk=0; kk<sqids.size(); kk++){
							int shareQueryId =((Integer)sqids.get(kk)).intValue();
							group = queryManager.getGroup(shareQueryId);
							// On restart the reused tree only has its cursor reset; goto info is
							// applied only on a first run.
							if(reportEngine.isRestart()){
								group.resetCursor();
							}else{
								javaFomContainer = containerInfo.getJavaFormula();	
								goToInfo = getGotoInfo(container);
								if(JRLog.isTrace(5)){
									String containerName = name();
									JRLog.trace(5, containerName + " goToProcessor.doProcess on Data Container [" + containerInstName + "] " +					
											"begin at:" + new Timestamp(System.currentTimeMillis()) + ", group = " + group + ", gotoInfo = " + goToInfo +
											", needReSet = " + true + ", javaFormula = " + javaFomContainer);
								}
								try{
									// The last argument asks the processor to reset the reused
									// tree before the goto info is applied.
									goProcessor.doProcess(goToInfo, group, javaFomContainer, true);
								}catch(DSException e){
									// A DSException with part message key 4081 is logged at trace
									// level 6, and continue then skips the totals and the
									// addElement below for this id. Any other DSException goes to
									// the outer handler.
									if(e.getPartMessKey() == 4081){
										if(JRLog.isTrace(6))
											JRLog.trace(6, e);
										continue;
									}else{
										throw e;
									}
								}
							}
							
							// Query properties 4 and 5 are read as DbBigInt and passed to the
							// communicator, if there is one, with true and false respectively.
							int totalRecords = ((DbBigInt)queryManager.getQueryProperty(shareQueryId, 4)).intValue();
							int totalGroupRecords = ((DbBigInt)queryManager.getQueryProperty(shareQueryId, 5)).intValue();
							JCommunicator communicator = (JCommunicator)reportEngine.getCommunicator();
							if(communicator != null){
								communicator.storeTotalRecords(shareQueryId, true, totalRecords);
								communicator.storeTotalRecords(shareQueryId, false, totalGroupRecords);
							}
							
							if (JRLog.isTrace(5))
								JRLog.trace(5, name() + " reset group trees: " 	+ "for data container ["
										+ containerInstName + "], "		+ "queryIndex = " + kk);									
							// Adding the id is what releases getGroupTree callers waiting for it;
							// notifyAll wakes them at once instead of at the end of their 100 ms
							// wait.
							cachedQueryIds.addElement(shareQueryId);
							if (!reportEngine.singleThread) {									
								synchronized (this) {
									// wake up the engines waiting for this group tree
									notifyAll();										
								}
							}
						}
					}
				}catch(DSException e){						
					// The error names the container being processed when it was thrown, and the
					// containers after it in the array are not processed.
					throw new JRScheduleException(225001,
							new String [] {" DataContainer [" + containerInstName + "]"}, e);							
				}
			}
		}
	}
	
	/**
	 * @param container: the container to call this method;
	 * @param subLinkContainer: sublink container if the container is in sublink tree
	 * @param allowReuseComponent: passed on to the query builder when a new query is built
	 */
	public synchronized Group getGroupTree(JetRptDataContainer container, 
			JSubLinkContainer subLinkContainer, boolean allowReuseComponent) throws JRScheduleException, JRStopEngineException {
		Group group = null;
		String containerInstName = container.getInstName();	
		// Stays -1 unless a query is reused or built; the finally block stores it with setCurrQid,
		// so getCurrQueryId reports an error for this container while it is -1.
		int targetQueryId = -1;
		JRScheduleException exception = null;	
				
		ContainerInfo containerInfo = getContainerInfo(containerInstName);		
		int compQueryIndex = -1;
		
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " getGroupTree(" + containerInstName + ") begin at:" + new Timestamp(System.currentTimeMillis()));		
		try{	
			// A stop request is checked before any work; the stop exception passes through the
			// catch below unchanged.
			if (reportEngine.isStopping()) {
				if(JRLog.isTrace(5))
					JRLog.trace(5, name() + " STOP In GTAccessor.getGroupTree().");
				throw new JRStopEngineException(225026, new String[]{"engine is stopped when getting group  tree."}, null);
			}
			if (!containerInfo.canGetQuery()) {
				// The container's info must allow a query at this point of the schedule, otherwise
				// the call fails with 225012.
				throw new JRScheduleException(225012, new String[] {containerInstName, " canGetQuery is false. Please layout group to check the schedule logic."}, null);
			}
			
			long ctm1 = 0;
			if(JRLog.isTrace(5)) ctm1 = System.currentTimeMillis();
			JQuery[] querys = null;
			JQuery buildedQuery2 = null;
			int groupStatus = groupManager.getStatus(containerInstName);
			try{
				// Status 1 means reuse; once the container has no next reused query,
				// prepareReCreating changes the state and the status is read again. Unless it is
				// still 1, the build branch below runs.
				if(groupStatus == 1 && !groupManager.hasNext(containerInstName)){					
					groupManager.prepareReCreating(containerInstName);					
					groupStatus = groupManager.getStatus(containerInstName);			
				}
				
				// Filters are set on the container info before any query is built, so the builder
				// sees the sublink filter that applies now.
				applyFilters(containerInfo, subLinkContainer);
				
				if(groupStatus != 1){
					if(queryBuilder  == null)
						queryBuilder = new QueryBuilder(this);
					if(JRLog.isTrace(5))
						JRLog.trace(5, name() + " prepare to build new query In GTAccessor.getGroupTree(). Now the status in GTManager is "+groupStatus);										
					
					// Index -1 asks for a fresh build. The last returned query is the group query;
					// the registration below also reads querys[0] and querys[1].
					querys = queryBuilder.buildQueries(container, subLinkContainer,	allowReuseComponent, containerInfo, -1);
					buildedQuery2 = querys[querys.length-1];
				}else {
					// In reuse mode a next entry must exist, otherwise the call fails with 225016.
					if(!groupManager.hasNext(containerInstName))
						throw new JRScheduleException(225016, new String[]{containerInstName}, null);
					
					compQueryIndex = groupManager.getCursorPosition(containerInstName);
					// When the cursor's index is no longer valid, the queries are rebuilt on the
					// existing component query id. Only the last query is kept, so it alone is
					// registered below, through registerDataContainer.
					if(!groupManager.isIndexValid(containerInstName)){					
						// need rebuild query and create group tree
						int compQueryId = groupManager.getComponentQueryId(containerInstName);	
						
						JQuery[] rebuiltQuerys = queryBuilder.buildQueries(container, subLinkContainer, allowReuseComponent, containerInfo, compQueryId);
						buildedQuery2 = rebuiltQuerys[rebuiltQuerys.length-1];
					}else{
						targetQueryId = groupManager.getCurrentGroupQueryId(containerInstName);				
						
						if (!reportEngine.singleThread) {							
							// The wait releases the monitor in 100 ms slices until preprocess has
							// marked this id. An engine error or a stop ends the wait with
							// JRStopEngineException.
							while (cachedQueryIds == null || !cachedQueryIds.contains(targetQueryId)) {
								if(!reportEngine.isError() && !reportEngine.isStopping()){
									wait(100);
								} else {
									if(JRLog.isTrace(5))
										JRLog.trace(5, name() + " STOP In GTAccessor.getGroupTree().");
									throw new JRStopEngineException(225026, new String[]{"engine is stopped when getting group tree because occur error on JReportEngine or engine has stopped!"}, null);
								}
							}
						}
						
						group = queryManager.getGroup(targetQueryId);
						boolean needReset = reportEngine.isRestart();
						// needReset follows the engine's restart flag.
						queryManager.registerResultInfo(new GTResuleInfo(targetQueryId, needReset));
						JQuery query = queryManager.getQuery(targetQueryId);
						
						// A formula queue is taken only from JGroupQuery and JHDSQuery; for other
						// query types the container info keeps the queue it had.
						FormulaQueue fq = null;
						if(query instanceof JGroupQuery){						
							fq = ((JGroupQuery)query).getFormulaQueue();
						}else if(query instanceof JHDSQuery){							
							fq = ((JHDSQuery)query).getFormulaQueue();						
						}
						if(fq != null)
							containerInfo.setFormulaQueue(fq);
						
						containerInfo.setGroupModel(group.getGroupModel());
						
						if(JRLog.isTrace(5))
							JRLog.trace(5, name() + "...  status In GTAccessor.getGroupTree() is " + 
									groupStatus + ", queryIndex = " + compQueryIndex + " (reuse group tree)");																							
						// Moving the cursor makes the next call for the same container take the
						// next shared query id in the list.
						groupManager.advance(containerInstName);
					}
				}
				
				boolean needReset = false;
				
				JavaFormula javaFormula = null;				
				
				// Set only when a query was built or rebuilt in this call; a reused tree leaves it
				// null and takes the else branch below.
				if (buildedQuery2 != null) {
					targetQueryId = buildedQuery2.getQueryId();		
					long ctm2 = 0;
					if(JRLog.isTrace(4)) ctm2 = System.currentTimeMillis();					
					// querys is non-null only on a fresh build, so a rebuild registers just its
					// single group query.
					if (querys != null) {
						queryManager.registerQueries(querys);	
					} else if(buildedQuery2 != null){
						queryManager.registerQueries(new JQuery[]{buildedQuery2});
					} 							
					if(JRLog.isTrace(4)){
						long ctm3 = System.currentTimeMillis() - ctm2;
						String containerName = name();					
						JRLog.trace(4, 5225013, new Object[]{containerName, containerInstName, new Integer(targetQueryId), new Long(ctm3).toString()});
					}
					if (JRLog.isTrace(5))
						JRLog.trace(5, name() + " register data container[" + containerInstName
								+ "] " + "begin at:"
								+ new Timestamp(System.currentTimeMillis()) + ", queryId = "
								+ targetQueryId);							
					
					// A fresh build registers both the component and the group query with
					// GTManager; the returned index is used for tracing only.
					if(querys != null){
						compQueryIndex = groupManager
								.registerDataContainerWithComponent(containerInstName, querys[0], querys[1]);
						if(JRLog.isTrace(5)){
							ContainerInfo.printQuery(querys[0]);
							ContainerInfo.printQuery(querys[1]);
						}
					}else if(buildedQuery2 != null){
						compQueryIndex = groupManager.registerDataContainer(containerInstName, buildedQuery2);					
						if(JRLog.isTrace(5)){
							ContainerInfo.printQuery(buildedQuery2);
						}
					}				
					if(JRLog.isTrace(4)) ctm2 = System.currentTimeMillis();
					group = queryManager.getGroup(targetQueryId);
					if(JRLog.isTrace(4)){
						long ctm3 = System.currentTimeMillis() - ctm2;
						String containerName = name();					
						JRLog.trace(4, 5225022, new Object[]{containerName, containerInstName, new Integer(targetQueryId), new Long(ctm3).toString()});
					}
					
					if(JRLog.isTrace(5))
						JRLog.trace(5, name() + "...  status In GTAccessor.getGroupTree() is " + 
								groupStatus + ", queryIndex = " + compQueryIndex + " (build new query to get group tree)");							
				
					// The goto step needs the complete tree, so it waits until the group is fully
					// ready and checks for a stop again afterwards.
					GoToInfo goToInfo = getGotoInfo(container);
					if(goToInfo != null){
						long ct1 = 0;
						long ct2 = 0;
						long ct3 = 0;
						if(JRLog.isTrace(5)) ct1 = System.currentTimeMillis();
						if(goProcessor == null)
							goProcessor = new GoProcessor();
						group.waitWholeReady();
						if (reportEngine.isStopping()) {
							if(JRLog.isTrace(5))
								JRLog.trace(5, name() + " STOP In GTAccessor.getGroupTree().");
							throw new JRStopEngineException(225026, new String[]{"engine is stopped when getting group  tree."}, null);
						}
						
						if(JRLog.isTrace(5))						
							JRLog.trace(5, name() + " goToProcessor.doProcess on Data Container [" + containerInstName + "] " +					
								"begin at:" + new Timestamp(System.currentTimeMillis()) + ", group = " + group + ", gotoInfo = " + goToInfo +
								", needReSet = " + needReset);
						goProcessor.doProcess(goToInfo, group, javaFormula, needReset);
						if(JRLog.isTrace(5)){
							ct2 = System.currentTimeMillis();
							ct3 = ct2 - ct1;
							JRLog.trace(5, name() + " process goToInfo on Data Container [" + containerInstName + "] " +
								", [ELAPSED]: " + ct3 + " ms.");
						}
					}
				}else {
					if(JRLog.isTrace(5))
						JRLog.trace(5, name() + " get reuse group tree on Data Container [" + containerInstName + "] " +					
								"begin at:" + new Timestamp(System.currentTimeMillis()) + ", group = " + group + ", queryId = " + targetQueryId);
				}	
			
				// Browse sorting is skipped on restart; otherwise both new and reused trees are
				// sorted when the container has a non-empty browse sort.
				boolean isRestart = reportEngine.isRestart();
				
				if(!isRestart){
					IntKeyHashtable[] sortInfos = buildSortInfos(container, containerInfo);
					if ((sortInfos != null) && (sortInfos.length > 0)) {
						long ct1 = 0;
						long ct2 = 0;
						long ct3 = 0;	
						if(JRLog.isTrace(5)) ct1 = System.currentTimeMillis();						
						doSort(sortInfos,  group);						
						if(JRLog.isTrace(5)){
							ct2 = System.currentTimeMillis();
							ct3 = ct2 - ct1;
							JRLog.trace(5, name() + " process sortInfo on Data Container [" + containerInstName + "] " +
								", [ELAPSED]: " + ct3 + " ms.");
						}	
					}	
				}				
			}catch(InterruptedException  ex){
				if(JRLog.isError(2))
					JRLog.error(2, ex);					
			}						
			if(JRLog.isTrace(5)){
				String containerName = name();
				long ctm2 = System.currentTimeMillis();
				JRLog.trace(5, 5225020, new Object[]{containerName, containerInstName, new Integer(targetQueryId), new Long(ctm2 - ctm1).toString()});
			}		
		}catch(Throwable e){
			// Stop exceptions are thrown on as they are. Schedule exceptions are kept for the
			// finally block, and a DSException with part message key 4081 is logged and dropped,
			// so the call returns normally. Anything else is wrapped as 225023.
			if(e instanceof JRStopEngineException){
				throw (JRStopEngineException)e;
			}else if(e instanceof JRScheduleException){				
				exception = (JRScheduleException)e;
			}else {				
				if(e instanceof DSException && ((DSException)e).getPartMessKey() == 4081){
					if(JRLog.isTrace(6))
						JRLog.trace(6, e);
					e = null;
				}
				
				if(e != null)
					exception = new JRScheduleException(225023, new String[] {containerInstName}, e);
			}
		}finally{
			// This runs on every path. On a stop, exception is still null, so the container's old
			// error is removed and waiters are woken before the stop exception propagates; when an
			// error is recorded and thrown here, the notifyAll below is not reached.
			containerInfo.setCurrQid(targetQueryId);
			if(queryErrors == null)
				queryErrors = new Hashtable();
			if(exception != null){
				queryErrors.put(containerInstName, exception);
				throw exception;
			}else
				queryErrors.remove(containerInstName);
			if (!reportEngine.singleThread) {
				synchronized (this) {
					// wake up the engines waiting for this group tree
					notifyAll();
				}
			}
		}
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " getGroupTreeInfo(" + containerInstName + "): queryId = " + targetQueryId + ", group = " + group);							
		return group;
	}
	
	/**
	 * Creates the sort processor on first use and waits for the complete tree before sorting. It
	 * then checks for a stop and sorts within the engine's sort memory size.
	 */
	private void doSort(IntKeyHashtable[] sortInfos,  Group group) throws JRStopEngineException, InterruptedException{				
		if(sortProcessor == null)
			sortProcessor = new SortProcessor();
		group.waitWholeReady();
		if (reportEngine.isStopping()) {
			if(JRLog.isTrace(5))
				JRLog.trace(5, name() + " STOP In GTAccessor.doSortProcessor().");
			
			throw new JRStopEngineException(225026, new String[]{"engine is stopped when do sort processor."}, null);
		}					
		int sortMemorySize = reportEngine.getSortMemorySize();
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " sortProcessor.doSort " +					
				"begin at:" + new Timestamp(System.currentTimeMillis()) + ", group = " + group + ", sortInfo = " + 
				sortInfos + ", sortMemorySize = " + sortMemorySize);
		sortProcessor.doSort(sortInfos, group, sortMemorySize);				
	}
	
	public HashMap getreUsedQueryIds() {
		// Null when this accessor was built without a group manager.
		return groupManager == null ? null : groupManager.getContainerQueryMap();
	}
	
	/**
	 * Records a raw query id together with the group and component query ids tied to it.
	 */
	protected void RegisterLocalRawQueryId(int rid, int groupQid, int compQid){
		queryIdManager.registerRawQueryId(rid, groupQid, compQid);
	}
	
	protected void collectGroupQueryId(int groupQid, int rid){
		queryIdManager.addGroupQueryId(groupQid, rid);
	}
	
	protected void collectLocalRawQueryInfo(int rid, int groupQid, int compQid){
		queryIdManager.addLocalRawQueryInfo(rid, groupQid, compQid);
	}
	
	protected void collectRuntimeQueryInfo(int queryId, QueryRuntimeInfo runtimeInfo){
		if(queryId != -1 && runtimeInfo != null)
			runtimeQueryInfos.put(queryId, runtimeInfo);
	}
	
	/**
	 * Defaults to true when no runtime info has been collected for the id.
	 */
	public boolean isCacheRQuery(int queryId){
		boolean isCacheReuseable = true;
		QueryRuntimeInfo qrInfo = (QueryRuntimeInfo)runtimeQueryInfos.get(queryId);
		if(qrInfo != null){
			isCacheReuseable = qrInfo.isCacheRQuery();
		}
		return isCacheReuseable;
	}
	
	/**
	 * An id of -1 is ignored, as in collectRuntimeQueryInfo.
	 */
	protected void collectNoCachedQIdByPValue(int noCachedQId){
		if(noCachedQId != -1)
			noCachedQueryIds.addElement(noCachedQId);
	}
	
	public boolean isNoCachedByPValue(int qid){
		boolean noCached = false;
		if(noCachedQueryIds != null && noCachedQueryIds.contains(qid)){
			noCached = true;
		}
		return noCached;
	}
	
	protected IntVector getAllLocalRawQuerys(){
		return queryIdManager.getRawQueryIds();
	}
	
	private IBooleanExpression getBrowseFilter2(JetRptDataContainer container) {
		return reportEngine.getReportViewCenter().getBrowseFilter(container.getInstName());
	}

	private GoToInfo getGotoInfo(JetRptDataContainer container) {
		return reportEngine.getReportViewCenter().getGotoInfo(container.getInstName());
	}
	
	/**
	 * Builds a new sort container, in the same order and with the same sort orders, whose columns
	 * are the mapping names that the container's scope gives for each qualified name; null input
	 * returns null.
	 */
	private JetRptSortContainer convertSortContainer(String containerInstName, JetRptSortContainer sortContainer){
		if (sortContainer == null)
			return null;
		
		ContainerInfo containerInfo = this.getContainerInfo(containerInstName);
		Scope scope = new Scope(this.getReport(), this.getUniverse(), containerInfo.getDataSourceName(), containerInfo.getQueryName(), containerInfo.getBLName(), 2);
		
		JetRptSortContainer newSortContainer = new JetRptSortContainer();
		
		Vector children = sortContainer.getChildren();
		for (int i = 0; i < children.size(); i++) {
			JetRptSort sort = (JetRptSort)children.get(i);
			String qualifyNameBased = sort.getColumn();
			String mappingNameBased = qualifyNameBased;
			
			// convert the sort key from qualifiedName based to mappingName based
			DataElementInfo deInfo = (DataElementInfo)scope.getBLNodeByBLQualifyName(qualifyNameBased);
			mappingNameBased = deInfo.getRefMappingName();
			
			JetRptSort newSort = new JetRptSort();
			newSort.setColumn(mappingNameBased);
			newSort.setOrder(sort.getOrder());
			
			// This trace call is not guarded by isTrace; JRLog itself decides whether level 6 is
			// written.
			JRLog.trace(6, "[GTAccessor][convertBVQualifiedNameToMappingName] convert qualifiedName based browser sort to mappingName based: from " + qualifyNameBased + " to " + mappingNameBased);
			
			newSortContainer.add(newSort);
		}
		
		return newSortContainer;
	}
	
	/**
	 * Returns null when there is no browse sort or it is empty. Otherwise it returns two tables:
	 * index 0 holds group sorts keyed by the index of the group model before the one grouping by
	 * the column, and index 1 holds detail sorts keyed by the index of the group model whose
	 * record model holds the column.
	 */
	private IntKeyHashtable[] buildSortInfos(JetRptDataContainer container, ContainerInfo containerInfo) throws DSException, CannotFindEntity {
		GroupModel groupModel = containerInfo.getGroupModel();
		
		JetRptSortContainer sortContainer = null;
		
		JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(container);
		// For a data set of resource type 2, the browse sort is first converted to mapping names;
		// other data sets use it unchanged.
		if(ds != null && ds.getDataResourceType() == 2){
			sortContainer = this.convertSortContainer(container.getInstName(), this.reportEngine.getReportViewCenter().getBrowseSortContainer(container.getInstName()));
		}else{
			//when the ds is not bv ds;
			sortContainer = this.reportEngine.getReportViewCenter().getBrowseSortContainer(container.getInstName());
		}		

		if (sortContainer == null)
			return null;

		Vector children = sortContainer.getChildren();
		IntKeyHashtable[] sortInfos = null;

		int n = children.size();
		if (n > 0) {
			sortInfos = new IntKeyHashtable[2];
			sortInfos[0] = new IntKeyHashtable();
			sortInfos[1] = new IntKeyHashtable();
			HashMap hash_group = new HashMap(); //<GroupByName:String groupIndex:Integer>
			HashMap recName_index = new HashMap();//<RecordModelInfo groupIndex:Integer>			
			// Example: models with index 0, then index 1 with a preprocess object grouping by
			// REGION, then index 2 with no next model and record model R. The walk maps REGION to
			// 0 and R to 2. The first model seen for a group-by name wins.
			while(groupModel != null){
				Integer currentGroupIndex = new Integer(groupModel.getGroupIndex());
				Object obj = groupModel.getPreprocess();
				if (obj != null){
					String groupByName = groupModel.getGroupByName();
					Integer prevGroupIndex = new Integer(groupModel.prevGroupModel().getGroupIndex());//记录其前一个groupIndex
					if (!hash_group.containsKey(groupByName)){
						hash_group.put(groupByName, prevGroupIndex);
					}
				}				
				if(groupModel.nextGroupModel() == null)
					recName_index.put(groupModel.getRecordModelInfo(), currentGroupIndex);
				groupModel = groupModel.nextToMe();
			}
			int groupIndex = -1;
			SortInfo sortInfoDetail = null;
			int groupIdxDetail = 0;
			IntKeyHashtable hash_sort_detail = new IntKeyHashtable();
			Hashtable paramCols = this.getParameters();
			for(int i=0; i<n; i++){
				JetRptSort sort = (JetRptSort)children.elementAt(i);
				boolean isFound = false;
				
				String columnName = sort.getColumn();

				// A sort column that names a report parameter is replaced by that parameter's
				// value in upper case.
				ParamDesc pdesc = (ParamDesc)paramCols.get(columnName);
			
				if(pdesc != null)
				{
					columnName = pdesc.getValue().toString().toUpperCase();
				}
			
				// Ascending maps to order 0, descending to 1.
				int _orderType = sort.isAsc() ? 0 : 1;
				DbColDesc colDesc = getSqlType(containerInfo, columnName);
				if(colDesc == null){
					// Each column must have a resolvable type, otherwise the whole sort fails with
					// CannotFindEntity.
					throw new CannotFindEntity(columnName);
				}
				colDesc.setColName(columnName);
				// In the example, a sort on REGION becomes a one-column SortInfo under key 0 in
				// the first table; a later sort that maps to the same key replaces it.
				if (hash_group.containsKey(columnName)){
					isFound = true;
					groupIdxDetail = ((Integer)hash_group.get(columnName)).intValue(); 
					sortInfoDetail = new SortInfo(groupIdxDetail, new DbColDesc[]{colDesc}, new int[]{_orderType});//对于ds使用 group的分组次序
					sortInfos[0].put(groupIdxDetail, sortInfoDetail);
				}
				else{
					// HashMap order decides which record model is tried first; the first one
					// containing the column takes it. In the example, a sort on a column of R is
					// queued under key 2.
					Iterator iter = recName_index.keySet().iterator();
					while(iter.hasNext()){
						RecordModelInfo info = (RecordModelInfo)iter.next();							
						if(info.indexOfCell(columnName)!=-1){
							groupIndex = ((Integer)recName_index.get(info)).intValue();
							ArrayList[] args2;
							if(!hash_sort_detail.containsKey(groupIndex)){
								args2 = new ArrayList[2];
								args2[0] = new ArrayList();
								args2[1] = new ArrayList();
								hash_sort_detail.put(groupIndex, args2);
							}
							else{
								args2 = (ArrayList[])hash_sort_detail.get(groupIndex);
							}
							args2[0].add(colDesc);
							args2[1].add(new Integer(_orderType));
							isFound = true;
							break;
						}
					}
				}
				if(!isFound)
					throw new DSException(4084, new String[] {columnName});
			}
			// Detail columns queued for the same group index become one SortInfo with parallel
			// column and order arrays, in the order the sorts were listed.
			if (hash_sort_detail.size() > 0){//集中处理detail类型的排序
				IntVector keysDetail = hash_sort_detail.keys(); 
				int key = -1;
				ArrayList[] args = null;
				for(int i=0; i<keysDetail.size(); i++){
					key = keysDetail.elementAt(i);
					args = (ArrayList[])hash_sort_detail.get(key);
					int size =args[0].size();					
					DbColDesc[] cols = new DbColDesc[size];
					for(int j=0; j<cols.length; j++){
						cols[j] = (DbColDesc)(args[0].get(j));
					}
					int[] orders = new int[size];
					for(int j=0; j<orders.length; j++){
						orders[j] = ((Integer)(args[1].get(j))).intValue();
					}
					sortInfoDetail = new SortInfo(key, cols, orders);
					sortInfos[1].put(key, sortInfoDetail);
				}
			}
		}

		return sortInfos;
	}
	
	protected int getNewSeriaNo() {
		return reportEngine.getNewSeriaNo();
	}

	protected SubLinkProcessor getSubLinkProcessor() {
		return reportEngine.getSubLinkProcessor();
	}

	Hashtable parameters = null;
	
	protected Hashtable getParameters() {
		return reportEngine.getParameters();
	}

	protected JRawDataQuery getShareRawDataQuery(JetRptDataContainer container)
			throws JRScheduleException {			
		return reportEngine.getShareRawDataQuery(container);
	}

	JetUUniverse getUniverse() {
		return reportEngine.getUniverse();
	}

	private FormulaQueue getFormulaQueue(JetRptDataContainer container) {
		return reportEngine.getFormulaQueue(container);
	}

	JRptSetEngine getRptSetEngine() {
		return reportEngine.getRptSetEngine();
	}

	private Hashtable getBranchToFilter(JetRptDataContainer container,
			int shareQueryId, ContainerInfo fatherContainerInfo) throws JRScheduleException {
		return reportEngine.getBranchToFilter(container, shareQueryId, fatherContainerInfo);
	}

	private JetRptReport getReport() {
		return reportEngine.getReport();
	}

	boolean isSingleThread() {
		return reportEngine.singleThread;
	}

	Vector getListeners() {
		return reportEngine.getListeners();
	}

	boolean isDbBufferFast() {
		return reportEngine.isDbBufferFast();
	}

	private boolean canCacheParamValue(JetRptDataContainer container, List pValues) {
		return reportEngine.canCachedParamValue(container, pValues);
	}

	private DbColDesc getSqlType(ContainerInfo containerInfo,
			String columnName) {
		return reportEngine.getSQLType(containerInfo, columnName);
	}

	ContainerInfo getContainerInfo(String containerInstName){
		return reportEngine.getContainerInfo(containerInstName);
	}

	public int getQueryIndex(JetRptDataContainer container, Group group)
			throws JRScheduleException, JRStopEngineException {
		String containerInstName = container.getInstName();
		int index = -1;	
				
		try{
			index = groupManager.findGroupQueryIndex(containerInstName, group,
					queryManager);									
		} catch (DSException e) {			
			// DSException from the lookup is wrapped as 225001 naming the container.
			throw new JRScheduleException(225001,
					new String [] {" DataContainer [" + containerInstName + "]"}, e);							
		}		
		return index;
	}
	
	public int getQueryIndex(JetRptDataContainer container, int queryId)
	throws JRScheduleException, JRStopEngineException {
		String containerInstName = container.getInstName();					
		
		return	groupManager.findQueryIndex(containerInstName, queryId);
	}
	
	/**
	 * Synchronized with getGroupTree, so it sees the query id that call stored in its finally
	 * block. It throws 225004 when the container is unknown and 225012 when the query is not
	 * allowed or not set yet.
	 */
	public synchronized int getCurrQueryId(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException{
		int qid = -1;
		String containerInstName = container.getInstName();		
		ContainerInfo containerInfo = getContainerInfo(containerInstName);	
		if(containerInfo != null){
			if (containerInfo.canGetQuery()) {
				qid = containerInfo.getCurrQId();
				if(qid == -1){				
					// check the query error happened or not in getGroupTree(..) method
					JRScheduleException exceptionCurrentWaitingFor = null;
					if(queryErrors != null)
						exceptionCurrentWaitingFor = (JRScheduleException)queryErrors.get(containerInstName);				
					// A stored error from getGroupTree becomes the cause, so the caller sees why
					// no query id was set.
					throw new JRScheduleException(225012, new Object[] {containerInstName, " The query maybe has not been built, yet. Or the query has been deleted."}, exceptionCurrentWaitingFor);
				}			
			}else{
				throw new JRScheduleException(225012, new String[] {containerInstName, " canGetQuery is false. Please layout group to check the schedule logic. "}, null);
			}						
		}else{
			throw new JRScheduleException(225004, new String[]{containerInstName}, null );
		}
		return qid;
	}
	
	public Group getGroupTree(JetRptDataContainer container, int queryId)
			throws JRScheduleException, JRStopEngineException {				
	
			Group group = null;
		String containerInstName = container.getInstName();
				
		try{						
			// DSException from GTManager is wrapped as 225001 naming the container.
			group = groupManager.getGroup(containerInstName, queryId, queryManager);
		} catch (DSException e) {			
			throw new JRScheduleException(
					225001, new String[] {" DataContainer ["
							+ containerInstName + "]"}, e);
		}
		return group;
	}
	
	public List getComponentQueryIds(JetRptDataContainer container){
		return groupManager.getComponentQueryIds(container.getInstName());
	}
	
	public List getGroupQueryIds(JetRptDataContainer container){
		return groupManager.listGroupQueryIds(container.getInstName());
	}
	
	public boolean isApplyBrowserFilter(JetRptDataContainer container){
		return reportEngine.isApplyBrowserFilter(container);
	}

	public void submit() {
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " submit() begin at:" + new Timestamp(System.currentTimeMillis()));
		if (groupManager != null)
			groupManager.submitWorkingTable();
	}
	
	/**
	 * Closes all groups, clears the runtime and no-cache lists and then closes every raw query
	 * still open. A close failure is logged and the loop goes on, and the raw query map is emptied
	 * at the end.
	 */
	public void closeAllGroups() {

		if (groupManager != null)
			groupManager.closeAllGroups(queryManager);
		
		//release the cache information of runtime query
		runtimeQueryInfos.clear();
		noCachedQueryIds.removeAllElements();
				
		
		IntVector rids = queryIdManager.getRawQueryIds();		
		if(rids != null){
			int size = rids.size();
			for(int i=0; i<size; i++){
				int rid = rids.elementAt(i);
				try {
					if (queryManager.getQuery(rid) != null) {
						queryManager.closeQuery(rid);
						if(JRLog.isTrace(5))
							JRLog.trace(5, name() + "... Close rQuery after close all groups, rid = " + rid);
					}
				} catch (DSException e) {
					if (JRLog.isError(2))
						JRLog.error(2, "Close raw data query (id: "
								+ rid + " ) error! ", e);
				}
			}
		}		
		queryIdManager.clear();
	}
	
	/**
	 * Lets GTManager close the container's data buffer, then drops the reset and returned group
	 * query ids from queryIdManager. It returns the component ids still tied to rid.
	 */
	public IntVector closeDataBuffer(String rptDataContainer, int resetGroupDataBufferQueryId, int rid){
		if(JRLog.isTrace(5)) 
			JRLog.trace(5, name() + "\t... closeDataBuffer begin at: " + new Timestamp(System.currentTimeMillis()) + " , rptDataContainer =  " 
				+ rptDataContainer + ", queryId = " + resetGroupDataBufferQueryId + ", with rid = " + rid);
		
		int groupQueryId = -1; 
		if(groupManager != null)		
			groupQueryId = groupManager.closeDataBuffer(rptDataContainer, resetGroupDataBufferQueryId, queryManager);
		
		if(resetGroupDataBufferQueryId != -1){
			queryIdManager.remove(resetGroupDataBufferQueryId);
		}		
		if(groupQueryId != -1){
			queryIdManager.remove(groupQueryId);
		}
		IntVector components = queryIdManager.getComponentIds(rid);
		
		runtimeQueryInfos.remove(resetGroupDataBufferQueryId);
		noCachedQueryIds.removeElement(resetGroupDataBufferQueryId);
		
		return components;
	}
	
	/**
	 * Any exception while closing is logged, not thrown, and the stored errors are cleared only if
	 * closing got that far.
	 */
	public void clearMem(){
		try{
			closeAllGroups();	
			if(queryErrors != null)
				queryErrors.clear();
		}catch(Exception e){
			if(JRLog.isError(2))
				JRLog.error(2, e);
		}
	}
	
	public void closeComponentQuery(String containerInstName) throws JRScheduleException {		
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " closeComponentQuery(" + containerInstName + ") begin at:" + new Timestamp(System.currentTimeMillis()));
		// GTManager returns the ids of the component queries it closed; raw queries they alone
		// referenced are closed next.
		List compQueryIds = groupManager.closeComponents(containerInstName, queryManager);	
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " close component query ids: " + compQueryIds);		
		closeQueriesByIds(compQueryIds);
	}
	
	public void closeGroupQuery(String containerInstName) throws JRScheduleException {		
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " closeGroupQuery(" + containerInstName + ") begin at:" + new Timestamp(System.currentTimeMillis()));
		// Unlike closeComponentQuery, this leaves raw queries open and only drops the closed group
		// ids from the reference map.
		List groupQueryIds = groupManager.closeGroup(containerInstName, queryManager);
	
		//close runtime query
		for(int i=0; i<groupQueryIds.size(); i++){
			int qid = ((Integer)groupQueryIds.get(i)).intValue();
			runtimeQueryInfos.remove(qid);
			noCachedQueryIds.removeElement(qid);
			
			queryIdManager.remove(qid);
		}			
	}
	
	/**
	 * Drops the given ids from each raw query's references. A raw query left with no reference is
	 * removed and closed. For example, if raw 7 is referenced by 12 and 13, closing [12] keeps it,
	 * while closing [12, 13] closes it.
	 */
	private void closeQueriesByIds(List compQueryIds){
		if(JRLog.isTrace(5)) 
			JRLog.trace(5, name() + " closeLocalRQuerysBasedQueryIds(" + compQueryIds + ") begin at:" + new Timestamp(System.currentTimeMillis()));
		if(compQueryIds != null && !compQueryIds.isEmpty()){
			
			IntVector compQids = new IntVector(compQueryIds.size());
			for(int i=0; i<compQueryIds.size(); i++)
				compQids.addElement(((Integer)compQueryIds.get(i)).intValue());
			
			IntVector srids = queryIdManager.getRawQueryIds();		
			for(int i=0; srids != null && i<srids.size(); i++){
				int rid = srids.elementAt(i);
				IntVector groupQueryIds = queryIdManager.getReferencedQueryIds(rid);	
				for(int k=0; groupQueryIds != null && k< groupQueryIds.size(); k++){
					int groupQueryId = groupQueryIds.elementAt(k);					
					if(compQids.contains(groupQueryId))
						// only remove the reference relationship
						queryIdManager.remove(groupQueryId);									
				}
				// The references are read again after the removals above, so this sees what is
				// left.
				IntVector compQueryIds_ = queryIdManager.getReferencedQueryIds(rid);					
				if(compQueryIds_ == null || compQueryIds_.isEmpty()){
					queryIdManager.remove(rid);		
					try {
						if (queryManager.getQuery(rid) != null) {
							queryManager.closeQuery(rid);
							if (JRLog.isTrace(5))
								JRLog.trace(5, name() + "... Close rQuery after close compQuerys: " + compQueryIds + ", rid = " + rid);
						}
					} catch (DSException e) {
						if (JRLog.isError(2))
							JRLog.error(2, "Close raw data query (id: "
									+ rid + " ) error! ", e);
					}
				} 
			}
		}
	}
	
	/**
	 * The mapping is removed only when the lookup and close succeed; a DSException is logged and
	 * leaves the entry in place.
	 */
	public void closeLocalRQueryByRawId(int rid){		
		try{
			JRawDataQuery rQuery = (JRawDataQuery)queryManager.getQuery(rid);
			if (rQuery != null) {
				queryManager.closeQuery(rid);
				if(JRLog.isTrace(5))
					JRLog.trace(5, name() + "... Close rQuery, rid = " + rid);
			}
			
			queryIdManager.remove(rid);
		}catch(DSException ex){
			if(JRLog.isError(2))
				JRLog.error(2, "Close raw data query (id: " + rid + " ) error! ", ex);
		}		
	}
		
	public List getCurQueryIds(JetRptDataContainer container){
		String containerName = container.getInstName();
		return groupManager.getGroupQueryIds(containerName);
	}
	
	/**
	 * With an engine named E1 this gives "GTAccessor of E1 "; with no name it gives "GTAccessor
	 * ".
	 */
	String name(){
		String name = "";
		if(reportEngine != null)
			name = reportEngine.name();
		if(name != null && name.length() > 0)
			name = "of " + name;		
		return "GTAccessor "+ name + " ";
	}

	/**
	 * Stops all groups and then sends a cancel event to each raw query still present; nothing is
	 * closed or removed here.
	 */
	public void stopRunning() {
		if(groupManager != null)
			groupManager.stopAll(queryManager);
		IntVector rids = queryIdManager.getRawQueryIds();
		int size = rids == null ? 0 : rids.size();
		for(int i=0; i<size; i++){
			int rid = rids.elementAt(i);
			try{
				JQuery query = queryManager.getQuery(rid); 
				if(query != null)
					query.cancel(new CancelEvent("Close raw data query"));
			}catch(DSException ex){
				if(JRLog.isError(2))
					JRLog.error(2, ex);	
			}
		}
	}
	
	/**
	 * Stores the sublink filter for the container under TYPE_CONTAINER_FILTER_SUBLINK. When the
	 * container inherits real data from a group root, that root's filter under the same key is
	 * combined in, so filters pass down the inheritance chain.
	 */
	private void applyFilters(ContainerInfo subContainerInfo, JSubLinkContainer jsc)
			throws ConditionException, JRScheduleException {
	
		if(subContainerInfo == null)
			return;
		
		JetRptDataContainer subContainer = subContainerInfo.getContainer();
		String subContainerInstName = subContainer.getInstName();
		if(jsc != null){
			// The sublink container is pointed at this container's data set before the filter
			// expression is built from it.
			jsc.setDataSet(ReportTools.getDataSet(subContainer));
		}
			
		ContainerInfo inheritedContainerInfo = null;		
		boolean isRealDataInherit = ReportTools.isRealDataInherit(subContainer);
		if (isRealDataInherit) {
			JetRptDataContainer root = reportEngine
					.getGroupRootContainer(subContainer);
			if (root != null)
				inheritedContainerInfo = getContainerInfo(root.getInstName());
		}
		
		if (subContainerInfo.getDataSetType() != ContainerInfo.DATASET_HDS) {										
			IExpression iexp = ReportTools.getIExpression(subContainer, jsc,
					getSubLinkProcessor(), getUniverse());
				
			final int filterInfoKey1 = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK;
			IExpression iexp1 = null;
			if(inheritedContainerInfo != null)
				iexp1 = (IExpression) inheritedContainerInfo
					.getFilterInfo(filterInfoKey1);
				
			// The root's expression is ANDed in only when it is a boolean expression; otherwise
			// the container's own expression is stored alone.
			if (iexp1 instanceof IBooleanExpression)
				iexp = ReportTools.getAndExpression(iexp,
					(IBooleanExpression) iexp1);
			subContainerInfo.setFilterInfo(
				RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK,
					iexp);
			if(JRLog.isTrace(5))
				JRLog.trace(5, name() + ", Get record level filter(TYPE_CONTAINER_FILTER_SUBLINK) for dataContainer [" + subContainerInstName + "] : " + iexp);
				
		}else{			
			// HDS data sets keep a table of filters per branch instead of one expression; the
			// table is built from the field and formula branch maps and then merged with the
			// root's table.
			Hashtable branchToFilter = new Hashtable();
			final int filterInfoKey = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK;			
			Hashtable branchToFilter2 = null;			
			ReportTools.getBranchToFilter(subContainer.getInstName(),
						subContainerInfo.getFldToBranch(), 
						subContainerInfo.getFmlToBranch(), 
						jsc, branchToFilter, getParameters(), getUniverse());							
			
			if(inheritedContainerInfo != null)
				branchToFilter2 = (Hashtable)inheritedContainerInfo.getFilterInfo(filterInfoKey);
			branchToFilter = ReportTools.mergeBranchToFilter(branchToFilter, branchToFilter2);
			subContainerInfo.setFilterInfo(filterInfoKey, branchToFilter);
			if(JRLog.isTrace(5))
				JRLog.trace(5, name() + ", Get record level filter(TYPE_CONTAINER_FILTER_SUBLINK):  for dataContainer [" + subContainerInstName + "] : " + branchToFilter);
		}
	}
	
	/**
	 * Ids of the group queries and their original base queries built by getCommGroupTree; only
	 * closeAllQuerysNonReUsedForCommGT closes them.
	 */
	IntVector commGroupQueryIds = null;
	IntVector commComponentQueryIds = null;
	/**
	 * Always builds new group queries for the given id and registers them only in QueryManager.
	 * GTManager is not told, no goto info or sort is applied and no current query id is stored;
	 * errors are handled as in getGroupTree but not kept in queryErrors.
	 */
	public synchronized Group getCommGroupTree(JetRptDataContainer container,
			int queryId) throws JRScheduleException, JRStopEngineException {
		Group group = null;
		
		String containerInstName = container.getInstName();	
		int targetQueryId = -1;
		JRScheduleException exception = null;	
				
		ContainerInfo containerInfo = getContainerInfo(containerInstName);
		
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " getCommGroupTree(" + containerInstName + ") begin at:" + new Timestamp(System.currentTimeMillis()));		
		try{	
			if (reportEngine.isStopping()) {
				if(JRLog.isTrace(5))
					JRLog.trace(5, name() + " STOP In GTAccessor.getGroupTree().");
				throw new JRStopEngineException(225026, new String[]{"engine is stopped when getting common group  tree."}, null);
			}
			if (!containerInfo.canGetQuery()) {
				throw new JRScheduleException(225012, new String[] {containerInstName, " canGetQuery is false. Please rpt set engine to check the schedule logic."}, null);
			}
			
			long ctm1 = 0;		
			JQuery[] querys = null;	
			
			JQuery builedQuery2 = null;
									
			if(queryBuilder == null)
				queryBuilder = new QueryBuilder(this);
					
			querys = queryBuilder.buildGroupQueries(container, containerInfo, queryId);
				
			builedQuery2 = querys[querys.length-1];
			
			if (builedQuery2 != null) {
				ctm1 = 0;
				if(JRLog.isTrace(4)) 
					ctm1 = System.currentTimeMillis();					
				targetQueryId = builedQuery2.getQueryId();
				long ctm2 = 0;
				if (querys != null) {
					queryManager.registerQueries(querys);		
					if(commGroupQueryIds == null)
						commGroupQueryIds = new IntVector();
					if(commComponentQueryIds == null)
						commComponentQueryIds = new IntVector();
					commGroupQueryIds.addElement(targetQueryId);
					// The last built query is cast to JGroupQuery so that its original base id can
					// be recorded for closing later.
					commComponentQueryIds.addElement(((JGroupQuery)builedQuery2).getOriginalBaseId());
				} 
				if(JRLog.isTrace(4)){
					ctm2 = System.currentTimeMillis();
					long ctm3 = ctm2 - ctm1;
					String containerName = name();	
					JRLog.trace(4, 5225013, new Object[]{containerName, containerInstName, new Integer(targetQueryId), new Long(ctm3).toString()});
				}
							
				if (querys != null)
					if(JRLog.isTrace(5)){
						ContainerInfo.printQuery(querys[0]);
						ContainerInfo.printQuery(querys[1]);
					}	
				
				if(JRLog.isTrace(4)) 
					ctm1 = System.currentTimeMillis();
				group = queryManager.getGroup(targetQueryId);
				if(JRLog.isTrace(4)){
					ctm2 = System.currentTimeMillis();
					long ctm3 = ctm2 - ctm1;
					String containerName = name();
					JRLog.trace(4, 5225022, new Object[]{containerName, containerInstName, new Integer(targetQueryId), new Long(ctm3).toString()});
				}
			}
		}catch(Throwable e){
			if(e instanceof JRStopEngineException){
				throw (JRStopEngineException)e;
			}else if(e instanceof JRScheduleException){				
				exception = (JRScheduleException)e;
			}else {				
				if(e instanceof DSException && ((DSException)e).getPartMessKey() == 4081){
					if(JRLog.isTrace(6))
						JRLog.trace(6, e);
					e = null;
				}
				
				if(e != null)
					exception = new JRScheduleException(225023, new String[] {containerInstName}, e);
			}
		}finally{			
			if(exception != null){				
				throw exception;				
			}
			if (!reportEngine.singleThread) {
				synchronized (this) {					
					notifyAll();
				}
			}
		}
		if(JRLog.isTrace(5))
			JRLog.trace(5, name() + " getGroupTreeInfo(" + containerInstName + "): queryId = " + targetQueryId + ", group = " + group);							
		return group;
	}

	/**
	 * Closes every recorded group query and then every recorded base query, if each still exists.
	 * A failure is logged and the loop goes on, and both lists are reset to null so later calls
	 * start empty.
	 */
	public void closeAllQuerysNonReUsedForCommGT() {
		if(commGroupQueryIds != null){
			for(int i=0; i<commGroupQueryIds.size(); i++){				
				int groupQueryId = commGroupQueryIds.elementAt(i);					
				try{
					if(queryManager.getQuery(groupQueryId) != null){
						if(JRLog.isTrace(6))
							JRLog.trace(6, "cGTAccessor.closeAllQuerysNonReUsedForCommGT(..)    groupQueryId:" + groupQueryId);
						queryManager.closeQuery(groupQueryId);	
					}																	
				}catch(DSException e){
					if(JRLog.isError(2))
						JRLog.error(2, e);
				}
			}
			commGroupQueryIds.removeAllElements();
			commGroupQueryIds = null;
		}
		if(commComponentQueryIds != null){
			for(int i=0; i<commComponentQueryIds.size(); i++){				
				int compQueryId = commComponentQueryIds.elementAt(i);					
				try{
					if(queryManager.getQuery(compQueryId) != null){
						if(JRLog.isTrace(6))
							JRLog.trace(6, "cGTAccessor.closeAllQuerysNonReUsedForCommGT(..)    compQuery:" + compQueryId);
						queryManager.closeQuery(compQueryId);	
					}																	
				}catch(DSException e){
					if(JRLog.isError(2))
						JRLog.error(2, e);
				}
			}
			commComponentQueryIds.removeAllElements();
			commComponentQueryIds = null;
		}
	}

	JavaFormulaContainer buildFormulaContainer(String containerInstanceName,
			String containerType, String containerParam) throws JRScheduleException{
		return reportEngine.buildJavaFormulaContainer(containerInstanceName, containerType, containerParam);
	}

	@Override
	public int[] getComponentQueryIDs(String instanceName) {
		// The Integer list from GTManager is copied into an int array of the same length and
		// order.
		List cqids = groupManager.getComponentQueryIds(instanceName); 
		int[] qids = new int[cqids.size()];
		for(int i=0; i<qids.length; i++)
			qids[i] = ((Integer)cqids.get(i)).intValue();
		return qids;
	}

	@Override
	public int[] getGroupQueryIDs(String instanceName) {
		// Same conversion as getComponentQueryIDs, applied to the container's group query ids.
		List gqids = groupManager.listGroupQueryIds(instanceName);	
		
		int[] qids = new int[gqids.size()];
		for(int i=0; i<qids.length; i++)
			qids[i] = ((Integer)gqids.get(i)).intValue();
		return qids;
	}
		
	public JGroupQuery getGroupQuery(JetRptDataContainer container, int repGroupQID)
			throws JRScheduleException, JRStopEngineException {
		JGroupQuery q = null;
		String containerInstName = container.getInstName();				
		try{						
			// DSException from GTManager is wrapped as 225001 naming the container.
			q = groupManager.getGroupQuery(containerInstName, repGroupQID, queryManager);
		} catch (DSException e) {			
			throw new JRScheduleException(
					225001, new String[] {" DataContainer ["
							+ containerInstName + "]"}, e);
		}
		return q;
	}
	
}
