package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferData;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.query.JGroupQuery;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptSectionObject;
import jet.report.OnScreenFilter;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.rptengine.util.DataChannelManager;
import jet.rptengine.util.EngineTools;
import jet.rptengine.util.FcWithDcManager;
import jet.rptengine.util.OnScreenFilterTool;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.api.IConditionControlExpander;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ActionRelationInfo;
import jet.rptservice.util.ReportTools;
import jet.util.CPUToken;
import jet.util.ExportEngineInfo;
import jet.util.ReportEngineInfo;
import jet.util.StreamEngineInfo;
import jet.util.tokenChecker;

public class JReportEngine extends JEngineInitializer
		implements ReportEngine, Runnable, EngineInfo, tokenChecker {

	protected ArrayList threadGroup;
	
	protected JRecord currentRecord;
	protected Group currentGroup;
	
	public StreamEngine streamEngine;

	protected Thread groupEngine;				// main group engine

	public JCommunicator communicator;			// for communication

	ThreadGroup engineThreadGroup;

	protected GTAccessor gtAccessor = null;
	protected CubeCursorAccessor cursorAccessor = null;

	/**
	 * This guards clear() and clearMem(). Synchronized methods such as updateRptTemplateAbso and
	 * getValueList lock on the engine itself, not on this object.
	 */
	protected final Object lock = new Object();
	/**
	 * This turns false once clearMem() has finished, even if the cleanup failed.
	 */
	protected boolean canUsed = true;
	
	private CPUToken TYPE_CONTAINER_FILTER_BROWSER;
	private Hashtable appletWidth = new Hashtable();

	protected final Object waitFinishLock = new Object();

  /**
   * clear this engine.
   */
  public void clear() { 
    // This takes the same monitor as clearMem(), so the two cleanups never interleave.
    synchronized (lock) {
    	long startRun = 0;
    	if(JRLog.isTrace(5)) {
    		startRun = System.currentTimeMillis();
    		JRLog.trace(5, name() + " Clear In JReportEngine!!! Begin at:" + new Timestamp(startRun));
    	}
    	
	    // Shared and exclusive sub-engines are cleared before this engine's own accessors. A null
	    // array counts as empty and null entries are skipped.
	    if (rptViewCenter != null) {
	    	JSubRptSetEngine[] shareSubRptSetEngines = rptViewCenter.getSharedSubEngines();
	    	int len = shareSubRptSetEngines == null ? 0 : shareSubRptSetEngines.length;
	    	for (int i = 0; i < len; i++) {
	    		if (shareSubRptSetEngines[i] != null) {
	    			shareSubRptSetEngines[i].clear();
	    			if(JRLog.isTrace(5)) {
	    				JRLog.trace(5, name() + " Clear share SubRptSetEngines: "+shareSubRptSetEngines[i]+ ", in JReportEngine!!! Begin at:" + new Timestamp(System.currentTimeMillis()));
	    			}
	    		}
	    	}
	    	
			JSubReportEngine[] exclusiveSubReportEngines = rptViewCenter.getExclusiveSubEngines();
			len = exclusiveSubReportEngines == null ? 0 : exclusiveSubReportEngines.length;
			for (int i = 0; i < len; i++) {
				if (exclusiveSubReportEngines[i] != null) {
					exclusiveSubReportEngines[i].clear();
				}
			}
		}

	    // The field is nulled after clearing so that a later clearMem() skips this accessor.
	    if (gtAccessor != null) { 
	      gtAccessor.clearMem();
	      gtAccessor = null;
	    }
    	
	    if(cursorAccessor!=null){
	    	cursorAccessor.closeAllCubeViewCursor();
	    	cursorAccessor = null;
	    }

	    if (groupEngine != null && groupEngine.isAlive()) {
	      groupEngine.stop();
	    }
	    
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, name() + 
			    " Clear In JReportEngine!!! pls ignore the below code for setting error flag, however no error here. ");
		}
	    setErrorFlag(); 
	    
	    // Waiters on waitFinishLock are woken only after setErrorFlag() has run, so they see that
	    // state when they resume.
	    checkToken();
	    
		if (JRLog.isTrace(5)) {
			JRLog.trace(5, name() + " Clear In JReportEngine!!! End at:" + new Timestamp(System.currentTimeMillis()));
		}

	    if (JRLog.isTrace(5)){
			long endRun = System.currentTimeMillis(); 
		  	String name = name();
		  	Object[] params = new Object[] {
		  		name, new Long(endRun - startRun).toString()
		  	};
		    JRLog.trace(5, 
		    	5225009, params);
	    }
    }
  }
  
  /**
   * clear memory of the engine.
   * 
   * <p>All of the handled resources in the engine are cleared if they exist and set to null.
   * The engine cannot be used afterwards.
   */
  @Override
  public void clearMem() { 
  	// Makes clearMem run only once. After the first call canUsed is false, so a second call
  	// returns here and never releases the CPU token or closes channels twice.
  	if(! canUsed) {
  		return;
  	}

  	long startRun = 0;
  	if(JRLog.isTrace(5)){
		startRun = System.currentTimeMillis();
    	JRLog.trace(5, name() + " ClearMem In JReportEngine!!! Begin at:" + new Timestamp(System.currentTimeMillis()));
	} 
    
    // Any Throwable from the cleanup is logged at error level 2 and never reaches the caller.
    try {
    	synchronized (lock) {
		    
		    if(dataChannelManager != null) {
		    	dataChannelManager.closeAllDataChannels();
		    }
		    
		    if(subLink != null) {
		    	subLink.clear();
		    }
		    
		    currentRecord = null;
		    currentGroup = null;
		    vecSubReports.clear();
		
		    javaFormula = null;
		    
		    rptReport = null;
			canGetGroupQuery = null;
		    universe = null; 
		    // Only a main engine releases the communicator, the stream engine and the applet width
		    // table. A JSubReportEngine leaves all three untouched.
		    if (! (this instanceof JSubReportEngine)) {
			    if (communicator != null) {
			    	if (JRLog.isTrace(5)) {
			    		long startTime = System.currentTimeMillis();
			    		JRLog.trace(5, name() + " call communicator.clearMem()!!! In JReportEngine.clearMem() Begin at:" + new Timestamp(startTime) + ", communicator is: " + communicator);
			    	}
			    	communicator.clearMem();
			    	communicator = null;
			    }
			    if(streamEngine != null) {
			    	if (JRLog.isTrace(5)) {
			    		long startTime = System.currentTimeMillis();
			    		JRLog.trace(5, name() + " call streamEngine.clearMem()!!! In JReportEngine.clearMem() Begin at:" + new Timestamp(startTime) + ", streamEngine is: " + streamEngine);
			    	}
			    	streamEngine.clearMem();
					streamEngine = null;
			    }
			    if(appletWidth != null){
					appletWidth.clear();
				}
			}
	    
		    if(linkMainColNameMap != null) {
		    	linkMainColNameMap.clear();
		    }
		    if(linkSubColNameMap != null) {
		    	linkSubColNameMap.clear();
		    }
		    if(htLinkObjectLinkInfos != null) {
		    	htLinkObjectLinkInfos.clear();
		    }
		    if (gtAccessor != null) { 
		      gtAccessor.clearMem();
		      gtAccessor = null;
		    }  
		    if(cursorAccessor!=null){
		    	cursorAccessor.closeAllCubeViewCursor();
		    	cursorAccessor = null;
		    }
		    if(engineThreadGroup != null) {
		    	// ThreadGroup.destroy() throws if the group is already destroyed or still has
		    	// active threads, so both are checked first. The reference is dropped either way.
		    	if(!engineThreadGroup.isDestroyed() && engineThreadGroup.activeCount() == 0){
		    		engineThreadGroup.destroy();
		    	}
		    	engineThreadGroup = null;
		    }
		    if(groupEngine != null && groupEngine.isAlive()) {
		    	groupEngine.stop();
		    	groupEngine = null;
		    }
    	}
	} catch(Throwable t) {
		if (JRLog.isError(2)) {
			JRLog.error(2, t);
		}
	} finally {
		// release the CPU token held by this engine
		if(TYPE_CONTAINER_FILTER_BROWSER != null) {
			TYPE_CONTAINER_FILTER_BROWSER.release(this);
		}		
		// This is set in finally, so an engine whose cleanup threw is still marked unusable. A
		// later call then stops at the guard instead of retrying a half-cleared engine.
		canUsed = false;	
    	if (JRLog.isTrace(5)) {
			long endRun = System.currentTimeMillis();
			String name = name();
		    Object[] params = new Object[] {
		    	name, new Long(endRun - startRun).toString()
		    };
			JRLog.trace(5, 
		    	5225008, params);
			JRLog.trace(5, name + " ClearMem In JReportEngine!!! End at:" + new Timestamp(endRun));
		}
	}
  }

  // Clears the stop flag and wakes up the threads waiting on waitFinishLock.
  private void checkToken() {
  	// notifyAll() needs the monitor of waitFinishLock, otherwise it throws
  	// IllegalMonitorStateException.
  	synchronized(waitFinishLock) {
		isStopping = false;
		if (JRLog.isTrace(5)) {
			String name = name();
			JRLog.trace(5, 
				name + " clearStopFlag() In JReportEngine!!!, isStopping is " + isStopping);
		}
		waitFinishLock.notifyAll();
  	}
  }
	
  /**
   * Gathers this engine's threads, the stream engine's threads and every sub-report engine's
   * threads. Null arrays and entries are skipped, and the result is never null.
   */
  public Thread[] getAllThreads() {
    List threads = new ArrayList();
    if (threadGroup != null) {
      for (int i = 0; i < threadGroup.size(); i++) {
        threads.add(threadGroup.get(i));
      }
    }

    if (streamEngine != null) {
      Thread[] threads2 = streamEngine.getAllThreads();
      int len = threads2 == null ? 0 : threads2.length;
      for (int i = 0; i < len; i++) {
        threads.add(threads2[i]);
      }
    }
    if (rptViewCenter != null) {
      JSubReportEngine[] subEngines = rptViewCenter.getAllSubReportEngine();
      int len = subEngines == null ? 0 : subEngines.length;
      for (int i = 0; i < len; i++) {
        if (subEngines[i] != null) {
          Thread[] threads2 = subEngines[i].getAllThreads();
          int subLen = threads2 == null ? 0 : threads2.length;
          for (int j = 0; j < subLen; j++) {
            threads.add(threads2[j]);
          }
        }
      }
    }
    return (Thread[]) threads.toArray(new Thread[0]);
  }

  /**
   * Unlike getAllThreads(), this reports only this engine's own thread list. Stream and export
   * info are set only when those engines exist.
   */
  public void getReportEngineInfo(ReportEngineInfo info) {
    if (threadGroup != null) {
      info.setAllThreads((Thread[]) threadGroup.toArray(new Thread[0]));
    }
    info.setEngineID(id);
    info.setEngineName(getRptViewName());
    
    if (streamEngine != null) {
      StreamEngineInfo streamInfo = new StreamEngineInfo();
      streamEngine.getStreamEngineInfo(streamInfo);
      info.setStreamEngineInfo(streamInfo);
    }
    if (communicator != null) {
      ExportEngineInfo exportInfo = new ExportEngineInfo();
      communicator.getExportEngineInfo(exportInfo);
      info.setExportEngineInfo(exportInfo);
    }
  }

  public int getLimitedRecNum() {
    return getRptSetEngine().getLimitedRecNum();
  }

  public int getType() {
    return getRptSetEngine().getType();
  }

  public JReportEngine getMainReportEngine() {	
    if (!(this instanceof JSubReportEngine)) {
      return this;
    }
    // Climbs the chain of main engines, so a sub-report of a sub-report still resolves to the top
    // engine. If getMainEngine() returns null, the loop ends and null is returned.
    JReportEngine cur = this;
    while (cur instanceof JSubReportEngine) {
      cur = ((JSubReportEngine) cur).getMainEngine();
    }
    return cur;
  }
  
  /**
   * Returns null, not an empty array, for other container types, when there is no parse engine or
   * no parameters, and after a logged scheduling error.
   */
  public String[] getParamNameList(JetRptDataContainer container) {
  	String[] paras = null;
    if (container instanceof JetRptSectionObject || container instanceof JetRptNewTable) {
  		JetRptDataContainer con = null;
    	try {
    		con = checkDataContainer(container);
    		if (con != null) {
    			ContainerInfo info = getContainerInfo(con.getInstName());
    			MappingFldsParseTool parseEngine = info.getParseEngine();
    			if (parseEngine != null) {
    				Set p = parseEngine.getParamsBuff().keySet();
					if (p != null && p.size() > 0) {
						paras = (String[])p.toArray(new String[0]);
					}
    			}
    		}
    	} catch (JRScheduleException ex) {
    		if (JRLog.isError(2)) {
    			JRLog.error(2, ex);
    		}
    	}
    }
    return paras;
  }
  
  public int getSortMemorySize() {
  	return getRptSetEngine().getSortMemorySize();
  }
  
  /**
   * Returns true only for a cached template, unless the container does not inherit real data, has
   * dataset parameters, and gtAccessor reports no cache by P value for detailCnt. In that case
   * gtAccessor must be non-null.
   */
  private boolean clear(ContainerInfo containerInfo, int detailCnt) {  
	boolean canClear = containerInfo.isCacheTempl();
	if (canClear) {
		boolean isPvalue = ReportTools.isRealDataInherit(containerInfo.getContainer());
		boolean hasDataSetP = false;
		Vector dataSetPs = containerInfo.getDataSetP();
		if (dataSetPs != null && dataSetPs.size() > 0) {
			hasDataSetP = true;
		}
		if ((! isPvalue) && hasDataSetP && gtAccessor.isNoCachedByPValue(detailCnt)) {
			canClear = false;
		}
	}
	
	return canClear;
  }

  public synchronized void updateRptTemplateAbso(JetRptReport rptReport) {
  	if (JRLog.isTrace(5)) {
  		JRLog.trace(5, name() + " *** updateRptTemplateAbso in report enigne ( " + EngineTools.printObject(rptReport) + " )");
  	}
  	if (this.rptReport != rptReport) {
  		this.rptReport = rptReport;
  	}
  	if(JRLog.isTrace(5)){
  		JRLog.trace(5, name() + " *** the current report template in report enigne after updateRptTemplateAbso is: "
  				+" rptReport = "+EngineTools.printObject(this.rptReport)
  				+", rptReport_Run = "+EngineTools.printObject(canGetGroupQuery) 
  				);
  	}
  }
  
  /**
   * Null containers are skipped. Every other entry is expanded at its own data level into one
   * shared vector, and duplicates are kept.
   */
  public ActionRelationInfo[] doActionInfo(ActionRelationInfo[] actionInfos) 
			throws JRScheduleException, JRStopEngineException {
  	Vector v = new Vector();
  	for (int i = 0; i < actionInfos.length; i++) {
  		JetRptDataContainer con = actionInfos[i].getContainer();
  		if (con == null) continue;
  		parseContainer(con, actionInfos[i].getDataLevel(), v);
  	}
  	return (ActionRelationInfo[])v.toArray(new ActionRelationInfo[0]);
  }
  
  /**
   * The result order is obj at R1 and R2, then each descendant at R1 and R2, then the parent's
   * main container at R1 and R2. It throws 225005 when a node has no container info.
   */
  public Vector parseTemplate(JetRptDataContainer obj, JetRptDataContainer parent) 
  		throws JRScheduleException, JRStopEngineException {
  	Vector v = new Vector();
  	String currentInstName = obj.getInstName(); 
  	parent.getInstName();
  	String[] nodes = getAllDataContainerNodes();
  	String currentExp = null;
  	String currentReal = null;
  	String currentNode = null;
  	ContainerInfo currentInfo;
  	// The first node that matches wins, either by its own container name or by listing the name in
  	// includingDC, so node order decides the parent expression.
  	for (int i = 0; i < nodes.length; i++) {
  		currentNode = nodes[i];
		currentInfo = rptViewCenter.getContainerInfo(currentNode);
		if (currentInfo == null) {
			throw new JRScheduleException(225005,
				new String[] {currentNode}, null);
		} 
		if (currentInfo.getContainer().getInstName().equals(currentInstName)) {
			//real container
			currentReal = null; 
			if (currentInfo.getParentContainer() != null) {
				currentExp = currentInfo.getParentContainer().getInstName();
			}
			break;
		} else if (currentInfo.includingDC.contains(currentInstName)) {
			//contained in sub report and has its own info
			currentReal = currentInfo.getContainer().getInstName();
			currentExp = currentReal;
			break;
		}
  	}
  	
  	v.addElement(new ActionRelationInfo(obj, ActionRelationInfo.DataLevel_R1));
  	v.addElement(new ActionRelationInfo(obj, ActionRelationInfo.DataLevel_R2));
  	String[] descendant = rptViewCenter.getDescendant(currentInstName);
  	JetRptDataContainer objDescendant = null;
  	for (int i = 0; i < descendant.length; i++) {
  		objDescendant = (JetRptDataContainer)obj.nameToObject(descendant[i]);
  		v.addElement(new ActionRelationInfo(objDescendant, ActionRelationInfo.DataLevel_R1));
  		v.addElement(new ActionRelationInfo(objDescendant, ActionRelationInfo.DataLevel_R2));
  	}

  	JetRptDataContainer mainObj = null;
  	if (currentExp != null) {
  		mainObj = (JetRptDataContainer)rptReport.nameToObject(currentExp);
  		v.addElement(new ActionRelationInfo(mainObj, ActionRelationInfo.DataLevel_R1));
  		v.addElement(new ActionRelationInfo(mainObj, ActionRelationInfo.DataLevel_R2));
		addMappingNamesForReport(rptViewCenter.getContainerInfo(currentExp).getParentContainer(), 
			mainObj, true);
  	}
  	return v;
  }
  
  /**
   * flag means the name was found among the data container nodes. isInMainReport means the main
   * report template resolves the name. Merging is only considered for main-report containers.
   */
  public void parseContainer(JetRptDataContainer con, int iDataLevel, Vector v) 
  		throws JRScheduleException, JRStopEngineException {
	String currentInstName = con.getInstName();
	String currentExp = null;
	String currentReal = null;
	String currentNode = null;
	boolean isContainedInSubReport = false;

	String[] nodes = getAllDataContainerNodes();
	ContainerInfo currentInfo = null; 
	boolean flag = false;
	boolean isInMainReport = false;
	for (int i = 0; i < nodes.length; i++) {
		currentNode = nodes[i];
		currentInfo = rptViewCenter.getContainerInfo(currentNode);
		if (currentInfo == null) {
			throw new JRScheduleException(225005,
				new String[] {currentNode}, null);
		}
		if (currentInfo.getContainer().getInstName().equals(currentInstName)) {
			//real container
			isContainedInSubReport = false;
			currentReal = null; 
			if (currentInfo.getParentContainer() != null) {
				currentExp = currentInfo.getParentContainer().getInstName();
			}
			flag = true;
			break;
		} else if (currentInfo.includingDC.contains(currentInstName)) {
			//contained in sub report and has its own info
			isContainedInSubReport = true;
			currentReal = currentInfo.getContainer().getInstName();
			currentExp = currentReal;
			flag = true;
			break;
		}
	}
  
  	if (rptReport.nameToObject(currentInstName) != null) {
		isInMainReport = true;
	}
  	
  	boolean canMergeWithMainReport = false;
  	if (isInMainReport) {
  		canMergeWithMainReport = !isNotMergeable(con, true, true);
  	}
    
    // resolve the data container of the main report
    JetRptDataContainer realMainDataContainer = null;
    if (currentExp != null) {
		realMainDataContainer = (JetRptDataContainer)rptReport.nameToObject(currentExp);
	} else if (isInMainReport && !flag) {
		realMainDataContainer = checkDataContainer(ObjectLogicFactory.getDataContainerLogic()
			.getDataContainer(con, true));
	}
    
    // Within the main report, a sub-report container always maps to the main container at R1 for
    // an R2 request, but only when it cannot merge for an R1 request. An own container that can
    // merge adds itself at R2 plus the main container at R1.
    boolean doMain = false;
    if (flag) {	//real
    	if (isInMainReport) {
    		if (iDataLevel == ActionRelationInfo.DataLevel_R1) {
    			if (isContainedInSubReport) {
    				if (!canMergeWithMainReport) {
    					v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
			    		doMain = true;
    				}
    			} else {
    				if (canMergeWithMainReport) {
    					v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
			    		v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
			    		doMain = true;
    				} else {
    					v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R1));
    				}
    			}
    		} else if (iDataLevel == ActionRelationInfo.DataLevel_R2) {
    			if (isContainedInSubReport) {
    				v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
		    		doMain = true;
    			} else {
    				if (canMergeWithMainReport) {
			    		v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
			    		v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
			    		doMain = true;
    				} else {
    					v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
    				}
    			}
    		}
    	} else {
    		if (!isContainedInSubReport) {
    			v.addElement(new ActionRelationInfo(con, ActionRelationInfo.DataLevel_R2));
    		}
    	}
    } else {
    	//expression
    	if (isInMainReport) {
    		if (canMergeWithMainReport) {
	    		v.addElement(new ActionRelationInfo(realMainDataContainer, ActionRelationInfo.DataLevel_R1));
	    		doMain = true;
    		}
    	} 
    }
  }
  
  public Hashtable getCtFormulaQueue(JetRptDataContainer obj) {
	Hashtable tb = null;
  	try {
	    JetRptDataContainer dc = checkDataContainer(obj); 
		ContainerInfo info = getContainerInfo(dc.getInstName());
		if (info != null) {
			tb = info.getCTFldFmlQueue();
		}
  	} catch (JRScheduleException ex) {
  		if (JRLog.isError(2)) {
  			JRLog.error(2, ex);
  		}
  	}
  	return tb;
  }
  
  private JetRptReport canGetGroupQuery = null;
  
  /**
   * Collects the cached parameter names of the given containers.
   */
  private Vector clearForReusing(String currentRealContainer, String parentRealContainer, String parentInstName)
  		throws JRScheduleException {
  	Vector v = new Vector();
  	JRptSetEngine rptset = getRptSetEngine();
	String[] param;
  	if (currentRealContainer != null) {
		param = rptset.getReportSetCenter().getDataSetParamsWithCache(currentRealContainer);
		if (param != null) 
			v.addAll(Arrays.asList(param));
	}
  	if (parentRealContainer != null && parentInstName != null ) {
  		param = rptset.getMainRptSetEngine().getReportSetCenter()
  				.getQueryParamsWithCache(parentRealContainer, parentInstName);
		if (param != null) v.addAll(Arrays.asList(param));
  	}
   	
  	return v;
  }
  
  public List getCurrValue(String instName) {
  	return rptViewCenter.getCurrValue(instName);
  }
  
  public synchronized JDbBufferData getValueList(OnScreenFilter filter, String field, boolean isSpecField) 
  		throws JRScheduleException, JRStopEngineException, ConditionException, DSException {
  	// In dashboard mode only filter controls are served, from the dashboard environment. Any other
  	// filter throws 225033.
  	DashboardEnv dashboardEnv = getRptSetEngine().getDashboardEnv();
  	if (dashboardEnv != null) {
  		if (filter instanceof JetRptFilterControl) {
  			return dashboardEnv.getFilterControlValueList(((JetRptFilterControl)filter).getInstName());
  		} else {
  			throw new JRScheduleException(225033, null, null);
  		}
  	} else {
  		// Both managers are created on first use and reused afterwards. The channel manager keeps
  		// the gtAccessor that was current when it was created.
  		if(dataChannelManager == null){
  			dataChannelManager = new DataChannelManager(dataService, gtAccessor);
  		}  		
  		if(fcWithDcManager == null) {
  			fcWithDcManager = new FcWithDcManager(universe, rptReport, 
				htDcToFilterControls);
  		}
  		return OnScreenFilterTool.getValueList(universe, rptReport, rptViewCenter, 
  				dataChannelManager, fcWithDcManager,
  				filter, field, isSpecField);
  	}
  }
  
  /**
   * Returns a new list, empty when there is no container info, so changing it does not touch the
   * container's mappingFlds.
   */
  public List getUsedMappingNamesInDataContainer(String instName) {
  	List l = new Vector();
  	ContainerInfo info = getContainerInfo(instName);
  	if (info != null) {
  		Vector flds = info.mappingFlds;
  		for (int i = 0; i < flds.size(); i++) {
  			l.add((String)flds.get(i));
  		}
  	}
  	return l;
  }
  
  public JGroupQuery getGroupQuery(JetRptDataContainer con, int level) 
  		throws JRScheduleException, JRStopEngineException {
  	// Stays null when checkDataContainer() resolves no container.
  	JGroupQuery q = null;
  	JetRptDataContainer dc = checkDataContainer(con);
  	if (dc != null) {
  		q = gtAccessor.getGroupQuery(dc, level);
  	}
  	return q;
  }
  
  public IConditionControlExpander getConditionCtrlExpander(){
	  // Returns null when no view center exists.
	  ReportViewCenter viewCenter = getReportViewCenter();
	  return viewCenter == null ? null : viewCenter.getConditionCtrlExpander();
  }
}
