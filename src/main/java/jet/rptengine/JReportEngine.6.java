package jet.rptengine;

import com.mirevo.util.JRLog;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.exception.FormulaSyntaxErrorException;
import jet.formula.FormulaQueue;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.accessor.cube.CubeCursorAccessor;
import jet.rptservice.engine.accessor.group.GTAccessor;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.SubLinkProcessor;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.DbValueComparer;
import jet.util.HashVector;
import jet.util.tokenChecker;

public class JReportEngine extends JEngineInitializer implements ReportEngine,Runnable,EngineInfo, tokenChecker {

	protected boolean bInitRun = false;

	private List addReferParamToVsortParams = null;
	private JSubLinkContainer addReportEngine = null;
	private MasterDetailInfo afterInitParameter = null;
	private JDetailContainer afterRun =  null;
	protected SubLinkProcessor subLinkProcessor = null;
	protected GTAccessor gtAccessor = null;//groupTree Accessor

	protected CubeCursorAccessor cursorAccessor = null;

	private boolean appletHeight = false;
    
    private Hashtable appletWidth = new Hashtable();
	
    volatile int asList = 5;
    
    private volatile boolean beforeRun = false;

	private volatile boolean blName = false;
	Hashtable buildJavaFormula;
	private boolean buildJavaFormulaContainer = false;

	protected boolean bRestart = false;

	private Hashtable buildReportTree = new Hashtable();

    public JCommunicator communicator;

	private boolean canGetCubeCursor = false;

	private JetRptReport canGetGroupQuery = null;

    /**
     * Returns null unless some link info targets this container; otherwise returns the mapping
     * names from the sublinks of every link info that targets it.
     */
    private Vector appletHeight(JetRptDataContainer container) {
        Vector mappingNames = null;
        if (asList(container)) {
            Scope scope = null;
            DataSet dataSet = container.getDataSet();
            int dataResourceType = -1;
            if(dataSet != null){
	            dataResourceType = dataSet.getDataResourceType();
            	if(dataResourceType == 2
            		|| dataResourceType == 1){
            		// The scope is built only for data resource types 1 and 2. For any other type,
            		// or with no data set, it stays null and the type stays -1.
            		scope = new Scope(
            				rptReport,
            				universe,
    	                    dataSet.getDataSourceName(),
    	                    dataSet.getQueryName(),
    	                    dataSet.getBlName(),
    	                    dataResourceType
            				);
            	}
            }
            String targetCompName = container.getInstName();
            // The per-target column name map is created on first use and kept in
            // linkSubColNameMap, so later calls for the same container reuse it.
            Hashtable subColNameMap = (Hashtable) linkSubColNameMap.get(targetCompName);
            if (subColNameMap == null) {
                subColNameMap = new Hashtable();
                linkSubColNameMap.put(targetCompName, subColNameMap);
            }
            Vector linkInfos = bInitRun(container);
            mappingNames = new Vector();
            for(jet.rptservice.pub.LinkInfo linkInfo : (Vector<LinkInfo>)linkInfos){
                try {
                    List subLinks = linkInfo.getSubLinks(targetCompName);
                    Vector exprs = getMappingNameInSubLinks(subLinks, subColNameMap, scope, dataResourceType);
                    for(String expr : ((Vector<String>)exprs)){
                    	ReportTools.addMappingNames(mappingNames, expr);
                    }
                }
                catch (JRScheduleException ex) {
                    // A parse failure is logged per link info and that link is skipped, so the
                    // other links still add their mapping names.
                    if (JRLog.isError(2))
                        JRLog.error(2,
                                    "Parse mappingName of link report's linkInfo error on DataContainer [" +
                                    targetCompName + "] .", ex);
                }
            }
        }
        return mappingNames;
    }

    /**
     * Returns null unless the container is a target of the master-detail info. Otherwise it
     * collects the names from the detail join, detail columns and detail parameters.
     */
    private Vector appletWidth(JetRptDataContainer container){
		Vector mappingNames = null;
		if(bRestart(container)){
			mappingNames = new Vector();
			ReportTools.addMappingNames(mappingNames, afterInitParameter.getDetailJoin());
			Vector detailCols = afterInitParameter.getDetailCols();
			if(detailCols != null && detailCols.size() > 0){
				for(int i = 0; i < detailCols.size(); i++){
					ReportTools.addMappingNames(mappingNames, (String)detailCols.elementAt(i));
				}
			}
			Vector paraInDetail = afterInitParameter.getParaInDetail();
			if(paraInDetail != null && paraInDetail.size() > 0) {
				for(int i = 0; i < paraInDetail.size(); i++){
					ReportTools.addMappingNames(mappingNames, (String)paraInDetail.elementAt(i));
				}
			}
		}
		return mappingNames;
	}

