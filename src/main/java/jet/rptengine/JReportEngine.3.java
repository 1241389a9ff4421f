package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbBuffer;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.datastream.Communicator;
import jet.formula.ExecutableJavaFormula;
import jet.formula.FormulaQueue;
import jet.formula.IGlobalVariableScope;
import jet.formula.JavaFormula;
import jet.formula.JavaFormulaContainer;
import jet.formula.JetRptFormula;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubReport;
import jet.report.JetRptSystemVariable;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.accessor.group.IGlobalVariableScopeImpl;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.SubLinkProcessor;
import jet.util.EngineErrorListener;
import jet.util.HashVector;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.tokenChecker;

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {
	
    public JCommunicator communicator;

    protected Vector listeners; 
    
    protected JRecord currentRecord;
    protected Thread groupEngine;
    protected ArrayList threadGroup;

    int activeCount;
    Hashtable addDbField;
    private IntKeyHashtable addElement = new IntKeyHashtable(); 
    private IntKeyHashtable addJavaFormula = new IntKeyHashtable();
    
    // processes the subLink across DataContainers
    protected SubLinkProcessor subLinkProcessor = null;
    
    protected GTAccessor gtAccessor = null;
    protected CubeCursorAccessor cursorAccessor = null;
    
    // runtime data source info keyed by data source name, shared with the sub report engines
    private Hashtable appletWidth = new Hashtable();
    
    /**
     * Priority given to the group engine thread in runReport.
     */
    volatile int asList = Thread.NORM_PRIORITY;
    

    Hashtable buildJavaFormula;
    
	private boolean buildJavaFormulaContainer = false;

	protected boolean bRestart=false;
	boolean canBeSharedInTempl = false;

    private JetRptReport canGetGroupQuery = null;

    public void restart(DbBuffer dbBuffer, JetRptReportPanel reportPanel) {
    	this.rptReport = (JetRptReport)reportPanel;
        restart(dbBuffer, 0x10);
    }

    public void restart(DbBuffer dbBuffer, Group group, JetRptReportPanel reportPanel) {}
    public void restart(DbBuffer dbBuffer, int i) {}

    /**
     * Get the communicator of the report engine
     *
     * @return the communicator of this engine
     */
    public Communicator getCommunicator() {
        return communicator;
    }
    
    
	/**
	 * The steps run in order: reset state, prepare runtime info, refresh parameters, prepare
	 * queries, init the cube cursor, then run. A stop request is checked before, after and between
	 * these steps, and each check returns quietly after logging.
	 */
	protected void runReport(boolean runPreBuildDataStream) {
    	try{
			if (JRLog.isTrace(4)) {
				long startTime = System.currentTimeMillis();
				JRLog.trace(4, this.name() + " runReport In JReportEngine!!! Begin at:" + new Timestamp(startTime)+" , singleThread is "+this.singleThread);
			}	
			if (isStopping()){
				if (JRLog.isError(2)){
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			//Note that report panel will change sometimes
			this.canGetGroupQuery = this.rptReport;
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, this.name() + " *** the current report template in report enigne when runReport is:  rptReport ="+EngineTools.printObject(rptReport)+", rptReport_Run ="+EngineTools.printObject(this.canGetGroupQuery));
			}
			

			//refresh the report engine related informantion 
			long millis = 0l;
			currentRecord = null;
			groupEngine = null;
			JetRptSystemVariable sysVal = this.getSystemVariable();
			sysVal.setUserName(this.getUserName());  
			sysVal.setModifiedDate(this.getModifiedDate());
			
			// Only the top-level engine resets the runtime data source info and prepares every sub
			// report engine. Each sub engine receives the same table, so all engines see one set
			// of loaded formula classes.
			if (!(this instanceof JSubReportEngine)) {//report engine
				//clear the runtime data source infos
				appletWidth.clear();
				//refresh the report engine related informantion
				this.prepareRun();
				
				//fetch the sub report engine object list of the current report engine				
				JSubReportEngine[] subReportEngines = rptViewCenter.getAllSubReportEngine();
				
				//refresh all the sub report engine related information
				int engineNum = (subReportEngines == null)?0:subReportEngines.length;
				for (int i = 0; i < engineNum; i ++) {
					if(subReportEngines[i] != null){
						subReportEngines[i].setRuntimeDataSourceInfo(appletWidth);
						subReportEngines[i].prepareRun();
						subReportEngines[i].setRestart(bRestart);
					}
				}
			}
			//deal the filter in report filter and parameter buffer
			if (!getRptSetEngine().isDhtmlInteract() || this instanceof JSubReportEngine) {
				// A DHTML-interactive top-level engine skips the filter refresh; sub report
				// engines always perform it.
				refreshParamValuesUsingRptFilter();
			}
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, this.name()+"\t***deal paramBuffer***after refreshParamValuesUsingRptFilter() ...parambuffer is: " + buildJavaFormula);
			}
			// Built after the filter refresh, so it receives the parameters as they stand at that
			// point.
			this.subLinkProcessor = new SubLinkProcessor(getParameters());
			
			//whether stopped
			if (isStopping()){
				if (JRLog.isError(2)){
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			//prepare each of the DataContainers, if needed
			String[] dataContainerNames = rptViewCenter.getAllDataContainerNames();	
			// prepareQuery must run before the cube cursor step below, because it creates the
			// CubeCursorAccessor for cube-able containers.
			for (int i = 0; i < dataContainerNames.length; i++) {
				prepareQuery(dataContainerNames[i], false);
			}


			if(cursorAccessor != null){
				if(this instanceof JSubReportEngine){
					// Sub report engines submit the cursor before init; the top-level engine only
					// inits it.
					cursorAccessor.submit();
				}
				cursorAccessor.init();
			}
			
			if(isStopping()){
				if (JRLog.isError(2)){
					JRLog.error(2, new JRStopEngineException());
				}
				return;
			}
			
			// In single-thread mode the report runs on the caller's thread. Otherwise a new thread
			// uses the asList priority; a rejected priority is logged and the thread starts
			// anyway.
			if (singleThread) {
				this.run();	
			} else {
				groupEngine = new Thread(this, Thread.currentThread().getName() + " " + this.canGetQuery());
				try{
					groupEngine.setPriority(asList);
				}catch(Throwable t){
					if (JRLog.isError(3)) {			
						JRLog.error(3, t);
					}

				}
				if (JRLog.isTrace(5)) {
					JRLog.trace(5, this.name() + "\tJReportEngine set thread priority to self thread: " + asList);
				}
				groupEngine.start();
				// The list is created on first use and keeps every group engine thread started by
				// this engine.
				if (threadGroup == null) threadGroup = new ArrayList();
				threadGroup.add(groupEngine);		
			}			

		
		} catch (Throwable e) {
			// Any failure marks the engine in error and notifies each listener. Only the top-level
			// engine reports the fault through its communicator.
			this.setErrorFlag();
			if (JRLog.isError(1)) {				
				JRLog.error(1, e);  // print the error
			}
			if (!(this instanceof JSubReportEngine))
				((JCommunicator) getCommunicator()).fault(e);
			
			if (listeners != null) {
				int size = listeners.size();
				for (int i = 0; i < size; i++) {
					((EngineErrorListener) listeners.elementAt(i)).noteError(Thread.currentThread(), e, 1,"Failed to run report!");
				}
			}      	
		}
	}
 
    public void stopGroupQueryByRawDataQueryID(int rawDataQueryId) { }
    public void prepareGroupQuery(JetRptDataContainer dataContainer) throws JRScheduleException { }

    protected void prepareQuery(String path, boolean prepareJoinBuffer) throws JRScheduleException {
    	if (path == null) return;
    	JetRptSubReport subrpt = null;

    	if (rptViewCenter.containDataContainer(path)) {
    		ContainerInfo parent = null;
    		ContainerInfo containerInfo = rptViewCenter.getContainerInfo(path);

    		if (containerInfo != null) {
    		JetRptDataContainer container = containerInfo.getContainer();


    		JavaFormulaContainer jf = null;

    		//get the DataContainer's corresponding JavaFormula instance, being note that if its corresponding DataContainer is a SubReport, its corresponding JavaFomula should be determined on the basis of SubLinkKey	
    		if (this instanceof JSubReportEngine) { // subreport 	
    			// In a sub report engine, the cached JavaFormula is reused only while the stored
    			// sub link key equals the sub report's instance name. Otherwise the key is
    			// replaced and jf stays null, so a fresh container is built below.
    			String sk = containerInfo.getStrSubLinkKey();
    			subrpt = ((JSubReportEngine) this).getRptSubReport();

    			String ss = "";
    			if (subrpt != null)
    				ss = subrpt.getInstName(); // subLink的key值
    			if (ss.equals(sk)) {
    				jf = containerInfo.getJavaFormula();
    			} else {
    				containerInfo.setStrSubLinkKey(ss);
    			}
    		} else {
    			jf = containerInfo.getJavaFormula();
    		}		
    		String dataSourceName = containerInfo.getDataSourceName();
            // With no data source name, no formula container is built and jf stays null. The raw
            // container always gets its own new slot-1 scope, because both scope and nickKey are
            // null.
            if (dataSourceName != null && jf == null) {   
                jf = addElement(dataSourceName, containerInfo.getQueryName(), containerInfo.getBLName(), null, path);
                containerInfo.setJavaFormula(jf);                
                containerInfo.setJavaFormula_raw(buildJavaFormulaContainer(dataSourceName, containerInfo.getQueryName(), containerInfo.getBLName()));
            }
    		
    		// A query is needed only when there is a data set and mapped fields, plus either
    		// database fields or at least one formula that is not page-level. If there is no
    		// page-level name list, any formula counts. Data sets that are not HDS also need a
    		// shared raw data query.
    		boolean bGetQuery = false;
    		
            JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(container);
            String noQueryReason = null;
            if (dataSet != null) {
                if (containerInfo.mappingFlds != null && containerInfo.mappingFlds.size() > 0) {
                	Hashtable fieldHt = containerInfo.parseEngine.getHtDbFields();
                	if (fieldHt != null && fieldHt.size() > 0) {
                		bGetQuery = true;
                	}
                    
                    if (!bGetQuery) {
                        HashVector formulas = null;
                		
                		if (containerInfo.parseEngine.getFormulaContainer() != null) {
                			formulas = containerInfo.parseEngine.getFormulaContainer().getFormulas();
                		}
                        
                        if (formulas != null) {
                        	int formulaSize = formulas.size();
                        	Vector pageLevelFormulaNames = null;
                        	FormulaQueue formulaQueue = getFormulaQueue(container);

                        	if(formulaQueue!= null){
                            	pageLevelFormulaNames = formulaQueue.getPageLevelFormulaNames();
                        	}
                        	
                        	for (int i = 0; i < formulaSize; i++) {
                        		JetRptFormula pFormula = (JetRptFormula) formulas.get(formulas.elementAt(i));
                        
                        		if (pageLevelFormulaNames == null || !pageLevelFormulaNames.contains(pFormula.getName())) {
                        			bGetQuery = true;
                        			break;
                        		}
						    }
                        }
                    }

		            if (bGetQuery && !(dataSet instanceof JetRptHDSDataSet)) {
        				bGetQuery = (getShareRawDataQuery(container) != null);
        				if(!bGetQuery){
        					noQueryReason = "The share raw data query is null. ";
        				}
		            }
                } 
                
            } else {
            	noQueryReason = "The dataSet is null. ";
            }
            
            if(JRLog.isTrace(5) && !bGetQuery){
            	if(noQueryReason==null){
            		noQueryReason = "There is no mappingFlds in the dataContainer, or" +
            		            " only pageLeverFormular/parameters in the component.";
            	}
            	JRLog.trace(5, this.name() + ", " +
            			      "******* Need not build query for " +
            			      EngineTools.printContainerInfor(container) + " , because : "+ noQueryReason);
            }
            
	        containerInfo.setGetQuery(bGetQuery);
	        
			//	It is here that determine whether to unloading the GroupPage into cached View
			boolean bcacheGroupP = true;
	    	// Group page caching is turned off as soon as one group parameter appears in this
	    	// list. Names are upper-cased before the lookup, so only upper-case entries can match.
	    	Vector addJavaFormula = addJavaFormula(containerInfo);
	    	if (addJavaFormula != null && addJavaFormula.size() > 0) {
	    		Vector grouparams = containerInfo.getGroupParams();
	    		if (grouparams != null) {
	    			int size = grouparams.size();
	    			for (int i = 0; i < size; i++) {
	    				String uname = ((String) grouparams.elementAt(i)).toUpperCase();
	    				if (addJavaFormula.contains(uname)){
	    					bcacheGroupP = false;
	    					break;
	    				}
	    			}	    			
	    		}
	    	}
	    	
			containerInfo.setCacheGroupP(bcacheGroupP);
			
	        containerInfo.setCacheTempl(canBeSharedInTempl(container));

	        int queryId = -1;

			if (dataSet != null) {
				Vector dataSetP = clearForReusing(
						dataSet.getName(),
						dataSet.getDataSourceName(),
						dataSet.getQueryName());
				// An empty result leaves the previous DataSetP on the ContainerInfo untouched.
				if (!dataSetP.isEmpty())
					containerInfo.setDataSetP(dataSetP);
			}            
			
			
			if(JRLog.isTrace(5)){
				JRLog.trace(5, this.name() + ", " +
						      "runtimeInfo for " +
						      EngineTools.printContainerInfor(container) + " : " +
							  "dataInherit = " +
							  ReportTools.isRealDataInherit(container) + ", " +
							  "bGetQuery = " +
							  bGetQuery + ", " +
							  "canBeSharedInTempl = " +
							  containerInfo.isCacheTempl() + ", " +
							  "cacheGroupP = " +
							  containerInfo.isCacheGroupP()+", "+
							  "isCubeAble = " +
							  containerInfo.isCubeAble());
			}

            // Cube-able containers get no record-level filters. They only make sure the single
            // CubeCursorAccessor of this engine exists, which runReport later initializes.
            if (!containerInfo.isCubeAble()) {
	            // A parent is used for filtering only under real data inheritance. It stays null
	            // when the inherited container has no parent container.
	            if (ReportTools.isRealDataInherit(container)) {
	                JetRptDataContainer parentContainer = containerInfo.getParentContainer();
	                if (parentContainer != null) {
	                    parent = getContainerInfo(parentContainer.getInstName());
	                }
	            } else {
	            	parent = null;
	            }
				// For non-HDS data sets, the record-level filter is container filter AND drill
				// filter AND report filter. Each part is also stored on its own. The browser
				// filter below is stored separately and is not part of the combined filter.
				if(containerInfo.dataSetType != ContainerInfo.DATASET_HDS) {
					try {
					    int filterContainerType = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION;
			            IExpression containerfilter = getIExpressionInFilter(container, filterContainerType, parent);
                        containerInfo.setFilterInfo(filterContainerType, containerfilter);			            
			            
						if (JRLog.isTrace(5)) {
							JRLog.trace(5, this.name() + ", Get record level filter(TYPE_CONTAINER_FILTER_IEXPRESSION) for " + EngineTools.printContainerInfor(container) + " : "+containerfilter);
						}
						
	                    int filterDrillType = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL;
			            IExpression li_dfilter = getIExpressionInFilter(container, filterDrillType, parent);       
			            if(dataSet != null){
			                // Only resource types 1 and 2 get the drill filter qualified by name;
			                // any other type keeps it unchanged.
			                if(dataSet.getDataResourceType() == 1){
			                	li_dfilter = ExpressionToolKit.newExpWithQualifyNameExp(universe, this.rptReport, containerInfo.getDataSourceName(), containerInfo.getQueryName(), 0, containerInfo.getBLName(), li_dfilter);	
			                } else if(dataSet.getDataResourceType() == 2) 
			                {
			                	li_dfilter = ExpressionToolKit.newExpWithQualifyNameExp(universe, this.rptReport, containerInfo.getDataSourceName(), containerInfo.getQueryName(), 1, containerInfo.getBLName(), li_dfilter);	
			                }
			            }
                        containerInfo.setFilterInfo(filterDrillType, li_dfilter);

                        if (JRLog.isTrace(5)) {
							JRLog.trace(5, this.name() + ", Get record level filter(TYPE_CONTAINER_FILTER_DRILL) for " + EngineTools.printContainerInfor(container) + " : "+li_dfilter);
			            }
                        
			            // The drill filter is cast to IBooleanExpression, so a non-boolean
			            // expression here throws ClassCastException.
			            containerfilter = ReportTools.getAndExpression(containerfilter, (IBooleanExpression)li_dfilter);
                        int filterReportType = RptFilterInfoContainer.TYPE_REPORT_FILTER;
			    		IExpression reportfilter = getIExpressionInFilter(container, filterReportType, parent);	
			    		containerInfo.setFilterInfo(filterReportType, reportfilter);		    		
			    		if (JRLog.isTrace(5)) {
			    			JRLog.trace(5, this.name() + ", Get record level filter(TYPE_REPORT_FILTER) for " + EngineTools.printContainerInfor(container) + " : "+reportfilter);
			    		}

			    		IExpression filter = ReportTools.getAndExpression(containerfilter, (IBooleanExpression)reportfilter);
						
			            containerInfo.setRecordLevelFilter(filter);
				    		
					} catch (ConditionException e) {
						// Condition errors are rethrown with code 225002 and the container path.
						throw new JRScheduleException(225002, new String[] {" DataContainer [" + path + "]"}, e);
					}						
	            } else {
	            	// HDS data sets keep only the report filter, as a Hashtable per branch rather
	            	// than one expression.
	            	int filterReportType = RptFilterInfoContainer.TYPE_REPORT_FILTER;
	    			Hashtable reportfilter = getBranchToFilter(container, filterReportType, parent);	
					containerInfo.setFilterInfo(filterReportType, reportfilter);		    		
		    		if (JRLog.isTrace(5)) {
		    			JRLog.trace(5, this.name() + ", Get record level filter(TYPE_REPORT_FILTER):  for " + EngineTools.printContainerInfor(container) + " : "+reportfilter);
		    		}
	            }
				if(isApplyBrowserFilter(container)){
				    int filterBrowerType = RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER;
		            IExpression browserfilter = getIExpressionInFilter(container, filterBrowerType, parent);	
				    containerInfo.setFilterInfo(filterBrowerType, browserfilter);
					if (JRLog.isTrace(5)) {
						JRLog.trace(5, this.name() + ", Get record level filter(TYPE_CONTAINER_FILTER_BROWSER):  for " + EngineTools.printContainerInfor(container) + " : "+browserfilter);
					}
				}
			} else {
				if (cursorAccessor == null) {
					this.cursorAccessor = new CubeCursorAccessor(this);
				}
			}
    		}
    	}
    	// Descendants are prepared with prepareJoinBuffer false, so this does not recurse further.
    	// It also runs when the path itself is unknown.
    	if (prepareJoinBuffer) {
    		String[] joinDataContainerNames = rptViewCenter.getDescendant(path);
    		for (int i = 0; i < joinDataContainerNames.length; i++) {
    			prepareQuery(joinDataContainerNames[i], false);
    		}
    	}
    
    }    
    
    private Hashtable buildReportTree = new Hashtable();
    
    /**
     * Get-or-create of the report-level scope per key, so repeated calls with one instance name
     * share a single scope until prepareRun clears the map. The key must not be null, because
     * Hashtable rejects null keys.
     */
    private IGlobalVariableScope addDbField(String key){
    	String nickKey = key;
    	if(buildReportTree.containsKey(nickKey)){
    		return (IGlobalVariableScope)buildReportTree.get(nickKey);
    	}
    	IGlobalVariableScope scope = new IGlobalVariableScopeImpl();
    	buildReportTree.put(nickKey, scope);
    	return scope;
    }
    
    
	/**
	 * Returns null when the checked container has no ContainerInfo or when building fails; the
	 * failure is only logged. The ContainerInfo lookup uses the checked container, but the scope
	 * key uses the instance name of the container passed in.
	 */
	public JavaFormula buildJavaFormulaContainer(JetRptDataContainer dataContainer) {
		JavaFormula jf = null;
        try {
            JetRptDataContainer checkedContainer = this.checkDataContainer(dataContainer);
			ContainerInfo containerInfo = rptViewCenter.getContainerInfo(checkedContainer.getInstName());
			if (containerInfo != null) {
				//replace IGlobalVariableScope to reportScope 
				IGlobalVariableScope scope = this.addDbField(dataContainer.getInstName());
				jf = addElement(containerInfo.getDataSourceName(), containerInfo
						.getQueryName(), containerInfo.getBLName(), scope, null);
				Hashtable ht = containerInfo.getJavaFormulaMapping();
				if (ht != null) {
					jf.setNameMapping(ht);
				}
			}
        } catch (JRScheduleException ex) {
			if (JRLog.isError(2)) {
				JRLog.error(2, ex); // print the error
			}
		}
		return jf;
    }

	/**
	 * Builds a formula container in a fixed order: the data source's formula, then the report's CF
	 * formula, then the on-the-fly formula for this query and business line. prepareJavaFormula
	 * runs only after all three are added. Both runtime info tables must already hold an entry for
	 * dataSourceName, which prepareRun fills; otherwise the lookups return null and the calls on
	 * them throw.
	 */
	private JavaFormulaContainer addElement(String dataSourceName, String queryName, String businessLineName,IGlobalVariableScope reportScope,String nickKey) throws JRScheduleException{
		JavaFormulaContainer container = new JavaFormulaContainer();
        RuntimeDataSourceInfo rtdsi = (RuntimeDataSourceInfo)appletWidth.get(dataSourceName);     
        JavaFormula jf = this.buildJavaFormula(rtdsi.getJavaFormulaClass()); 
		container.addJavaFormula((ExecutableJavaFormula) jf);
		
		
		RptRuntimeDataSourceInfo rrdsi = (RptRuntimeDataSourceInfo)this.getRptRuntimeDataSourceInfo().get(dataSourceName);
		
		container.addJavaFormula((ExecutableJavaFormula) this.buildJavaFormula(rrdsi.getCFJavaFormulaClass()));
		Class clazz = rrdsi.getFlyJavaFormulaClass(queryName, businessLineName);
		container.addJavaFormula((ExecutableJavaFormula) this.buildJavaFormula(clazz));
		this.prepareJavaFormula(container);
		// Scope slot 0 is the one global variable scope per data source, so every container built
		// for that data source shares it. Only the first formula added gets its scopes set here.
		jf.setScope(0, rtdsi.getIGlobalVariableScope());
		  // Slot 1 is chosen three ways. A given reportScope is used as is. With no reportScope
		  // but a nickKey, a new scope is registered under that key so a later addDbField(nickKey)
		  // returns the same one. With neither, the scope is private to this container.
		  if(reportScope == null && nickKey != null){
			  IGlobalVariableScopeImpl gs = new IGlobalVariableScopeImpl();
			  jf.setScope(1, gs);
			  buildReportTree.put(nickKey, gs);
		  }else if (reportScope == null && nickKey == null){
			  jf.setScope(1, new IGlobalVariableScopeImpl());
		  } else {
			  jf.setScope(1, reportScope);
		  }
	    return container;
	}
	
	public JavaFormulaContainer buildJavaFormulaContainer(String dataSourceName, String queryName, String businessLineName) throws JRScheduleException {
		return addElement(dataSourceName, queryName, businessLineName, null, null);
	}


	/**
	 * Formula scopes and report runtime info are rebuilt on every run. Java formula classes are
	 * loaded only for data sources not yet in the shared table.
	 */
	protected void prepareRun() throws JRScheduleException {
		buildReportTree.clear();
		if (JRLog.isTrace(5)) JRLog.trace(5, name() + "prepareRun() begin at:"+new Timestamp(System.currentTimeMillis()));
		Hashtable rrdsi = this.getRptRuntimeDataSourceInfo();
		rrdsi.clear();
		
		//prepare each ContainerInfo
		String[] dataContainerNames = rptViewCenter.getAllDataContainerNames();
		for (int i = 0; i < dataContainerNames.length; i++) {
			String dataContainerName = dataContainerNames[i];		
			ContainerInfo containerInfo = rptViewCenter.getContainerInfo(dataContainerName);
			//clear GroupJavaFormula in advance
			containerInfo.setJavaFormula(null);
			// Per-run container state is reset: cached formulas, sub link key, size limits set to
			// -1 and query ids set to -1.
			containerInfo.setJavaFormula_raw(null);
			containerInfo.setStrSubLinkKey(null);
			containerInfo.setMaxGSize(-1);
			containerInfo.setMaxRSize(-1);
			IntVector rptSetQueryIds = containerInfo.getRptSetRQueryIds();
			if(rptSetQueryIds != null){
				rptSetQueryIds.removeAllElements();
				containerInfo.setRptSetQueryIds(null);
			}
			
			containerInfo.setCurrQid(-1);
			containerInfo.setCurrPQId(-1);
			//prepare different JavaFormula for every data source
			String dataSourceName = containerInfo.getDataSourceName();
			if(dataSourceName != null){
                if(!appletWidth.containsKey(dataSourceName)){
                    //load the JavaFormula class
                    JavaFormula jf = loadJavaFormula(dataSourceName);
                    RuntimeDataSourceInfo rtdsi = new RuntimeDataSourceInfo(dataSourceName);
                    rtdsi.setIGlobalVariableScope(new IGlobalVariableScopeImpl());//for user define the global variable
                    Class clazz = jf.getClass();
                    rtdsi.setJavaFormulaClass(clazz);
                    this.appletWidth.put(dataSourceName, rtdsi);
                }
                
                RptRuntimeDataSourceInfo rtdsi = (RptRuntimeDataSourceInfo)rrdsi.get(dataSourceName);
                if(rtdsi ==null){
                    rtdsi = new RptRuntimeDataSourceInfo(dataSourceName);
                    rrdsi.put(dataSourceName, rtdsi);
                }
                if(rtdsi.getCFJavaFormulaClass() == null){
                    Class clazz = loadRptFormulaClass(dataSourceName);
                    rtdsi.setCFJavaFormulaClass(clazz);

                }
                Class clazz = rtdsi.getFlyJavaFormulaClass(containerInfo.uQueryName, containerInfo.blName);
                if(clazz == null){
					// load the on-the-fly JavaFormula class
					JetRptDataContainer container = containerInfo.getContainer();
					Object dataset_ = container.getDataSet();
					if(dataset_ != null){
                      clazz = this.loadOnTheFlyJavaFormulaClass(new Scope(this.rptReport, this.universe, containerInfo.dataSourceName, 
                            containerInfo.uQueryName, containerInfo.blName, ((DataSet)dataset_).getDataResourceType()));
					}
                  // When the container has no data set, a null class is stored, so the next
                  // container with the same query and business line misses again and retries.
                  rtdsi.setFlyJavaFormulaClass(containerInfo.uQueryName, containerInfo.blName, clazz);
                }
			}


		}
		if (this.getRptSetEngine().isDhtmlInteract()) {
			this.activeCount();
		}
		//initialize the GTAccessor object of the current report engine if it does not initialize
		if (gtAccessor == null){
			// The GTAccessor is created once per engine but initialized on every run. All groups
			// are closed first, except in DHTML mode.
			gtAccessor = new GTAccessor(this, this.getParameters());
		}
		
		//here to determine whether to call closeAllGroups,
		if(!isDHTML())
		   this.closeAllGroups();
		
		//initialize the GTAccessor
		if(gtAccessor != null){
			gtAccessor.init();
		}
	}



}
