package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBigInt;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JQuery;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.exception.JRSubReportMissedException;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.util.ContainerRunInfo;
import jet.rptservice.util.DataBufferRunInfo;
import jet.rptservice.util.DataBufferRunInfoImpl;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.ReportTree;
import jet.rptservice.util.ReportViewRuntimeInfo;
import jet.rptservice.util.RptViewEngineRunInfo;
import jet.util.CPUToken;
import jet.util.EngineErrorListener;
import jet.util.IntVector;
import jet.util.tokenChecker;

import timer.Clocker;

public class JReportEngine extends JEngineInitializer
                           implements ReportEngine, Runnable , EngineInfo, tokenChecker{

	public StreamEngine streamEngine;
	public JCommunicator communicator;
	protected Vector listeners;
	protected JRecord currentRecord;
	protected Group currentGroup;
	int recordIndex=0;
	int errorCode;
	String dataLevel;
	private CPUToken cpuToken;
	//为false时, 把令牌交给流引擎
	boolean drillFilterEnabled = true;
	public Hashtable fldToX;

	private JDetailContainer detailContainer = null;

	protected GTAccessor gtAccessor = null;

	protected CubeCursorAccessor cursorAccessor = null;

	//存放第一条记录的JRecord进行预处理
	public boolean peekFirstRecord(jet.dataengine.api.Group group) {
		// Loads the group's first record into the current record. currentRecord must already be
		// set. The method always returns true.
		group.peekFirstRecord(currentRecord);
		currentRecord.refresh(false);
		recordIndex = currentRecord.getRecordIndex();
		return true;
	}

	public void setCurrentGroup(Group g) {
		currentGroup = g;
	}

	public Group getCurrentGroup() {
		return currentGroup;
	}

	public void setCurrentRecord(JRecord record) {
		currentRecord = record;
		// The record must not be null. Its index is cached here so recordIndex stays in step with
		// the current record.
		recordIndex = currentRecord.getRecordIndex();
	}

	public int getRecordLength() throws Exception {
		return 0;
	}

	public JRecord getCurrentRecord() {
		return currentRecord;
	}

	/**
	 * Returns the SQL of the first data container whose SQL is non-blank. A container whose lookup
	 * fails is logged and skipped. With no data service the result is the empty string; otherwise,
	 * when no container gives non-blank SQL, it is whatever the last container gave.
	 */
	public java.lang.String getOneSqlStatement() throws JRStopEngineException {
		String sql = "";
		if (this.getDataService() != null) {
			JetRptDataContainer[] dataContainers = this
					.getAllDataContainerInCenter();
			for (int index = 0; index < dataContainers.length; index++) {
				sql = "";
				try{
					sql = this.getSqlStatement(dataContainers[index]);
				}catch(JRScheduleException jrse){
					if(JRLog.isError(2)){
 
						JRLog.error(2,jrse);
					}
				}
				if (sql != null && sql.trim().length() > 0)
					return sql;
			}
		}
		return sql;
	}

	@Override
	public String getSqlStatement() throws JRStopEngineException {
		// Builds one line per data container, e.g. "(DataContainer: dc1 )select ...\n". A
		// container whose lookup fails still gets a line, with empty SQL.
		StringBuffer sqlBuffer = new StringBuffer("");
		String sql = "";
		if (this.getDataService() != null) {
			JetRptDataContainer[] dataContainers = this
					.getAllDataContainerInCenter();
			for (int index = 0; index < dataContainers.length; index++) {
				sql = "";
				try{
					sql = this.getSqlStatement(dataContainers[index]);
				}catch(JRScheduleException jrse){
					if(JRLog.isError(2)){
 
						JRLog.error(2,jrse);
					}
				}
				sqlBuffer.append("(DataContainer: ").append(dataContainers[index].getInstName()+" )").append(sql).append("\n");
			}
		}

		return sqlBuffer.toString();
	}
	/**
	 * Reads special field 1 of the container's query as DbChar text. Returns the empty string when
	 * there is no data service or no group query. Any failure, including a field of another type,
	 * is rethrown as JRScheduleException 225027 naming the item and the container.
	 */
	public String getSqlStatement(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException{
		String sql = "";
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					sql = ((DbChar)this.getDataService().getSpecialField(queryId, 1)).get();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"SQL Statement", container.getInstName()}, e);
		}
		return sql;
	}
	/**
	 * Same pattern as getSqlStatement(container), using special field 2. Returns null when there
	 * is no data service or no group query.
	 */
	public java.util.Date getFetchDate(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
		java.sql.Date fetchdate = null;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					fetchdate = ((DbDate)this.getDataService().getSpecialField(queryId, 2)).getDate();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Date", container.getInstName()}, e);
		}
		return fetchdate;
	}

	/**
	 * Same pattern, using special field 3. Returns null when unavailable.
	 */
	public java.sql.Time getFetchTime(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
		java.sql.Time fetchtime = null;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					fetchtime = ((DbTime)this.getDataService().getSpecialField(queryId, 3)).getTime();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Fetch Time", container.getInstName()}, e);
		}
		return fetchtime;
	}

	/**
	 * Reads special field 4 as DbBigInt and narrows it with intValue. Returns 0 when unavailable.
	 */
	public int getTotalRecords(JetRptDataContainer container) throws JRScheduleException {
		int totalRecords = 0;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					totalRecords = ((DbBigInt)this.getDataService().getSpecialField(queryId, 4)).intValue();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Records", container.getInstName()}, e);
		}
		return totalRecords;
	}

	/**
	 * Same as getTotalRecords, but using special field 5.
	 */
	public int getTotalFecthRecords(JetRptDataContainer container) throws JRScheduleException {
		int fetchedRecords = 0;
		try {
			if (this.getDataService() != null) {
				if (canGetGroupQuery(container)) {
					int queryId = getQueryId(container);
					fetchedRecords = ((DbBigInt)this.getDataService().getSpecialField(queryId, 5)).intValue();
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225027, new String[]{"Total Fetch Records", container.getInstName()}, e);
		}
		return fetchedRecords;
	}
	public void setFldToX(Hashtable fldToX){
		this.fldToX = fldToX;
	}

	@Override
	public String getSqlStatementOnly() throws JRStopEngineException{
		return getSqlStatement();
	}


	@Override
	public void run() {
		try {
			if(!drillFilterEnabled){
				// When drill filtering is off, the main engine hands its CPU token to the stream
				// engine before the stream runs. Subreport engines never do this.
				if (!(this instanceof JSubReportEngine) && streamEngine!=null)
					streamEngine.setToken(this.cpuToken);
			}
			long t = 0;

			// In multi-threaded mode the main engine runs the stream before the group accessor is
			// preprocessed. In single-thread mode it runs after, below. Subreport engines never
			// run a stream here.
			if (!singleThread &&  !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4))
					t = System.currentTimeMillis();

				if(isStopping()){
					if(JRLog.isError(2)){
						JRLog.error(2,new JRStopEngineException());
					}
					return ;
				}
				if(streamEngine!=null){
					prepareStreamEngine();
					streamEngine.runStream();
				}

				if (JRLog.isTrace(4)) {
					String tt = this.name();
					JRLog.trace(4, 5225007, new Object[]{tt, new Long(System.currentTimeMillis() - t).toString()});
				}
			}
			if(isStopping()){
				if(JRLog.isError(2)){
					JRLog.error(2,new JRStopEngineException());
				}
				return ;
			}
			// Preprocessing comes before notifyAll, so threads waiting on this engine's monitor
			// are woken only after it is done.
			if (gtAccessor != null) {
				gtAccessor.preprocess();
			}
			if (!singleThread) {
				synchronized (this) {
					notifyAll();
				}
			}

			if (singleThread &&  !(this instanceof JSubReportEngine)) {
				if (JRLog.isTrace(4)) {
					String tt = this.name();

					t = System.currentTimeMillis();
				}

				if(isStopping()){
					if(JRLog.isError(2)){
						JRLog.error(2,new JRStopEngineException());
					}
					return ;
				}

				if(streamEngine != null){
					prepareStreamEngine();
					streamEngine.runStream();
				}
				if (JRLog.isTrace(4)) {
					String tt = this.name();
					JRLog.trace(4, 5225007, new Object[]{tt, new Long(System.currentTimeMillis() - t).toString()});
				}
			}

			// Reached only when no stage threw and no stop check returned early. Clears any
			// earlier error message.
			if (rptReport != null)
				rptReport.errorMsg="";
		} catch(final Throwable e) {
			this.setErrorFlag();
			if (JRLog.isError(1)) {
				JRLog.error(1, e);
			}

			// In multi-threaded mode the listeners are notified on a new thread, not on the
			// failing run thread. In single-thread mode they are called inline.
			errorCode = 100;
			if (singleThread) {
				if(listeners != null){
					int ls = listeners.size();
					for(int i=0; i<ls; i++) {
						((EngineErrorListener)(listeners.elementAt(i))).noteError(Thread.currentThread(), e, 1, "Failed to run report!"); 
					}
				}

			} else {
				new Thread(
					new Runnable() {
						@Override
						public void run() {
							if(listeners != null){
								int ls = listeners.size();
								for(int i=0; i<ls; i++) {
									((EngineErrorListener)(listeners.elementAt(i)))
									.noteError(Thread.currentThread(), e, 1, "Failed to run report!"); 
								}
							}
						}
					}
				).start();
			}

			// Only the main engine reports the fault to the communicator.
			if (!(this instanceof JSubReportEngine)) {
				if (communicator != null) {
					communicator.fault(e);
				}
			}
		}
		String msg = (!(this instanceof JSubReportEngine)) ? "Running MainEngine" : "Running SubEngine";
		// The long t above is scoped to the try block, so this t is the Clocker field. The early
		// stop returns leave from inside the try and skip this output.
		t.output(msg);
		EngineListenerTool.sendMsgOut(listeners, msg); 
	}

	ReportViewRuntimeInfo dataBufferRuntimeInfo = null;
	public boolean hasRunSuccess() {
		return this.runSuccess;
	}
	boolean runSuccess = false;
	private boolean canCachedParamValue = false;
	public ReportViewRuntimeInfo getDataBufferRuntimeInfo() {
		return dataBufferRuntimeInfo;
	}

	/**文档引擎全部运行结束的时候调用, 表单引擎在它的owner模型运行完毕且父文档引擎发布方法endWork()时调用*/
	protected void submit() {
		// Submits the accessors first, then each subreport engine recursively. After that, for the
		// main engine only, it builds the runtime buffer info. If the communicator reports
		// failure, the main engine returns early and runSuccess stays false. Throwables are
		// logged, not propagated.
		try {
			if (JRLog.isTrace(5)) {
				long current = System.currentTimeMillis();
				JRLog.trace(5, this.name() + " submit() In JReportEngine!!! Begin at:" + new Timestamp(current));
			}
			if (gtAccessor != null) {
				gtAccessor.submit();
			}
			if (cursorAccessor != null) {
				cursorAccessor.submit();
			}
			JSubReportEngine[] subEngines = this.rptViewCenter.getAllSubReportEngine();
			int len = subEngines == null ? 0 : subEngines.length;
			for (int i = 0; i < len; i++) {
				if (subEngines[i] != null) {
					subEngines[i].submit();
				}
			}

			if(! (this instanceof JSubReportEngine)){
				if (communicator != null && !communicator.isSuccess()) 
					return;

				processRuntimeBufferInfoForMainEngine();
				this.runSuccess = true;
			}
		} catch (Throwable e) {

			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}
		if (JRLog.isTrace(5)) {
			long current = System.currentTimeMillis();
			JRLog.trace(5, this.name() + " submit() In JReportEngine!!! End at:" + new Timestamp(current));
		}
	}

	public void endWork() {
		// While stopping, submit and afterRun are skipped. resetAfterWork runs in every case.
		try {
			if (JRLog.isTrace(5)) {
				long current = System.currentTimeMillis();
				JRLog.trace(5, this.name() + " endWork() In JReportEngine!!! Begin at:" + new Timestamp(current));
			}
			if(isStopping()){
				if(JRLog.isTrace(5)){
					JRLog.trace(5, this.name()+" STOP In JReportEngine.endWork().");
				}
			}else{
				this.submit();
				afterRun();
			}
		} catch (Throwable e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}finally{
			resetAfterWork();
//			释放未使用的rawQuery In JReportEngine.endWork().
			if(!(this instanceof JSubReportEngine)){
				JRptSetEngine rse=getRptSetEngine();
				// Applies only to a main engine whose report set engine is of type 1. After each
				// main report, unused shared raw queries are closed and each container's run-info
				// memory is cleared.
				if(rse != null && rse.getType() == 1){
					if(JRLog.isTrace(5)){
						JRLog.trace(5, this.name() + " for link report and non-subreport, after layout finish, call rptSetEngine.closeUnusedRawQueries() to close shared and unUsed rawQuery In JReportEngine.endWork().");
					}
					rse.closeUnusedRawQueries();
					//Incrementally clear memory when each main report is finished
					ReportViewCenter rvc = getReportViewCenter();
					if(rvc != null){
						String [] dcNames = rvc.getAllDataContainerNames();
						if(dcNames != null){
							if(JRLog.isTrace(5)){
								JRLog.trace(5, this.name() + " for link report and non-subreport, after layout finish, clearMem of runtimeInfo for all of containerInfo In JReportEngine.endWork().");
							}
							ContainerInfo curCI = null;
							for(int j = 0 ; j < dcNames.length; j++){
								curCI =rvc.getContainerInfo(dcNames[j]);
								if(curCI != null)
									curCI.clearMemForRunInfo();
							}
						}
					}
				}
			}
		}
		if (JRLog.isTrace(5)) {
			long current = System.currentTimeMillis();
			JRLog.trace(5, this.name() + " endWork() In JReportEngine!!! End at:" + new Timestamp(current));
		}
	}

	/** 结束所有引擎运行后, 处理运行时的buffer信息. 它将在文档引擎的submit方法中被调用
	 * @throws JRStopEngineException */
	protected void processRuntimeBufferInfoForMainEngine() throws JRScheduleException, JRStopEngineException {
		long t = 0;
		if (JRLog.isTrace(5)) {
			t = System.currentTimeMillis();
		}
        // Shared by the main engine and every subreport engine, so a report-set raw query's memory
        // is counted only once.
        IntVector rIdHasParsedIV = new IntVector();
		Hashtable nodeInfoTable = new Hashtable();

		String key = this.getEngineKeyWord();
		nodeInfoTable.put(key, this.getEngineDataBufferInfo(rIdHasParsedIV));

		JSubReportEngine[] subEngines = this.rptViewCenter.getAllSubReportEngine();
		int len = subEngines == null ? 0 : subEngines.length;
		for (int i = 0; i < len; i++) {
			if (subEngines[i] != null) {
				RptViewEngineRunInfo nodeInfo = subEngines[i].getEngineDataBufferInfo(rIdHasParsedIV);
				nodeInfoTable.put(subEngines[i].getEngineKeyWord(), nodeInfo);
			}
		}

		String reportName = this.getRptSetName() + "_" + this.rptReport.getDisplayName();
		ReportTree tree = new ReportTree(reportName);

		// The tree root uses the same key as the main engine's entry in nodeInfoTable, and
		// subtrees use the subreport engine keys, so each tree node maps to a table entry.
		tree.setKey(key);
		this.buildReportTree(tree);

		ReportViewRuntimeInfo rptFrml = new ReportViewRuntimeInfo();
		rptFrml.setReportTree(tree);
		rptFrml.setReportNodeInfo(nodeInfoTable);
		this.dataBufferRuntimeInfo = rptFrml;

		if (JRLog.isTrace(5)) {
			t = System.currentTimeMillis() -t;
			JRLog.trace(5, this.name() + " process runtime data buffer information, [ELAPSED]: "+ t + " ms.");
		}
	}
	/**
	 * Adds one child node per subreport, in declared order, and recurses into each subreport
	 * engine found. A missing engine is logged. setSubReports is not called when there are no
	 * subreports.
	 */
	protected void buildReportTree(ReportTree tree){
		Vector subReports = getRptSubReports();
		JSubReportEngine subEngine = null;
		ReportTree[] trees = null;
		Vector subReportInfo = new Vector();
		ReportTree subTree = null;
		JetRptSubReport subReport = null;
		for (int i = 0; i < subReports.size(); i++) {
			subReport = (JetRptSubReport) subReports.elementAt(i);
			subTree = new ReportTree(subReport.getInstName());
			try {
				subEngine = this.getSubReportEngine(subReport);
			} catch (JRSubReportMissedException e) {
				if(JRLog.isError(2)){
					JRLog.error(2,"",e);
				}
			}
			if (subEngine != null) {
				subTree.setKey(subEngine.getEngineKeyWord());
				subEngine.buildReportTree(subTree);
			}
			subReportInfo.addElement(subTree);
		}
		if (subReportInfo.size() > 0) {
			trees = (ReportTree[]) subReportInfo.toArray(new ReportTree[0]);
			tree.setSubReports(trees);
		}
	}

	protected RptViewEngineRunInfo getEngineDataBufferInfo(IntVector rIdHasParsedIV) throws JRScheduleException, JRStopEngineException {
		// Stopping aborts collection with JRStopEngineException 225026.
		if(this.isStopping()){
			if(JRLog.isTrace(5)){
				JRLog.trace(5, this.name()+" STOP In JReportEngine.getEngineDataBufferInfo().");
			}
			throw new JRStopEngineException(225026, new String[]{"engine is stopped when get engine data buffer information."}, null);
		}
		RptViewEngineRunInfo engineRunInfo = new RptViewEngineRunInfo(this.getRptSetName(), this.rptReport.getInstName(), this.rptReport.getDisplayName());

		if (this.rptViewCenter != null) {
			String[] allDataCs = this.rptViewCenter.getAllDataContainerNames();
			List curGIDs = null;

			int gid, rid = -1;
			int containerSize = allDataCs.length;
			
			String containerName = null;
			ContainerInfo ci = null;
			JetRptDataContainer container = null;
			DataBufferRunInfo runInfo = null;
			ContainerRunInfo containerRunInfo = null;
			Vector containerRunInfoVector = new Vector();
			
			for (int i = 0; i < containerSize; i ++) {
				containerName = allDataCs[i];
				ci = this.rptViewCenter.getContainerInfo(containerName);
				container = ci.getContainer();
				int maxGroupBufferSize = 0;
				int maxRawBufferSize = 0;
				int maxGroupBufferNum = 0;
				int maxRawBufferNum = 0;
				if (ci.canGetQuery()) {
					// Group ids are fetched only when a group accessor exists.
					if (this.gtAccessor != null) {
						curGIDs = getCurQueryIds(container);
					}
					if(curGIDs != null){
						for (int j = 0; j < curGIDs.size(); j++) {
							gid = ((Integer) curGIDs.get(j)).intValue();
			//				由列表缓冲的清除策略决定清除的容器的GID
							boolean clear = this.clear(ci, gid);
							
							// Each gid adds its actual used memory and counts as one group buffer.
							// When the gid's buffer is to be cleared, its raw query is not
							// counted.
							try{
				//				得到缓冲池分配的内存大小.
								maxGroupBufferSize += this.getDataService().getDataCacheInfo(gid).getUsedMemory(); //获取gid实际占用的内存大小
								maxGroupBufferNum ++;
								//若要清除缓冲池,则不应该得到rid的信息.
								if(!clear){
									JQuery query = this.getDataService().getQuery(gid);
									if(query instanceof JGroupQuery){
										//过滤器的GID的Bid为真实GID,真实GID的Baseid为RID.
										int baseId = ((JGroupQuery)query).getOriginalBaseId();
										JComponentFilterQuery filterQuery = (JComponentFilterQuery)this.getDataService().getQuery(baseId);
										rid = filterQuery.getBaseId();
										// The raw size counted is that of the root raw query
										// reached from the filter's base, not the base query
										// itself.
										rid = ReportTools.getRootRawQuery(
													rid, this.getDataService()).getQueryId();
										maxRawBufferSize += this.getDataService().getDataCacheInfo(rid).getUsedMemory(); //获取rid实际占用的内存大小
										maxRawBufferNum ++;
									}
								}
							}catch(DSException e){
				//				缓冲池分配的内存存在问题.
								if(JRLog.isError(2)){
									// A failing lookup is logged and the loop moves on to the next
									// gid. Sizes gathered so far are kept.
									JRLog.error(2,"get data buffer information (gid: "+ gid + " ; rid: "+ rid +" ) error! " ,e);
								}
							}
						}
			
						IntVector rptSetRQIds = ci.getRptSetRQueryIds(); 
						if (rptSetRQIds != null) {
							for (int j = 0; j < rptSetRQIds.size(); j ++) {
								rid = rptSetRQIds.elementAt(j);
								if (!rIdHasParsedIV.contains(rid)) {
									try {
										maxRawBufferSize += this.getDataService().getDataCacheInfo(rid).getUsedMemory();
										maxRawBufferNum ++;
									}catch(DSException e){
				//						缓冲池分配的内存存在问题.
										if(JRLog.isError(2)){
											JRLog.error(2,"get data buffer information (rid: "+ rid + " ) error! " ,e);
										}
									}
									// Marked as parsed even when the lookup failed, so later
									// containers and engines do not retry it.
									rIdHasParsedIV.addElement(rid);
								}
							}
						}
			
						int rSizeForParameter = ci.getMaxRSize();
						// A value of -1 means there is no parameter size; any other value adds one
						// more buffer. Example: gids using 100 and 50 plus a group parameter size
						// of 30 give maxGroupBufferSize 180 and maxGroupBufferNum 3.
						if(rSizeForParameter != -1){
							maxRawBufferSize += rSizeForParameter;
							maxRawBufferNum ++;
						}
						int gSizeForParameter = ci.getMaxGSize();
						if(gSizeForParameter != -1){
							maxGroupBufferSize += gSizeForParameter;
							maxGroupBufferNum ++;
						}
						JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(container);
						runInfo = new DataBufferRunInfoImpl(dataSet.getName(), dataSet.getDisplayName());
						runInfo.setMaxPageNumber(dataSet.maxPageNumber.get());
						runInfo.setRecordsPerPage(dataSet.recordsPerPage.get());
				
						//gid的当前实际占缓冲池的空间.
						runInfo.setMaxGroupBufferSize(maxGroupBufferSize);
						runInfo.setMaxGroupBufferNum(maxGroupBufferNum);
						//rid的当前实际占缓冲池的空间.
						runInfo.setMaxRawBufferSize(maxRawBufferSize);
						runInfo.setMaxRawBufferNum(maxRawBufferNum);
						// Only containers that can get a query and have group ids produce an
						// entry.
						containerRunInfo = new ContainerRunInfo(containerName, container.getDisplayName(), ReportTools.isRealDataInherit(container), runInfo);
						containerRunInfoVector.addElement(containerRunInfo);
						
						if (JRLog.isTrace(5)) {
							JRLog.trace(5, this.name() + "\tJReportEngine collect data buffer information...");
							JRLog.indent("PrintDataBufferInformation");
							JRLog.trace(5, "\t\tdatacontainer = " + containerName + ", (disName: " + container.getDisplayName() + ")");
							JRLog.trace(5, "\t\t" + runInfo);
							JRLog.deIndent("PrintDataBufferInformation");
						}
					}
				}
			}
			// setDataContainersInfo is called only when at least one container produced an entry.
			if(containerRunInfoVector.size() > 0){
				ContainerRunInfo[] infos = (ContainerRunInfo[])containerRunInfoVector.toArray(new ContainerRunInfo[0]);
				engineRunInfo.setDataContainersInfo(infos);
			}
		}

		return engineRunInfo;
	}

	@Override
	protected Vector parseRptFilter(JetRptDataContainer container){
		// Type 1 uses primary filters and type 2 secondary filters. Any other type returns null.
		Vector vt = null;
		if(this.getType() == 1){
			vt = parsePrimaryFilter(container);
		}else if(this.getType() == 2){
			vt = parseSecondaryFilter(container);
		}
		return vt;
	}
	
	protected Clocker t = new Clocker();
	private boolean stateFlag = false;
	private Hashtable cacheTable = new Hashtable();
	private Hashtable lookupTable = new Hashtable();
	
	private JetRptReport savedReport = null;
}