    /**
     * Type 1 checks link infos and type 2 checks the master-detail info. Every other type reports
     * no report filter.
     */
    protected boolean hasRptFilter(JetRptDataContainer container) {
		boolean bHas = false;
		if(getType() == 1){
			bHas = asList(container);
		} else if(getType() == 2){
			bHas = bRestart(container);
		}
		return bHas;
	}

    /**
     * Stops at the first link info whose target names contain this container. Link infos with no
     * target names never match.
     */
    private boolean asList(JetRptDataContainer container){
    	boolean bIsTarget = false;
    	String sInstName = container.getInstName();
    	if(addReferParamToVsortParams != null && addReferParamToVsortParams.size()>0){
			for (Iterator<LinkInfo> it = addReferParamToVsortParams.iterator(); it.hasNext();) {
				jet.rptservice.pub.LinkInfo linkInfo = it.next();
				Vector targetName = linkInfo.getTargetName();
				if(targetName != null){
					bIsTarget = targetName.contains(sInstName);
				}
				if(bIsTarget){
					break;
				}
			}
		}
    	return bIsTarget;
    }
    /**
     * Never returns null; when no link info targets the container the vector is empty.
     */
    private Vector bInitRun(JetRptDataContainer container){
		Vector linkInfos = new Vector();
		String sInstName = container.getInstName();
		if(addReferParamToVsortParams != null && addReferParamToVsortParams.size()>0){
			for (Iterator<LinkInfo> it = addReferParamToVsortParams.iterator(); it.hasNext();) {
				jet.rptservice.pub.LinkInfo linkInfo = it.next();
				Vector targetName = linkInfo.getTargetName();
				if(targetName != null && targetName.contains(sInstName)){
					linkInfos.addElement(linkInfo);
				}
			}
		}
		return linkInfos;
	}
    private boolean bRestart(JetRptDataContainer container){
    	boolean bIsTarget = false;
    	String sInstName = container.getInstName();
    	if(afterInitParameter != null){
	    	Vector vTargetName = afterInitParameter.getTargetCompName();
	    	if(vTargetName != null){
				bIsTarget = vTargetName.contains(sInstName);
	    	}
    	}
    	return bIsTarget;
    }

    /**
     * Returns null for engine types other than 1 and 2, and also when the matching link or detail
     * data is absent.
     */
    protected IExpression getRptFilter(JetRptDataContainer container) throws JRScheduleException{
		IExpression iExpression = null;
		if(getType() == 1){
			iExpression = ReportTools.getIExpression(container, addReportEngine, subLinkProcessor, getUniverse());
		} else if(getType() == 2){
			iExpression = blName(container);
		}
		return iExpression;
	}

    protected void refreshParamValuesUsingRptFilter() {
		if(getType() == 1){
			refreshParamValuesFromSubLinks(addReportEngine);
		} else if(getType() == 2){
			beforeRun(afterRun);
		}
	}

	void refreshParamValuesFromSubLinks(JSubLinkContainer subLinkContainer) {
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JSubLinkContainer) begin...subLinkContainer = " +
					subLinkContainer +
					", paramsBuff = " +
					buildJavaFormula
					);
		}
		if (subLinkContainer != null) {
			List subLinks = subLinkContainer.getSubLinks();
			if (subLinks != null && subLinks.size() > 0) {
				for(int i = 0; i < subLinks.size(); i++){
					// Every sublink entry must be a DbValueComparer, or this cast fails.
					DbValueComparer dvc = (DbValueComparer)subLinks.get(i);
	                String paramName = dvc.getColumnName();
	    			// Parameters are looked up by the upper-cased column name. A sublink with no
	    			// matching parameter is only traced and otherwise ignored.
	    			ParamDesc paramValue = getParameter(paramName.toUpperCase());
	    			if(JRLog.isTrace(5)){
	    				JRLog.trace(5, name()+"	***deal paramBuffer***get parameter from subLinks is: " + paramName.toUpperCase() +
	    						", value = " + dvc.getValue());
	    			}
	    			if(paramValue != null){
	    				paramValue.set(dvc.getValue());
	    				if(JRLog.isTrace(5)){
	        				JRLog.trace(5, name()+"	***deal paramBuffer***set parameter is: " + paramValue.getName() +
	        						", value = " + paramValue.getValue());
	        			}
	    			}else{
	    				if(JRLog.isTrace(5)){
	    					JRLog.trace(5, "Parameter" + paramName + "in sublink have not used in report");
	    				}
	    			}
	            }
			}
		}
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JSubLinkContainer) end. paramsBuff = " +
					getParameters()
					);
		}
	}

    void beforeRun(JDetailContainer detailContainer) {
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JDetailContainer) begin...detailContainer = " +
					detailContainer +
					", paramsBuff = " +
					buildJavaFormula
					);
		}
		if(detailContainer != null){
			Map map = detailContainer.getParamValues();
			if(map != null && map.size() > 0){
				// The keys are copied into a String array, so every key must be a String. The map
				// is read with the key's own case, while the parameter is looked up upper-cased.
				Object[] keys = map.keySet().toArray(new String[]{});
				for(int i = 0; i < keys.length; i++){
					String paramName = (String)keys[i];
					ParamDesc paramValue = getParameter(paramName.toUpperCase());
					if(paramValue != null){
						DbValue value = (DbValue)map.get(paramName);
						if(JRLog.isTrace(5)){
		    				JRLog.trace(5, name()+"	***deal paramBuffer***get parameter from detailContainer is: " + paramName +
		    						", value = " + value);
		    			}
						paramValue.set(value);
						if(JRLog.isTrace(5)){
		    				JRLog.trace(5, name()+"	***deal paramBuffer***set parameter is: " + paramValue.getName() +
		    						", value = " + paramValue.getValue());
		    			}
					}else{
						if(JRLog.isTrace(5)){
	    					JRLog.trace(5, "Parameter" + paramName + "in sublink have not used in report");
	    				}
					}
				}
			}
		}
		if(JRLog.isTrace(5)){
			JRLog.trace(5, name()+"	***deal paramBuffer***refreshParamValueUsingRptFilter(JDetailContainer) end. paramsBuff = " +
					getParameters()
					);
		}
	}

	public boolean hasFilterInfoForAction(JetRptDataContainer container){
    	boolean has = false;
    	// True only when browse filtering is enabled for the container's data set and a browse
    	// filter is currently stored for it.
    	if(isApplyBrowserFilter(container)){
    		Object filter = rptViewCenter.getBrowseFilter(container.getInstName());
    		if(filter != null){
    			has = true;
    		}
    	}
    	return has;
    }

    public boolean isApplyBrowserFilter(JetRptDataContainer container){
    	boolean apply = false;
    	DataSet dataSet = ReportTools.getDataSet(container);
    	if(dataSet != null){
    		String queryName = dataSet.getName();
	    	DataSetCenter dsc = getReportSetCenter().getDataSetCenter(queryName);
	    	if(dsc != null){
	    		apply = dsc.isApplyBrowseFilter();
	    	}
    	}
    	return apply;
    }

    public IExpression getIExpressionInFilter(JetRptDataContainer container, int type, ContainerInfo containerInfo) throws JRScheduleException{
		IExpression iExpression = null;
		Object filter = null;
		try {
			IExpression rptFilter = null;
			if(type == RptFilterInfoContainer.TYPE_REPORT_FILTER){
				// report filter
				rptFilter = getRptFilter(container);
	       	} else if(type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION){
	        	// container filter
	        	rptFilter = ReportTools.getDataContainerLogic(container).getIExpression(container);
	        } else if(type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL){
	        	//drill filter
	        	rptFilter = ReportTools.getDataContainerLogic(container).getDrillIExpression(container);
	        } else if(type == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER){
	        	//browser filter
	        	rptFilter = rptViewCenter.getBrowseFilter(container.getInstName());
	        }else {
	    		// An unknown filter type returns null before containerInfo is consulted.
	    		return iExpression;
	    	}

	    	IExpression simpleFilter = null;

	    	if(containerInfo != null){
	    		simpleFilter = (IExpression) containerInfo.getFilterInfo(type);
	    	}
	    	// The stored simple filter is combined only when it is boolean. Otherwise the first
	    	// filter is returned alone and the simple one is ignored.
	    	if (simpleFilter instanceof IBooleanExpression) {
				iExpression = ReportTools.getAndExpression(rptFilter,(IBooleanExpression) simpleFilter);
			} else {
				iExpression = rptFilter;
			}
		} catch (ConditionException ex) {
			// Condition errors surface as schedule error 225002 naming the container.
			throw new JRScheduleException(
				225002,
				new String[] { " DataContainer [" + container.getInstName() + "]" },
			    ex);
		}
		return iExpression;
	}

	public  Hashtable getBranchToFilter(JetRptDataContainer container, int type, ContainerInfo containerInfo) throws JRScheduleException{
		Hashtable branchToFilter = null;
		Object filter = null;
		// Only the report filter type yields a branch map; every other type returns null.
		if(type == RptFilterInfoContainer.TYPE_REPORT_FILTER){
			Hashtable rptFilter = getBranchToFilter(container);
	    	Hashtable simpleFilter = null;
	    	if(containerInfo != null){
	    		filter = containerInfo.getFilterInfo(type);
	    		simpleFilter = (Hashtable) filter;
	    	}
	    	branchToFilter = ReportTools.mergeBranchToFilter(rptFilter, simpleFilter);
		}
		return branchToFilter;
	}

	public Hashtable getBranchToFilter(JetRptDataContainer container) throws JRScheduleException{
		Hashtable branchToFilter = null;
		// Non-null only for type 1 engines that have a link container; the map starts empty and is
		// filled by ReportTools.
		if(getType() == 1 && addReportEngine != null){
			branchToFilter = new Hashtable();
			String targetName = container.getInstName();
			ContainerInfo containerInfo = getContainerInfo(targetName);
			ReportTools.getBranchToFilter(targetName,
					containerInfo == null ? null : containerInfo.fldToBranch,
					containerInfo == null ? null : containerInfo.getFmlToBranch(),
							addReportEngine,
							branchToFilter, getParameters(), getUniverse());
		}

		return branchToFilter;
	}

	private IExpression blName(JetRptDataContainer container) throws JRScheduleException{
		IBooleanExpression iExpression = null;
		// Null unless both the master-detail info and the detail container are set and this
		// container is one of the targets.
		if(afterInitParameter != null && afterRun != null){
			String targetName = container.getInstName();
			Vector vTargetName = afterInitParameter.getTargetCompName();
			if(vTargetName != null && vTargetName.contains(targetName)){
				try {
					iExpression = ReportTools.getExpression(afterRun, getUniverse());
				} catch (ConditionException ex){
					throw new JRScheduleException(
						225002,
						new String[] { " DataContainer [" + container.getInstName() + "]" },
						ex);
				}
			}
		}
		return iExpression;
	}

    @Override
    protected boolean hasFilterInfo(JetRptDataContainer container){
		boolean bHas = false;
		if(super.hasFilterInfo(container)){
			bHas = true;
		}else if(!(this instanceof JSubReportEngine)){
			bHas = hasRptFilter(container);
		}
		return bHas;
	}

    public ContainerInfo getContainerInfo(String instName) {
		ContainerInfo result = null;
        if (rptViewCenter != null) {
          result = rptViewCenter.getContainerInfo(instName);
        }
        return result;
    }

	public synchronized Group getGroupTree(JetRptDataContainer dc, JSubLinkContainer rpt, boolean isSuperJoin)
			throws JRScheduleException, JRStopEngineException {
		Group root = null;
		// The stop check comes before the accessor is used, so a stopping engine throws instead of
		// building a tree.
		if (isStopping()) {
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, name() + " STOP In JReportEngine.getGroupTree().");
			}
			throw new JRStopEngineException(
					225026,
					new String[] { "engine is stopped when getting group  tree." },
					null);
		}
		root = gtAccessor.getGroupTree(dc,rpt, isSuperJoin);
		return root;
	}

    public Group getGroupTree(JetRptDataContainer container, int bufferIndex) throws
        JRScheduleException, JRStopEngineException {
		Group root = null;
        container = checkDataContainer(container);
        // checkDataContainer may yield null, in which case no tree is fetched and null is
        // returned.
        if (container != null) {
          root = gtAccessor.getGroupTree(container, bufferIndex);
        }
        return root;
    }

	/**
	 * vs[0] receives names found among the type 0 mapping fields. vs[1] receives names found in
	 * record queue 0 of the formula queue.
	 */
	private Vector[] buildJavaFormula(ContainerInfo containerInfo) {
		JetRptDataContainer dc = containerInfo.container;
		Vector vs[] = new Vector[2];
		for (int j = 0; j < vs.length; j++) {
			vs[j] = new Vector();
		}
		Vector javaFormulaNames = rptViewCenter
				.getMappingFields(0,
						containerInfo.container.getInstName());
		HashVector formulas = containerInfo.getFrmlsBuff();
		FormulaQueue fq = getFormulaQueue(dc);
		Vector formulaMapping = null;
		if (fq != null) {
			formulaMapping = fq.getByRecordQueue(0);
		}
		buildJavaFormulaContainer(containerInfo.mappingFlds,
				containerInfo.calcFlds, javaFormulaNames, formulaMapping,
				formulas, vs);
		return vs;
	}

	// Sorts the upper-cased column names into sqlExpressionVectors[0] (found in source)
	// or [1] (found in javaFormulaContainer); other formulas are expanded into their references.
	private void buildJavaFormulaContainer(Vector cols, Vector calcCols,
			Vector source, Vector javaFormulaContainer,
			HashVector formulas, Vector[] sqlExpressionVectors) {
		JetRptFormula formula;
		Vector unique = new Vector();
		for (int i = 0; i < cols.size(); i++) {
			String col = (String) cols.elementAt(i);
			if (!unique.contains(col.toUpperCase()))
				unique.addElement(col.toUpperCase());
		}
		for (int i = 0; i < calcCols.size(); i++) {
			String col = (String) calcCols.elementAt(i);
			if (!unique.contains(col.toUpperCase())) {
				unique.addElement(col.toUpperCase());
			}
		}
		Vector db = null;
		Vector formu = null;
		Vector pureFormulas = null;
		for (int i = 0; i < unique.size(); i++) {
			String formulaName = (String) unique.elementAt(i);
			if (source != null && source.contains(formulaName)) {
				sqlExpressionVectors[0].addElement(formulaName);
			} else if (javaFormulaContainer != null
					&& javaFormulaContainer.contains(formulaName)) {
				sqlExpressionVectors[1].addElement(formulaName);
			} else if (formulas != null && formulas.contains(formulaName)) {
				formula = (JetRptFormula) formulas.get(formulaName);
				buildJavaFormulaContainer(formula.getRefDbFld(), formula
						.getRefFormuFld(), javaFormulaContainer,
						source, formulas, sqlExpressionVectors);
			}
		}
	}

    public DbColDesc getSQLType(String colName) {
		return getSQLType(dataSourceName, uQueryName, colName);
	}

    public DbColDesc getSQLType(String sds, String queryName, String colName) {
		return universe.getSQLType(sds, queryName, colName);
	}

    public DbColDesc getSQLType(ContainerInfo ci, String colName) {
    	DbColDesc colDesc = null;
    	// An unknown data set type returns null without logging.
    	if (ci.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
	    	colDesc = getSQLType(ci.dataSourceName, ci.uQueryName, colName);
	    	if(colDesc == null){
		    	// When the query has no such column, the on-the-fly formulas are tried by
		    	// upper-cased name.
		    	Hashtable flyFormulas = getHtJetRptFlyFormulaCollection(ci);
		    	if(flyFormulas != null){
					JetUFormula formula = (JetUFormula) flyFormulas.get(colName.toUpperCase());
					if(formula != null){
						colDesc = formula.getColDesc();
					}
		    	}
	    	}

	    	if(colDesc == null){
	    		if (JRLog.isError(2)) {
	    			JRLog.error(2, new String[]{"Can not find SQLType for: colName = "+colName
							+"  , dataSource = " + ci.dataSourceName
							+"\t, queryName = " + ci.uQueryName}, null);
	    		}

	    	}else{
	    		// The found descriptor is given the requested column name before it is returned.
	    		colDesc.setColName(colName);
	    	}
    	}
        return colDesc;
    }

    protected DbColDesc getMeasureSQLType(ContainerInfo ci, String colName) {
    	DbColDesc colDesc = null;
    	if (ci.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
    		MeasureInfo measureInfo = (MeasureInfo) getBLNode(ci, colName);
			JetRptFormula formula;
    		try {
    			// A missing parse engine passes a null formula container. A syntax error is logged
    			// and yields null, as does a formula whose parse failed.
    			formula = ReportTools.buildRptFormula(colName, measureInfo, ci.parseEngine==null ? null : ci.parseEngine.getFormulaContainer());
    		} catch (FormulaSyntaxErrorException e1) {
				if (JRLog.isError(2)) {
					JRLog.error(2, e1);
				}
				return null;
			}
			if (formula.formulainfo.parseOK){
				colDesc = formula.getColDesc();
			}
			if (colDesc != null) {
				colDesc.setColName(colName);
			}
    	}
        return colDesc;
    }

	/**
	 * Walks the group chain from gm and appends the name and SQL order of each DB-field group. It
	 * stops at the first group that is not a DB field, has a specified order or has a special
	 * function, or at the end of the chain.
	 */
	private LeafGroupModel buildReportTree(GroupModel gm, Vector colName,
			Vector orderStr, ContainerInfo dp) {
		GroupModel firstGroupModel = gm;
		LeafGroupModel lgm = null;
		JetUResourceEntity entity = null;
		while (true) {
			String groupColumnName = firstGroupModel.getGroupByName();
			Object oEntity = getResourceEntity(dp, groupColumnName);
			if(oEntity instanceof JetUResourceEntity){
				entity = (JetUResourceEntity) oEntity;
			}
			if (entity == null || !(entity instanceof JetUDBField)) {
				break;
			}
			if (firstGroupModel.isSpecifiedOrder()
					|| firstGroupModel.getSpecFunc() != null) {
				break;
			}
			String order = mapOrderToDBMS(firstGroupModel.getOrderBeforeGrouping());
			// Groups whose order maps to no SQL keyword are still walked but add no sort column.
			if(order != null){
				colName.addElement(groupColumnName);
				orderStr.addElement(order);
			}
			// Returns the last leaf model reached during the walk, or null if the walk stopped
			// before any.
			if (firstGroupModel instanceof LeafGroupModel) {
				lgm = (LeafGroupModel) firstGroupModel;
			}
			firstGroupModel = firstGroupModel.nextGroupModel();
			if (firstGroupModel == null) {
				break;
			}
		}
		return lgm;
	}

    /**
     * 0 maps to "ASC" and 1 maps to "DESC"; any other value gives null.
     */
    public static String mapOrderToDBMS(int order) {
        String strOrder = null;
        switch (order) {
        case 0:
            strOrder = "ASC";
            break;
        case 1:
            strOrder = "DESC";
            break;
        }
        return strOrder;
    }
    
    public int getFetchingCount(){
        return 0;
    }

    public int getGroupingCount(){        
        return 0;
    }

    public int getPagingCount() {
        // Gives 0 without a communicator, -1 once the engine has finished, and otherwise the
        // current page number.
        return communicator == null? 0 : communicator.isEngineFinished()? -1: communicator.getCurPageNum();
    }

    public boolean isNoRecord() throws JRStopEngineException, UnsupportedOperationException{
    	return false;
	}
    
    public boolean isNoRecord(JetRptDataContainer container) throws JRStopEngineException {
        // Defaults to true. It stays true when there is no data service, the container cannot be
        // grouped, no result or cursor is found, or a data or schedule error is logged.
        boolean noRecord = true;
        try {
        	if (getDataService() != null && canGetGroupQuery(container)) {
        		// Crosstabs that can use a cube cursor ask the cursor. All other containers ask
        		// the group tree of their query.
        		if(!(container instanceof JetRptCTCrossTab) || !canGetCubeCursor(container.getInstName())) {
	        		int queryID = getQueryId(container);
	        		Group rootGT = getDataService().getResult(queryID);
	        		if(rootGT != null) {
	        			noRecord = rootGT.isNoRecord();
	        		}
        		} else {
        			if (cursorAccessor != null) {
        				CubeCursor cursor = cursorAccessor.getCubeViewCursor((JetRptCTCrossTab) container);
        				if(cursor != null) {
        					noRecord = cursor.isNoRecord();
        				}
        			}
        		}
        		
        	}
        } catch (jet.dataengine.api.DSException dse) {
        	if (JRLog.isError(2)) {
        		JRLog.error(2, new String[] {"DSException in JReportEngine.isNoRecord(..)" }, dse);
        	}
        } catch (JRScheduleException jre) {
        	if (JRLog.isError(2)) {
        		JRLog.error(2, new String[] {"JRScheduleException in JReportEngine.isNoRecord(..)" }, jre);
        	}
        } 
        return noRecord;
    }
    
    public Dimension getAppletSize(){
    	return new Dimension(rptReport.appletWidth.get(), rptReport.appletHeight.get());
    }
}
