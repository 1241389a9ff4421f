/*
 * Builds the data-engine queries behind one report data container and registers their ids with the
 * accessor. For ordinary data sets, buildQueries chains a raw data query, an optional iterative
 * query, a component filter query and a group query. For HDS data sets it chains a raw HDS query,
 * a component HDS query and an HDS query. Before a group or HDS query is made, the container's
 * layout becomes a GroupModel tree, and the formula queue, sort groups and record model info are
 * derived from it and stored on the shared ContainerInfo. That order matters because each step
 * reads what the previous one stored.
 */
package jet.rptservice.engine.accessor.group;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.Env;
import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Groupable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.HDSBranchDescription;
import jet.dataengine.api.query.HDSQueryOption;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine.api.query.JIterativeQuery;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.dataservice.api.ShareInfo;
import jet.datasource.InputStreamFactory;
import jet.exception.UserException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JavaFormulaContainer;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaGroupName;
import jet.formula.SpecFormulaInfo;
import jet.naming.EnumerationConstant;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSectionPagePanel;
import jet.report.JetRptSubReport;
import jet.report.chart.JetRptChartPlatform;
import jet.report.gmap.JetRptGMap;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.ContainerInfo;
import jet.rptengine.JCommunicator;
import jet.rptengine.JGroupInitializer;
import jet.rptengine.JReportEngine;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.MappingFldsParseTool;
import jet.rptengine.RptFilterInfoContainer;
import jet.rptengine.RptFormulaContainer;
import jet.rptengine.util.OnScreenFilterTool;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.PartialData;
import jet.rptservice.engine.infocenter.PartialDataSet;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUHDSField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.JetUWhereFormula;
import jet.universe.engine.UFakeHDSColumn;
import jet.universe.engine.UFakeHDSTable;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.ParameterNotResolved;
import jet.util.DbValueComparer;
import jet.util.HashVector;
import jet.util.IntVector;
import jet.util.TreeIterater;

import toolkit.db.DM;

/**
 * Holds the accessor and that accessor's query manager. Every method works on the ContainerInfo
 * passed in and writes its results back onto it.
 */
public class QueryBuilder {
	
	/**
	 * Supplies the report engine, the current parameter table, the error listeners and the id
	 * registries (RegisterLocalRawQueryId, collectGroupQueryId and the like) that link raw,
	 * component and group query ids. The constructor dereferences it, so it must not be null.
	 */
	GTAccessor accessor = null;
	/**
	 * Taken from the accessor once, in the constructor. It creates, registers and looks up queries
	 * by id, so the base ids stored on one query are resolved through it.
	 */
	QueryManager queryManager;
	public QueryBuilder(GTAccessor accessor)
	{
		this.accessor = accessor;
		queryManager = accessor.getQueryManager();
	}
	
	/**
	 * Returns {componentQuery, query} when cid is -1 and a new component query is built; otherwise
	 * returns {query}, which reuses the component query whose id is cid. query is the HDS query
	 * for HDS data sets and the group query for all others. DSException becomes
	 * JRScheduleException 225001, ConditionException becomes 225002, and a missing query gives
	 * 225012.
	 */
	JQuery[] buildQueries(JetRptDataContainer container, JSubLinkContainer sublink, boolean isCurrency,
			ContainerInfo cinfo, int cid) throws JRScheduleException, JRStopEngineException {
		JQuery query = null;
		JQuery compQuery = null;
		String instName = container.getInstName();
		// t0 and t1 are only read when tracing is on. t1 collects the time spent running the data
		// set and registering raw or iterative queries, for the 5225012 trace.
		long t0 = 0;
		long t1 = 0;
		if(JRLog.isTrace(5))
			t0 = System.currentTimeMillis();
		
		int qid = -1;
		int compId = cid;
		try {
			// Fails with 225015, before any query is created, when a calculated-column group
			// parameter cannot be resolved to an entity.
			checkGroupParams(cinfo);
			// With a cached group-parameter template the group parameters are not parsed here, so
			// only sublink mapping names can produce fParams.
			boolean useTemplate = cinfo.isCacheGroupP();
			JReportEngine reportEngine = accessor.reportEngine;
			Vector mappingNames = null;
			// Only a sub-report engine contributes mapping names. They come from the partial data
			// set that the report shares with the sub-report.
			if (reportEngine instanceof JSubReportEngine) {
				mappingNames = getMappingNameInSubLink(cinfo, 
						((JSubReportEngine)reportEngine).getRptSubReport());
			}
			
			Vector paramnames = null;
			if (!useTemplate)
				paramnames = cinfo.getGroupParams();
		
			// get sublink mapping fields and params
			Hashtable fParams = null;
			// fParams stays null unless there is something to parse. Both vectors are made
			// non-null first, because parseMappingNamesInfo iterates over paramNames and hands
			// both vectors to the parse tool.
			if ((mappingNames != null && mappingNames.size()> 0) || (paramnames != null && paramnames.size()> 0)) {
				if(mappingNames == null)
					mappingNames = new Vector();
				if(paramnames == null)
					paramnames = new Vector();
				
				fParams = parseMappingNamesInfo(cinfo, mappingNames, paramnames);
			}	
			
			// create Queries
			if (cinfo != null) {
				boolean noCachedByParamValue = false;
				// HDS data sets: the chain is raw HDS query, then component HDS query, then HDS
				// query, each based on the previous one's id.
				if (cinfo.getDataSetType() == ContainerInfo.DATASET_HDS) {
					JHDSQuery hdsQuery;
					int childQId;
					// With no component to reuse, the raw HDS query is registered alone first so
					// that its id exists. createHDSQuery then runs twice: with isCurrency false
					// for the component query and true for the HDS query, which only the second
					// may give a browser filter. The three ids are registered together. Each call
					// rebuilds the group model on cinfo, so the second call leaves the final
					// state.
					if (compId == -1) {
						JQuery rawHdsQuery = queryManager.newHDSRawQuery();
						int gid = rawHdsQuery.getQueryId();

						// The raw HDS query is registered by itself before anything is based on
						// its id.
						JQuery[] qs = new JQuery[1];
						qs[0] = rawHdsQuery;
						queryManager.registerQueries(qs);
						JHDSQuery cQuery = createHDSQuery(cinfo, sublink, fParams, false);
						cQuery.setBaseId(gid);
						compId = cQuery.getQueryId();
						hdsQuery = createHDSQuery(cinfo, sublink, fParams, true);
						childQId = hdsQuery.getQueryId();
						accessor.RegisterLocalRawQueryId(gid, compId, childQId);
						if (JRLog.isTrace(5))
							JRLog.trace(5, name() + "\t... Register Query(HDSQuery): Build a new HDS raw data query, rHdsId = " + gid + ", for dataContainer[" + instName + "]" + ", cid = " + compId +", hdsQueryId = "+childQId);
						compQuery = cQuery;
					}
					else 
					{
						// Reusing compId: only the HDS query is built, and its id is collected
						// under the existing component id.
						hdsQuery = createHDSQuery(cinfo, sublink, fParams, true);
						childQId = hdsQuery.getQueryId();
						accessor.collectGroupQueryId(compId, childQId);								
						if (JRLog.isTrace(5))
							JRLog.trace(5, name() + "\t... Register Query(HDSQuery): reuse compQuery, compId = " + compId + ", for dataContainer[" + instName + "], hdsQueryId = "+childQId);
					}
					// In both paths the HDS query is based on the component query.
					hdsQuery.setBaseId(compId);
					if (JRLog.isTrace(5))
						JRLog.trace(5, name()
								+ "... for data container [ " + instName
								+ "], hds query id: " + childQId + ", based Id(compId): " + compId);
					query = hdsQuery;
					qid = query.getQueryId();
					if (JRLog.isTrace(5))
						JRLog.trace(5, name() + "\t... Register Query(hdsQuery): Build hds query, for dataContainer[" + instName + "], hdsQId = " + qid);
				} else {
					// Ordinary data sets: raw data query (or an iterative query on it), then
					// component filter query, then group query.
					JComponentFilterQuery cQuery = null;
					Hashtable params = accessor.getParameters();
					// createGroupQuery returns null when cinfo.canGetQuery() is false, which is
					// reported as 225012.
					JGroupQuery gQuery = createGroupQuery(cinfo, fParams, params);
					if (gQuery == null)
						throw new JRScheduleException(225012, new String[]{instName}, null);
					int gid = gQuery.getQueryId();
					// cid == -1 asks for a new component query. createComponentQuery returns null
					// when the report engine cannot give a group query for the container.
					if (compId == -1) {
						cQuery = createComponentQuery(cinfo, params);
						if (cQuery == null)
							throw new JRScheduleException(225012, new String[]{instName}, null);
						compId = cQuery.getQueryId();
						compQuery = cQuery;
						if (JRLog.isTrace(5))
							JRLog.trace(5, name() + "\t... Register Query(cQuery): build component query, compId = " + compId + ", for dataContainer[" + instName + "], gid = " + gid);
					}
					else if (JRLog.isTrace(5))
						JRLog.trace(5, name() + "\t... Register Query(cQuery): reuse component query, compId = " + compId + ", for dataContainer[" + instName + "], gid = " + gid);
					// The group query is always based on the component query, whether new or
					// reused.
					gQuery.setBaseId(compId);
					qid = gid;
					query = gQuery;
					
					// On-screen and browser filters are set on the group query, not on the
					// component query. Either one is skipped when it is null.
					IExpression onScreenFilter = onScreenFilterExpression(reportEngine, container, cinfo);
					IExpression browserFilter = browserFilterExpression(container, cinfo);
					if (onScreenFilter != null) {
						gQuery.setOnScreenFilter(onScreenFilter);
						if (JRLog.isTrace(6))
							JRLog.trace(6, "[OnScreenFilter]Get IExpression of FilterControls which control dataContainer [" + instName + "] : " + onScreenFilter);
					}
					if (browserFilter != null) {
						gQuery.setDhtmlFilter(browserFilter);
						if (JRLog.isTrace(6))
							JRLog.trace(6, "Get BrowserFilter IExpression of dataContainer [" + instName + "] : " + browserFilter);
					}
					
					// the cached template can only be used while the data set parameters keep their values
					boolean useCachedTemplate = cinfo.isCacheTempl();
					// A real-data-inheriting container skips this check. For any other container,
					// every data set parameter's current value must equal the value recorded in
					// the shared raw data query. For example, P1 current 5 with shared 5 keeps the
					// template; shared 7, or P1 absent from the shared query, turns it off and
					// marks gid for collectNoCachedQIdByPValue. sharedParams is keyed by
					// upper-cased name, so a lookup by pName only hits when the data set parameter
					// name is upper case. currentParams must hold every data set parameter.
					if (useCachedTemplate && !ReportTools.isRealDataInherit(container)) {
						Vector dataSetParams = cinfo.getDataSetP();
						if (dataSetParams != null && dataSetParams.size() > 0) {
							DbValue sharedValue = null;
							Hashtable currentParams = accessor.getParameters();
							ParamDesc[] sharedDescs = accessor.getShareRawDataQuery(container)
									.getParameterValues().getParameterDescriptions();
							Hashtable sharedParams = new Hashtable();
							if (sharedDescs != null) {
								for (int k = 0; k < sharedDescs.length; k++)
									sharedParams.put(sharedDescs[k].getName().toUpperCase(), sharedDescs[k]);
							}
							for (int k = 0; k < dataSetParams.size(); k++) {
								String pName = (String) dataSetParams.elementAt(k);
								DbValue currentValue = ((ParamDesc) currentParams.get(pName)).getValue();
								// A parameter absent from the shared query has no shared value.
								sharedValue = null;
								if (sharedParams.get(pName) != null)
									sharedValue = ((ParamDesc) sharedParams.get(pName)).getValue();
								if (sharedValue == null || !currentValue.equals(sharedValue)) {
									useCachedTemplate = false;
									noCachedByParamValue = true;
									break;
								}
							}
						}
					}
					
					// ri_Id stays -1 unless an iterative query sits between the raw data query and
					// the component query. rid is the raw data query's id.
					int ri_Id = -1;
					int rid;
					// Only a component query built in this call gets its record filter and base
					// query here. A reused one only has its ids collected in the else branch
					// below.
					if (cQuery != null) {
						// The record-level filter is combined with the sublink filter by AND when
						// a sublink filter exists. The result goes through
						// ReportTools.cloneIExpression and becomes the component filter.
						IExpression sublinkFilter = (IExpression) cinfo.getFilterInfo(RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK);
						IExpression recordFilter;
						if (sublinkFilter != null)
							recordFilter = ReportTools.getAndExpression(cinfo.getRecordLevelFilter(), (IBooleanExpression) sublinkFilter);
						else
							recordFilter = cinfo.getRecordLevelFilter();
						if (recordFilter != null) {
							recordFilter = ReportTools.cloneIExpression(recordFilter);
							cQuery.setComponentFilter(recordFilter);
							if (JRLog.isTrace(5))
								JRLog.trace(5, name() + ", Get record level filter(TOTAL):  for dataContainer [" + instName + "] : " + recordFilter);
						}
						
						// needRerunDataSet is true when the shared raw data query comes from the
						// accessor. A real-data child instead shares the raw data of its group
						// root container and does not rerun the data set.
						boolean needRerunDataSet = false;
						JRawDataQuery sharedRawDataQuery;
						if (!container.dataInherit.get()) //the container has no data inherit relation
						{
							sharedRawDataQuery = accessor.getShareRawDataQuery(container);
							needRerunDataSet = true;
						}
						else //the container is a real-data-child container
						{
							JetRptDataContainer rootContainer = null;
							if (ReportTools.isRealDataInherit(container))
								rootContainer = accessor.reportEngine.getGroupRootContainer(container);
							
							if (rootContainer != null) 
							{
								// Follows the root container's ids: its current group query, that
								// query's original base (a component filter query), then that
								// component's base id resolved to a raw data query.
								int gQId = accessor.getCurrQueryId(rootContainer);
								int oriBaseId = ((JGroupQuery)queryManager.getQuery(gQId)).getOriginalBaseId();
								int baseId = ((JComponentFilterQuery)queryManager.getQuery(oriBaseId)).getBaseId();
								sharedRawDataQuery = queryManager.getRawDataQuery(baseId);
							}
							else 
							{
								sharedRawDataQuery = accessor.getShareRawDataQuery(container);
								needRerunDataSet = true;
							}
						}
						// No raw data query to build on: error 225024.
						if (sharedRawDataQuery == null)
							throw new JRScheduleException(225024, new String[]{instName}, null);
						
						// Cached template: the shared raw data query is used as it is, with no
						// local copy and no resetRawQuery call for this container's filter or
						// formulas.
						if (useCachedTemplate) {
							rid = sharedRawDataQuery.getQueryId();
							
							// Runs the data set, timing it into t1, and adds rid to cinfo's
							// report-set raw query ids. The contains check keeps one entry per id
							// when several containers share it.
							if (needRerunDataSet)
							{
								String dataSetInstName = ReportTools.getDataSet(container).getName();
								long start = 0;
								if (JRLog.isTrace(4))
									start = System.currentTimeMillis();
								accessor.getRptSetEngine().runDataSet(dataSetInstName, false);
								if (JRLog.isTrace(4))
									t1 = System.currentTimeMillis() - start;
								
								IntVector sharedRIds = cinfo.getRptSetRQueryIds();
								if (sharedRIds == null) {
									sharedRIds = new IntVector();
									cinfo.setRptSetQueryIds(sharedRIds);
								}
								if (!sharedRIds.contains(rid))
									sharedRIds.addElement(rid);
							}
							
							accessor.collectLocalRawQueryInfo(rid, compId, gid);
							if (JRLog.isTrace(5))
								JRLog.trace(5, name()
										+ "\t... Register Query(rQuery): Get sent raw data query, r0_Id = " + rid + ", for dataContainer["
										+ instName + "]" + ", cid = " + compId + ", gid = " + gid);
							
							// Constant formulas and level-0 by-record formulas are collected by
							// name; a later formula with the same name replaces an earlier one. If
							// any exist, a CalculationTool over the shared raw query decides,
							// through needBuildIterativeQuery, whether an iterative query is built
							// on top of it.
							CalculationTool calTool = null;
							
							FormulaQueue formulaQueue = gQuery.getFormulaQueue();
							HashVector frmlsBuff = new HashVector();
							Vector cVector = formulaQueue.getConstFmlQueue();
							if (cVector != null) {
								for (int i = 0; i < cVector.size(); i++) {
									JetRptFormula formu = (JetRptFormula) cVector.elementAt(i);
									frmlsBuff.put(formu.getName(), formu);
								}
							}
							Vector bRVector = formulaQueue.getByRecordQueue(0); // formulas on data row
							if (bRVector != null) {
								for (int i = 0; i < bRVector.size(); i++) {
									JetRptFormula formu = (JetRptFormula) bRVector.elementAt(i);
									frmlsBuff.put(formu.getName(), formu);
								}
							}
							if (frmlsBuff != null && frmlsBuff.size() > 0) {
								JavaFormulaContainer formulaContainer = accessor.buildFormulaContainer(cinfo.getDataSourceName(), cinfo.getQueryName(), cinfo.getBLName());
								JRawDataQuery rQuery = (JRawDataQuery)queryManager.getQuery(rid);
								calTool = new CalculationTool(rQuery ,queryManager, frmlsBuff, accessor.getParameters(), formulaContainer, 
										accessor.getUniverse(), cinfo.getDataSourceName(), cinfo.getQueryName());
							}
							// Before registration, the iterative query gets the accessor's error
							// listeners and single-thread flag. Its registration time is added to
							// t1, which may already hold the data set run time.
							if (calTool != null && calTool.needBuildIterativeQuery()) {
								JIterativeQuery iQuery = calTool.createIterativeQuery(accessor.reportEngine.getRptSetEngine().getCatalogKey());
								ri_Id = iQuery.getQueryId(); 
								
								RawDataQueryOption option = iQuery.getOption();
								if (option == null) {
									option = new RawDataQueryOption();
									iQuery.setOption(option);
								}
								option.setErrorlisteners(accessor.getListeners());
								option.setSingleThread( accessor.isSingleThread() );

								JRawDataQuery[] rqs = new JRawDataQuery[1];
								rqs[0] = iQuery;
								long start = 0;
								if (JRLog.isTrace(4))
									start = System.currentTimeMillis();
								queryManager.registerQueries(rqs);
								if (JRLog.isTrace(4))
									t1 += System.currentTimeMillis() - start; 
								if (JRLog.isTrace(5))
									JRLog.trace(5, name() + "\t... Register Query(iQuery): Build a new jiterative query, ri_Id = " + ri_Id + ", for dataContainer[" + instName + "]" + ", based r0_Id = " + rid);
							}
						}
						else
						{
							// Not cached: a local raw data query is created from the shared one
							// and then reset for this container.
							JRawDataQuery rQuery = queryManager.createLocalRawDataQuery(sharedRawDataQuery);
							rid = rQuery.getQueryId();
							
							// a boolean record filter is applied by the raw data query instead of the component query
							IBooleanExpression expression = null;
							// When recordFilter is null or not boolean, the component filter stays
							// as set above and resetRawQuery gets no filter.
							if (recordFilter instanceof IBooleanExpression) {
								expression = (IBooleanExpression) recordFilter;
								cQuery.setComponentFilter(null);
							}
							// resetRawQuery also passes the raw java formula, the fast-pass flag
							// and the current parameters to the report set engine.
							resetRawQuery(container, rQuery, expression, cinfo.getJavaFormula_raw());
							
							// An option is created if the query has none, and the accessor's error
							// listeners are set on it before registration.
							RawDataQueryOption option = rQuery.getOption();
							if (option == null) {
								option = new RawDataQueryOption();
								rQuery.setOption(option);
							}
							option.setErrorlisteners(accessor.getListeners());
							
							JRawDataQuery[] rqs = new JRawDataQuery[1];
							rqs[0] = rQuery;
							long start = 0;
							if (JRLog.isTrace(4))
								start = System.currentTimeMillis();
							
							// Without a dashboard environment, the query is registered normally.
							// In a dashboard it is registered as shared, under the ShareInfo
							// generated for the container's data set. t1 is overwritten here, not
							// added to.
							if(reportEngine.getRptSetEngine().getDashboardEnv() == null)
								queryManager.registerQueries(rqs);
							else {
								//DashBoard case
								String dataSetInstName = ReportTools.getDataSet(container).getName();
								ShareInfo share = reportEngine.getRptSetEngine().generateShareInfo(dataSetInstName);
								queryManager.registerSharedQueries(share, rqs);
							}
							
							if (JRLog.isTrace(4))
								t1 = System.currentTimeMillis() - start; 
							
							// Links the new raw query id with the component and group ids on the
							// accessor.
							accessor.RegisterLocalRawQueryId(rid, compId, gid);
							if(JRLog.isTrace(5))
								JRLog.trace(5, name() + "\t... Register Query(rQuery): Build a new raw data query, r0_Id = " + rid + ", for dataContainer[" + instName + "]" + ", cid = " + compId + ", gid = " + gid);
						}
						// The component query is based on the iterative query when one was built,
						// otherwise on the raw data query.
						if (ri_Id != -1)
							cQuery.setBaseId(ri_Id);
						else
							cQuery.setBaseId(rid);
						
						if(JRLog.isTrace(4))
							JRLog.trace(4, 5225012, new Object[] {name(), instName, new Integer(rid), new Long(t1).toString()});
					}
					else
					{
						// Reused component: the group id is collected under it, and rid is
						// resolved from the component's base. When that base id differs from the
						// resolved raw query's id, the base is another query and is reported as
						// ri_Id.
						accessor.collectGroupQueryId(compId, gid);
						int baseId = ((JComponentFilterQuery)queryManager.getQuery(compId)).getBaseId();
						rid = queryManager.getRawDataQuery(baseId).getQueryId();
						if (rid != baseId)
							ri_Id = baseId;
					}
					if (JRLog.isTrace(5))
						JRLog.trace(5, name() + "\t... Register Query(gQuery): gid = " + gid + ", cid = " + compId + ", r0_Id = " + rid + ", ri_Id = " + ri_Id);
					// Records the group query whose cached template was refused because a
					// parameter value changed.
					if (noCachedByParamValue)
						accessor.collectNoCachedQIdByPValue(gid);
				}
			}
			//-- check whether a new Query is built
			if (query == null || (cid == -1 && compQuery == null))
				throw new JRScheduleException(225012, new String[]{instName}, null);
		} catch (DSException e) {
			throw new JRScheduleException(225001, new String[]{" DataContainer [" + instName + "]"}, e);
		} catch (ConditionException e) {
			throw new JRScheduleException(225002, new String[]{" DataContainer [" + instName + "]"}, e);
		}
		
		if(JRLog.isTrace(5))
		{
			String n = name();
			long now = System.currentTimeMillis();
			JRLog.trace(5, 5225011, new Object[] {n, instName, new Integer(qid), new Long(now-t0).toString()});
		}
		// The component query comes first, followed by the query based on it.
		if(compQuery == null)
			return new JQuery[]{query};
		else
			return new JQuery[]{compQuery, query};
	}

	
    /**
     * fetch the expression to filter data in dataEngine from browser filter
     */
    private IExpression browserFilterExpression(
    		JetRptDataContainer container,    
    		ContainerInfo cinfo ) throws ConditionException   
    {
    	// Returns null unless the accessor applies browser filtering to this container and cinfo
    	// holds a browser filter. The filter goes through cloneIExpression. For a data set whose
    	// resource type is 2, the clone is rewritten by ExpressionToolKit.newExpWithQualifyNameExp
    	// using the universe, report, data source, query and BL names. Otherwise the clone is
    	// returned as it is.
    	IExpression expression = null;
    	if (  accessor.isApplyBrowserFilter(container) )
    	{    		
    		IExpression exp = ( IExpression )cinfo.getFilterInfo(RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER );	    		
    		if( exp != null )
    		{
    			IExpression cloneExp = ReportTools.cloneIExpression(exp );
    			
				JetRptDataSet dataSet = (JetRptDataSet) ReportTools.getDataSet(container);
				if (dataSet != null && dataSet.getDataResourceType() == 2)
				{																	
					expression = ExpressionToolKit.newExpWithQualifyNameExp(accessor.getUniverse(),
							JetRptReport.getReport(container), 
							cinfo.getDataSourceName(), 
							cinfo.getQueryName(),
							1,
							cinfo.getBLName(),
							cloneExp );							
				}
				else
					expression = cloneExp;									
    		}
    	}    	
    	
    	return expression;    	
    }
    
    /**
     * fetch the expression to filter data in dataEngine from onScreen filter
     */    
    private IExpression onScreenFilterExpression( 
    		JReportEngine reportEngine, 
    		JetRptDataContainer container,
    		ContainerInfo cinfo) throws ConditionException    	
    {
    	// A dashboard environment, when present, supplies the expression for the container by
    	// name, and the report's filter controls are not read. Otherwise the engine's filter
    	// controls for the container are copied into a Vector and turned into one expression by
    	// OnScreenFilterTool. When the engine returns no list, the result is null.
    	IExpression expression = null;    			
    	DashboardEnv dashboardEnv = reportEngine.getRptSetEngine().getDashboardEnv();
    	if(dashboardEnv != null) {
    		expression = dashboardEnv.getFilterControlExpression(container.getInstName());    		
    	}
    	else {
    		List list = reportEngine.getFilterControl(container.getInstName());		
    		List filterControlList = null;
    		if(list != null) {
    			filterControlList = new Vector();
    			for (Iterator iter = list.iterator(); iter.hasNext();) {									
    				JetRptFilterControl cont = (JetRptFilterControl) iter.next();
    				filterControlList.add(cont);
    			}
    		}
    		ReportViewCenter reportViewCenter = reportEngine.getReportViewCenter();  
    		if (filterControlList != null)
    		{
    			expression = OnScreenFilterTool.buildOnScreenFilterExpression2(reportEngine.getUniverse(), 
    					reportEngine.getReport(), reportViewCenter, filterControlList, container);
    		} 
    	}

		if(JRLog.isTrace(6))
			JRLog.trace(6, "[OnScreenFilter]Get onScreenFilter IExpression of dc: "+container.getInstName() + " : " + expression);
		
		return expression;
			
    }

    private void checkGroupParams(ContainerInfo info) throws JRScheduleException
    {
		// Checks every report parameter whose upper-cased name is one of cinfo's group parameters
		// and which is a calculated-column parameter. Its upper-cased internal value must name a
		// resource entity of cinfo's data source and query. A null value raises
		// ParameterNotResolved and a missing entity raises CannotFindEntity. For DATASET_UNKNOWN
		// no lookup is made. Any exception in the loop becomes JRScheduleException 225015.
		JetRptDataContainer container = info.getContainer();
		if(JRLog.isTrace(5))
			JRLog.trace(5, name()+"... checkGroupParamValues, for data container [ " + container.getInstName() + "] begin...");
    	try {
			Hashtable params = accessor.getParameters();
			Object entity = null;
			Enumeration keys = params.keys();
			String pName;
			while (keys.hasMoreElements())
			{
				pName = (String)keys.nextElement();
				if (info.getGroupParams().contains(pName.toUpperCase()))
				{
					ParamDesc valueObj = (ParamDesc)params.get(pName);
					if (valueObj.isColumnCal())
					{
						//the situation of calculatedColumn								
						String value = valueObj.getInternalValue();
						if (value == null)
							throw new ParameterNotResolved(valueObj.name);
						value = value.toUpperCase();
						if (info.getDataSetType() != ContainerInfo.DATASET_UNKNOWN)
							entity = ReportTools.getResourceEntity(accessor.getUniverse(), info.getDataSourceName(), info.getQueryName(), value, null, false);

						if (entity == null && info.getGroupParams().contains(valueObj.name.toUpperCase()))
							throw new CannotFindEntity(value + ", which is the value of parameter: " + valueObj.name);
					}
				}
			}
		} catch (Exception e) {
			throw new JRScheduleException(225015, new Object[]{container.getInstName()},e);
		}
	}
    
	private void resetRawQuery(JetRptDataContainer container,
			JRawDataQuery rQuery, IBooleanExpression filter,
			JavaFormula javaFormula) throws JRScheduleException {
		// Hands the local raw data query to the report set engine to be prepared again for the
		// container's data set. The arguments travel in a Hashtable keyed java_formula,
		// is_fast_pass, parameters and, only when a boolean record filter is given, filter.
		// Hashtable rejects null values, so javaFormula must not be null.
		String dataSetInstName = ReportTools.getDataSet(container).getName();
		
		Hashtable params = new Hashtable();
		params.put("java_formula", javaFormula);
		params.put("is_fast_pass", new Boolean(accessor.isDbBufferFast()));
		params.put("parameters", accessor.getParameters());
		if (filter != null)
			params.put("filter", filter);

		long t0 = 0;
		if (JRLog.isTrace(4))
			t0 = System.currentTimeMillis();
		accessor.getRptSetEngine().resetRawDataQuery(
				dataSetInstName, rQuery, params); 
		if (JRLog.isTrace(4)) {
			long t1 = System.currentTimeMillis() - t0;
			JRLog.trace(4, name()+" rptEngine "+ "SCHEDULE_RPTSETENGINE_RESETRQUERY" + " on DataContainer ["+ container.getInstName() + "] , " +"[ELAPSED]: " + t1 + " ms.");
		}
		// The trace reads the raw data id, which can throw DSException. That exception is only
		// logged at error level 2 and does not fail the reset.
		if (JRLog.isTrace(5)) {
			try {
				JRLog
						.trace(5, name()+", rePrepareRawDataQueryInfo for local rQuery(rid = "
								+ rQuery.getRawDataId() + "): " + " container = "
								+ container.getInstName() + ", params = " + params);
			} catch (DSException e) {
				if(JRLog.isError(2))
					JRLog.error(2, e);
			}
		}

		// dispose the parameter values list
		params.clear();
	}
	
	private JComponentFilterQuery createComponentQuery(ContainerInfo info, Hashtable params)
		 	throws JRScheduleException {
		// Returns null, creating nothing, when the report engine cannot give a group query for the
		// container. Otherwise the new component filter query gets the container's java formula,
		// every current parameter in the Hashtable's enumeration order, the data set's max records
		// and the single-thread flag. DSException and JRStopEngineException both become 225001.
		JetRptDataContainer container = info.getContainer();
		if (JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name+"... createComponentQuery, for data container [ " + container.getInstName() + "] begin...");
		}		
		
		JComponentFilterQuery query = null;
		if(accessor.reportEngine.canGetGroupQuery(container)) {
			try {
				query = queryManager.newComponentFilterQuery();
				
				query.setJavaFormula(info.getJavaFormula());
				
				// parameter values
				ParameterValueList list = new ParameterValueList();    
				if(params != null && !params.isEmpty())
				{
					Enumeration keys = params.keys();
					while (keys.hasMoreElements())
						list.addParameterValue((ParamDesc)params.get((String)keys.nextElement()));    								
				}
				query.setParameterValues(list);
				
				JetRptDataSet rptDataSet = (JetRptDataSet)ReportTools.getDataSet(container);
				RawDataQueryOption option = new RawDataQueryOption();
				// max records
				option.setMaxRecords(rptDataSet.maxRecords.longValue());  
				option.setSingleThread( accessor.isSingleThread() );
				
				query.setQueryOption(option);										
	
			} catch (DSException e) {			
				throw new JRScheduleException(225001, new String[]{" DataContainer ["+ container.getInstName()+"]"}, e);			
			} catch (JRStopEngineException e) {					
				throw new JRScheduleException(225001, new String[]{" DataContainer ["+ container.getInstName()+"]"}, e);			
			}	
		}
		if(JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name+"... createComponentQuery, for data container [ " + container.getInstName() + "] end.");
		}
		
		return query;
	}
	
	protected JGroupQuery createGroupQuery(ContainerInfo info,
			Hashtable fParams, //Formula param
			Hashtable params)  // Query param
			throws JRScheduleException {
		// Returns null when cinfo.canGetQuery() is false. The steps run in a fixed order: build
		// the group model and store it on cinfo, build the formula queue with the extra formulas,
		// attach sort groups to the leaves, then build the record model info. The record model
		// info comes last because it reads the column descs, special formulas and formula buffer
		// that the earlier steps left on cinfo.
		JetRptDataContainer container = info.getContainer();
		if (JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name+"... createGroupQuery, for data container [ " + container.getInstName() + "] begin...");
		}
		
		JGroupQuery query = null;
		JReportEngine reportEngine = accessor.reportEngine;
		
		if (info.canGetQuery()) {
			try {
				boolean isDbFast = reportEngine.isDbBufferFast();		
				JetUUniverse universe = reportEngine.getUniverse();
				
				GroupModel groupModel = this.createGroupModel(info);
				info.setGroupModel(groupModel);
				RptFormulaContainer fContainer = info.getParseEngine().getFormulaContainer();  
				
				HashVector frmBuff = null;				
				// fParams, from parseMappingNamesInfo, supplies the db fields this container uses
				// alone and a formula container. That container's formulas go to checkDAG as extra
				// formulas.
				if(fParams != null){
					info.setDbFields_self((Hashtable)fParams.get(ContainerInfo.DB_NAMES));
					RptFormulaContainer formulaContainer = (RptFormulaContainer) fParams.get(ContainerInfo.F_CONTAINER);
					if(formulaContainer != null){
					 	frmBuff = formulaContainer.getFormulas();						
					}					
				}
				
				FormulaQueue formulaQueue = prepareFormulaQueue(info, fContainer, frmBuff);
				info.setFormulaQueue(formulaQueue);
				
				setSortGroups(info, groupModel);												
				
				groupModel.setRecordModelInfo(prepareRecordModelInfo(info));
				
				query = queryManager.newGroupQuery();

				query.setGroupModel(groupModel);				
				// The special formulas and their group-name formulas were collected by
				// addGroupDescs while the group model was built.
				query.setSpecialGroupFormulas((SpecFormula[])info.getSpecFormulas().toArray(new SpecFormula[0]));
				query.setSpecGroupNames((SpecFormulaGroupName[])info.getSpecFormulasGName().toArray(new SpecFormulaGroupName[0]));
				query.setFormulaQueue(formulaQueue); 
				
				// map each dynamic summary base name to its formulas
				JavaFormula javaFormula = info.getJavaFormula();
				Hashtable oMap = new Hashtable();
				Hashtable htUsedDS = info.getRefDynamicSummaryFormula();
				// Each key of the referenced dynamic summary table is cut at its first #_#. For
				// example, keys SUM#_#1, SUM#_#2 and AVG#_#1 give SUM → [SUM#_#1, SUM#_#2] and AVG
				// → [AVG#_#1], with the order inside an entry following enumeration. A key without
				// #_# makes substring throw. The resulting map is set on both the java formula and
				// cinfo.
				if(javaFormula!=null && htUsedDS!= null){
					Enumeration e = htUsedDS.keys();
					while(e.hasMoreElements()){
						String sFol = (String)e.nextElement();
						String sBase = sFol.substring(0,sFol.indexOf("#_#"));
						if(oMap.containsKey(sBase)){
							((Vector)oMap.get(sBase)).add(sFol);
						}else{
							Vector oVec = new Vector();
							oVec.add(sFol);
							oMap.put(sBase,oVec);
						}
					}
					Hashtable oFolMap = new Hashtable();
					Enumeration ee = oMap.keys();
					while(ee.hasMoreElements()){
						String sBase = (String)ee.nextElement();
						oFolMap.put(sBase,(String[])((Vector)oMap.get(sBase)).toArray(new String[0]));
					}
					javaFormula.setNameMapping(oFolMap); 
					info.setJavaFormulaMapping(oFolMap);
				}
				query.setJavaFormula(info.getJavaFormula());
				
				// parameter values				
				ParameterValueList list = new ParameterValueList();
				if(params != null && !params.isEmpty())
				{
					Enumeration keys = params.keys();
					while (keys.hasMoreElements())
						list.addParameterValue((ParamDesc)params.get((String)keys.nextElement()));					
				}
				query.setParameterValues(list);
				
				// autostopCount is taken from the queriable's max duration and autostopInterval
				// from its max rows. The DMT file path is set only when either is positive and
				// Env.alwaysShowDMRecord is on. Only autostopCount is passed to the options.
				GroupQueryOption qOptions = new GroupQueryOption();								
				
				int autostopCount = 0;
				int autostopInterval = 0;
				String dmtFileName = null;
				JetUQueriable queriable = universe.getQueriableByResourceName(info.getDataSourceName(), info.getQueryName());
				if(queriable!=null)
				{
					autostopCount = queriable.getMaxDuration();
					autostopInterval = queriable.getMaxRows();					
				}
				if ((autostopCount > 0 || autostopInterval > 0) && Env.alwaysShowDMRecord)	
				     dmtFileName = DM.getDMTPath(universe.getName(), info.getDataSourceName(), info.getQueryName()); 
				
				JetRptReport report = reportEngine.getReport();
				JetRptDataSet rptDataSet = (JetRptDataSet)ReportTools.getDataSet(container);
				// Records per page and max page number are set only when the data set defines
				// them.
				if (rptDataSet.recordsPerPage != null)
					qOptions.setRecordsPerPage(rptDataSet.recordsPerPage.longValue());
				if (rptDataSet.maxPageNumber != null)
					qOptions.setMaxPageNumber(rptDataSet.maxPageNumber.longValue());
				qOptions.setMaxDuration(autostopCount);
				qOptions.setDmtFile(dmtFileName);
				
				String rptSetIID = reportEngine.getRptSetInstName();
				String rptIID = report.getDisplayName();
				String dataSetIID = rptDataSet.getDisplayName();		
				// Names the query in messages as [report set].[report].[data set], built from the
				// instance and display names.
				qOptions.setReportName("[" + rptSetIID + "]" + ".[" + rptIID + "]" + ".[" + dataSetIID +"]");
				qOptions.setSingleThread(accessor.isSingleThread());
				
				qOptions.setErrorlisteners(accessor.getListeners());
				
				qOptions.setFastPass(isDbFast);

				// Total-record counting is turned on when the container has special fields for
				// totals, or when any buffered formula refers to the page number or total page
				// fields. Only the special-field case adds a group listener, bound to this query
				// id and the main report engine's communicator.
				boolean alwaysRecalculateEveryThing = info.hasSpecFldsForTotal();
				if (!alwaysRecalculateEveryThing)
				{
					HashVector formulas = info.getFrmlsBuff();
					if (formulas != null && refersPageNumber(formulas))
						alwaysRecalculateEveryThing = true;
				}
				else
				{
					JReportEngine engine = accessor.reportEngine.getMainReportEngine();
					qOptions.addGroupListener(new JGroupListenerImpl(query.getQueryId(), (JCommunicator)engine.getCommunicator()));
				}
													
				if (alwaysRecalculateEveryThing)
					qOptions.setNeedCountTotalRecord(true);

				query.setOption(qOptions);
			} catch (DSException e) {
				throw new JRScheduleException(225001, new String[]{" DataContainer ["+ container.getInstName()+"]"}, e);	
			} catch (JRStopEngineException e) {
				throw new JRScheduleException(225001, new String[]{" DataContainer ["+ container.getInstName()+"]"}, e);
			}			
		}
		if(JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name+"... createGroupQuery, for data container [ " + container.getInstName() + "] end.");
		}
		
		return query;
	}
	
	public GroupModel createGroupModel(ContainerInfo info)
			throws JRScheduleException {		
		// Builds the container's GroupModel tree and returns its root. A model inherited from a
		// parent container, if any, starts the chain, and its index is stored as the inherit group
		// index. New models are numbered from one past it: an inherited model with index 1 makes
		// the first new one index 2, and with no inheritance numbering starts at 0.
		JetRptDataContainer container = info.getContainer();
		if( JRLog.isTrace( 5 ) )
			JRLog.trace( 5, name()+ "... createGroupModel, for data container [ " + container.getInstName() + "] begin..." );

		// createGroupModel may be called repeatedly, so old info of these data must not be kept
		info.getUsedColDescs().clear();
		info.getSpecFormulas().clear(); 
		info.getSpecFormulasGName().clear(); 
		info.setGroupModel(null);
		
		GroupModel groupModel = inheritGroupModel(info);
		
		// create group model list according to group
		int[] index = new int[1];
		if(groupModel != null){
		  info.setInheritGroupIdx(groupModel.getGroupIndex());
		}
		index[0] = (groupModel == null ? 0
				: groupModel.getGroupIndex() + 1);
		// index is a one-element array so that createGroupModelTree can hand back the next free
		// group index.
		GroupModel models = createGroupModelTree(info, groupModel, index);		
		
		if(JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name+", rptEngine create ori_groupModel from template for DataContainer[" + container.getInstName() + "] like...");
			
			ContainerInfo.printGroupModel(models);
			
			JRLog.trace(5, name+"... createGroupModel, for data container [ " + container.getInstName() + "] end.");
		}		
		
		return models;
	}
	
	/**
	 * create the GroupModel tree for info.container
	 * 
	 * @return the root group model
	 */
	private GroupModel createGroupModelTree(ContainerInfo info,
			GroupModel gModel, 
			int[] index) throws JRScheduleException 
	{
		// Starts with the model or models that the container kind itself defines, then walks the
		// chain of break containers from page. Each group panel adds a non-leaf level, and the
		// last one adds the leaf. Parallel panels split the chain into branches, whose leaves are
		// registered by branch name in groupables and branchNames. Pending branches wait on the
		// stack si, and iGModel maps a branch name to the model it splits off from, so later
		// branches can be hung beside it.
		JReportEngine reportEngine = accessor.reportEngine;
		JetRptDataContainer container = info.getContainer();
		JetRptBreakContainer bc = null;
		
		// resModel is the root to return: the inherited chain's root already stored on cinfo, or
		// else the first model created here (see the idx == 0 or resModel == null checks below).
		GroupModel newGModel = null; //layered GroupModel
		GroupModel resModel = info.getGroupModel();
		
		// Every model created here is stamped with the report engine's id.
		int id = reportEngine.id;
        // nameToParallelNames, groupables and branchNames are new, empty tables put on cinfo
        // before the walk, so they replace the results of any earlier build.
        Hashtable nameToParallelNames = new Hashtable();
        info.setNameToParallelNames(nameToParallelNames);
        Hashtable groupables = new Hashtable();
        info.setGroupables(groupables);
        Vector branchNames = new Vector();
        info.setBranchNames(branchNames);
        // idx is the group index for the next model to be created. It is written back to index[0]
        // at the end.
        int idx = index[0];
        
		// si holds the parallel group panels and sibling containers still to be expanded. iGModel
		// maps a branch name to the model whose siblings that branch's models become.
		Stack si = new Stack();
		Hashtable iGModel = new Hashtable(); 
		
		// Records whether an inherited model was passed in. It decides below whether a section
		// page panel uses up a group index.
		boolean hasGModel = (gModel != null); 
		try { 
			JetRptBreakContainer page;
			// Tables and map gadgets: with groups, the first group starts the walk and the
			// container model is a non-leaf. Without groups, the container model is a leaf
			// registered as the only branch, under the empty name.
			if( container instanceof JetRptNewTable  || container instanceof JetRptGMap )
			{
				Vector groups = null;
				if(container instanceof JetRptNewTable) {
					groups = ((JetRptNewTable)container).getGroups();
				} else if(container instanceof JetRptGMap) {
					groups = ((JetRptGMap)container).getGroupMarkers();
				}
				
				if( groups != null && groups.size() > 0 )
					bc = (JetRptBreakContainer)groups.firstElement();
				
				if (bc != null)
					newGModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel, idx, false, info);
				else {
					newGModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel, idx, true, info);
					if (newGModel instanceof LeafGroupModel)
					{
						groupables.put("", new LeafGroupList((LeafGroupModel)newGModel));
						branchNames.addElement(""); 
					}
				}
				
				// A model that starts the chain, with nothing inherited, gets no creator and an
				// empty key. The index advances only in that case.
				if( newGModel != null && gModel == null )
				{
					newGModel.setID(id);
					newGModel.setModelCreater( null );
					newGModel.setKeyName( "" );
				}
				if(idx == 0 || resModel == null)
				  resModel = newGModel;
				if( gModel == null )
				  idx ++;
				page = bc;
				gModel = newGModel;
			}
			else if( container instanceof JetRptChartPlatform || container instanceof JetRptMap)
			{
				// chart with group by fields
				GroupStructionInfo tsi = info.getGroupInfo().getChild();
				// Charts and maps: one level per GroupStructionInfo in the chain, the last being
				// the leaf under the empty branch name. No break containers are walked afterwards,
				// because page is set to null.
				if (tsi != null)
					newGModel = JGroupInitializer.createGroupModel(container, reportEngine,gModel, idx, false, info);
				else {
					newGModel = JGroupInitializer.createGroupModel(container, reportEngine,gModel, idx, true, info);
					if( newGModel instanceof LeafGroupModel )
                    {
                        groupables.put("", new LeafGroupList((LeafGroupModel)newGModel));
                        branchNames.addElement("");
                    }
				}
				
				if( newGModel != null && gModel == null )
	            {
	                newGModel.setID( id );
	                newGModel.setModelCreater( null );
	                newGModel.setKeyName( "" );
	            }
				if(idx == 0 || resModel == null)
				  resModel = newGModel;
							
				if( gModel == null )
					idx ++;
				gModel = newGModel;
					
				// Each layer records tsi as its creator and tsi's key name as its key, and takes
				// the next index. For example, two structure layers below the chart model get idx
				// and idx + 1, and the second is the leaf.
				while( tsi!= null)
				{
					// add next layer
					GroupStructionInfo child = tsi.getChild();
					if (child != null)
						newGModel = JGroupInitializer.createGroupModel(tsi, child, reportEngine, gModel, idx, false, info);
					else {
						newGModel = JGroupInitializer.createGroupModel(tsi, child, reportEngine, gModel, idx, true, info);
						groupables.put("", new LeafGroupList((LeafGroupModel)newGModel));
						branchNames.addElement("");
					}
					if (newGModel != null) {
						newGModel.setID(id);
						newGModel.setModelCreater(tsi);
						newGModel.setKeyName(tsi.getKeyName());
					}
					idx ++;
					tsi = child;
					gModel = newGModel;
				}
				page = null;
			}
			else if (container instanceof JetRptSectionObject) //Embeded Report in Section
			{				
				// A section object builds no model here; all of its models come from walking its
				// page.
				page = ((JetRptSectionObject)container).getPage();
			}
			else
			{
				// in Detail Section of Group Section
				newGModel = JGroupInitializer.createGroupModel(container, reportEngine,gModel, idx, true, info);
				// A detail-section container is a single leaf under the empty branch name, and
				// nothing is walked after it.
				groupables.put("", new LeafGroupList((LeafGroupModel)newGModel));
				branchNames.addElement("");
				
				if(newGModel != null && gModel == null)
				{
					newGModel.setID(id);
					newGModel.setModelCreater( null );
                    newGModel.setKeyName( "" );
				}	
										
				if(idx == 0 || resModel == null)
					resModel = newGModel;
				if(gModel == null)
				  idx ++;
				page = null;
			}
			
			// depth-first traversal of the break containers
			while (page != null)
			{ 
				JetRptBreakContainer next;
				// next is the following JetRptGroupPanel in the chain, skipping other break
				// containers. null means page is the last level.
				for (next = page.nextBreakContainer(); next != null && !(next instanceof JetRptGroupPanel); next = next.nextBreakContainer()) {
				}
								
	            // Only group panels and section page panels create models; other break containers
	            // only lead on to next.
	            if( page instanceof JetRptGroupPanel || page instanceof JetRptSectionPagePanel  )
	            {        	
	            	// For a parallel group panel, its branch name is compared with the name
	            	// derived from the current model's creator; b is true when they match. The
	            	// first time a derived name is seen, its parallel nodes are recorded. When the
	            	// page has a sibling container, the sibling is pushed for later, and iGModel
	            	// remembers where it splits off, preferring the current model's brother when
	            	// it has one.
	            	if(page instanceof JetRptParallelGroupPanel){
	            		String branchName = ((JetRptParallelGroupPanel)page).branchName.get();
                        String comBranchName;
                        boolean b;
                        if(gModel != null)
                        {
                          comBranchName = getBranchName((JetRptGroupPanel)gModel.getModelCreater(), branchName, info);
                          b = comBranchName.equals(branchName);
                          ((ParaGroupModel)gModel).setBranchName(branchName);
                        }
                        else
                        {
                          comBranchName = branchName;
                          b = true;
                        }
                        
                        if (nameToParallelNames.get(comBranchName) == null)
                        {
                            if (b)
                                nameToParallelNames.put(comBranchName, page.getParallelNodes());
                            else
                            {
                            	JetRptGroupPanel oriGroupPanel = (JetRptGroupPanel)gModel.getModelCreater();
                            	if(oriGroupPanel == null){
                            		if (container instanceof JetRptSectionObject)
                            			nameToParallelNames.put(comBranchName, ((SectionObjectLogic)ReportTools.getDataContainerLogic(container)).getBranchNamesInFirstLevelParallelNode((JetRptSectionObject)container));
                            	}
                            	else
                            		nameToParallelNames.put(comBranchName, oriGroupPanel.getParallelNodes());
                            }
                        }
                        Object sibling = page.getSiblingContainer(null);
                        if(sibling != null)
                        {
                          si.push(sibling); /*indicate every branch*/
                          if(iGModel.get(comBranchName) == null)
	                        {
	                        	if(gModel instanceof ParaGroupModel && ((ParaGroupModel)gModel).getBrother() != null)
	                        		iGModel.put(comBranchName, ((ParaGroupModel)gModel).getBrother());
	                        	else	                        		
	                        		iGModel.put(comBranchName, gModel);
	                        }
                        }
	            	}
	            	// Not the last level: a non-leaf model is made from the panel, or from the
	            	// container for a section page panel.
	            	if( next != null )
	            	{
		            	if( page instanceof JetRptGroupPanel )
		                	newGModel = JGroupInitializer.createGroupModel((JetRptGroupPanel)page, reportEngine, gModel, idx, false, info);
		            	else if( page instanceof JetRptSectionPagePanel )	// Section Panel
		                	newGModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel, idx, false, info);
	            	}
	            	else
	            	{
	            	    // Last level: a panel with parallel nodes makes one leaf per leading
	            	    // parallel detail panel and stops at the first parallel group panel, which
	            	    // is pushed for later expansion.
	            	    boolean hasParallel;
	            	    if(page instanceof JetRptSectionPagePanel && container instanceof JetRptSectionObject)// Section Panel
	            	    {
	            	    	hasParallel = ((SectionObjectLogic) ReportTools.getDataContainerLogic(container))
									.hasFirstLevelParallelNode((JetRptSectionObject) container);
	            	    }
	            	    else
	            	    	hasParallel = ((JetRptGroupPanel)page).hasParallelNodes();
	            	    
	            	    if (hasParallel)
	            	    {
	            	        Vector parallelNodes = new Vector();
	            	        if (page instanceof JetRptGroupPanel)
	            	            parallelNodes = page.getDetails_Groups(null);
	            	        else if (page instanceof JetRptSectionPagePanel && container instanceof JetRptSectionObject)
	            	        	parallelNodes = ((SectionObjectLogic)ReportTools.getDataContainerLogic(container)).getFirstLevelParallelNode((JetRptSectionObject)container, null);
	            	        int pSiz = parallelNodes.size();
	            	        Vector subBranches = new Vector();
	            	        String branchName = "";
	            	        int fIdx = 0;
	            	        JetRptParallelGroupPanel parallelPanel = null;
	            	        int i = 0;
	            	        // Detail panels i = 0, 1, ... get indices idx, idx + 1, and so on; the
	            	        // first becomes newGModel and the rest become its siblings. For
	            	        // example, nodes [detail D1, detail D2, group G] give two leaves and
	            	        // fIdx = 2. idx then grows by fIdx - 1 = 1 here, and by 1 more below
	            	        // for a group panel, so the next model gets idx + 2.
	            	        while (i < pSiz)
	            	        {
	            	            Object obj = parallelNodes.elementAt(i);
	            	            if(obj instanceof JetRptParallelDetailPanel)
	            	            {
	            	                branchName = ((JetRptParallelDetailPanel)obj).branchName.get();
	            	                GroupModel xGModel;
	            	                if(page instanceof JetRptGroupPanel)
	            	                	xGModel = JGroupInitializer.createGroupModel((JetRptGroupPanel)page, reportEngine, gModel, idx+i, true, info);
	            	                else
	            	                    xGModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel, idx+i, true, info);
	            	                if (i != 0)
	            	                {
	            	                	((ParaGroupModel)newGModel).addSibling(branchName, (ParaGroupModel)xGModel);
		            	                // For a section page panel, each later leaf is also linked
		            	                // back to the first one with setBrother.
		            	                if(page instanceof JetRptSectionPagePanel && container instanceof JetRptSectionObject){
		            	                	((ParaGroupModel)xGModel).setBrother((ParaGroupModel)newGModel);
		            	                }
	            	                }
	            	                else
	            	                	newGModel = xGModel;
	            	                xGModel.setID(id);
	            	                if(page instanceof JetRptGroupPanel){
	            	                	xGModel.setModelCreater(page);
	            	                	xGModel.setKeyName( page.getInstName() );
	            	                }else{
	            	                	xGModel.setModelCreater(null);
		            	                xGModel.setKeyName( "" );
	            	                }
	            	                ((ParaGroupModel)xGModel).setBranchName( branchName );
	            	                groupables.put(branchName, new LeafGroupList((ParaLeafGroupModel)xGModel));
	            	                branchNames.addElement(branchName);   //add branch name
	            	                subBranches.add(branchName);
	            	                fIdx = i+1;
	            	                i++;
	            	                continue;
	            	            }
	            	            // On reaching a parallel group panel, the collected detail branch
	            	            // names are dropped. The panel's base branch is mapped to
	            	            // newGModel in iGModel unless it is already present.
	            	            subBranches.removeAllElements();
	            	            parallelPanel = (JetRptParallelGroupPanel)obj;
	            	            String bName;
	            	            if(page instanceof JetRptGroupPanel)
	            	            	bName = getBranchName((JetRptGroupPanel)page, branchName, info);
	            	            else
	            	            	bName = getBranchName(null, branchName, info);
	            	            if(bName != null && iGModel.get(bName) == null)
	            	            	iGModel.put(bName, newGModel);
	            	            break;
	            	        }
	            	        idx = idx + fIdx - 1;// skip the passed elements
	            	        
		            	    String cName = getBranchName((JetRptGroupPanel)newGModel.getModelCreater(), branchName, info);
                            boolean b = cName.equals(branchName);
                            
                            // With no parallel group panel among the nodes, the detail branch
                            // names themselves become the parallel names of cName. Otherwise the
                            // parallel panel's nodes are used, or the original panel's nodes when
                            // the names differ, and the panel waits on si.
                            if(parallelPanel == null){
                            	nameToParallelNames.put(cName, subBranches);
                            }
                            else 
                            {
                            	gModel = newGModel;
                            	if (gModel != null)
                                {
                                    if (b)
                                        nameToParallelNames.put(cName, parallelPanel.getParallelNodes());
                                    else
                                    {
                                        JetRptGroupPanel oriGroupPanel = (JetRptGroupPanel)gModel.getModelCreater();
                                        if(oriGroupPanel == null){
                                        	if (container instanceof JetRptSectionObject)
                                        		nameToParallelNames.put(cName, ((SectionObjectLogic)ReportTools.getDataContainerLogic(container)).getBranchNamesInFirstLevelParallelNode((JetRptSectionObject)container));
                                        }
                                        else
                                        	nameToParallelNames.put(cName, oriGroupPanel.getParallelNodes());
                                    }
                                }
                            	si.push(parallelPanel);
                            	if(iGModel.get(cName) == null)
                            		iGModel.put(cName, gModel);
                            }	 
	            	    }
	            	    else if(page instanceof JetRptGroupPanel)
                        {                            	
                            // A plain last group panel gives one leaf, registered under the
                            // panel's parallel detail name. A result of type 5 is registered as a
                            // ParaLeafGroupModel, any other as a LeafGroupModel.
                            newGModel = JGroupInitializer.createGroupModel((JetRptGroupPanel)page, reportEngine, gModel, idx, true, info);
                            if (newGModel.getType() == 5)
                            {
                                String iName = ((JetRptGroupPanel)page).getParallelDetailName();
                                groupables.put(iName, new LeafGroupList((ParaLeafGroupModel)newGModel));
                            	branchNames.addElement(iName);
                            }
                            else
                            {
                                String iName = ((JetRptGroupPanel)page).getParallelDetailName();
                                groupables.put(iName, new LeafGroupList((LeafGroupModel)newGModel));
            	        	    branchNames.addElement(iName);                                   
            	        	} 
                        }
                        else
                        {                                                              
                            // Last level with no group panel, that is a section page panel without
                            // parallel nodes: a leaf is made from the container and registered
                            // under the empty name.
                            newGModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel, idx, true, info);
                            if( newGModel instanceof LeafGroupModel )
                            {
                                groupables.put("", new LeafGroupList((LeafGroupModel)newGModel));
                                branchNames.addElement("");
                            }
                        }	            	        	
	            	}	   
	            	// Group panel models are keyed by the panel's instance name. A section page
	            	// panel model gets an empty key only when there is no current model.
	            	if(newGModel != null)
	            	{
	            		newGModel.setID(id);
	            		if(page instanceof JetRptGroupPanel){
	            			newGModel.setModelCreater(page);
	            			newGModel.setKeyName(page.getInstName());
	            		}
	            		else if( page instanceof JetRptSectionPagePanel && gModel == null ){
	            			newGModel.setModelCreater(null);
	            			newGModel.setKeyName("");
	            		}
	            	}
	            				                         
	            	if(idx == 0 || resModel == null)
	            		resModel = newGModel;

	            	// A group panel always uses up an index; a section page panel uses one only
	            	// when nothing was inherited.
	            	if( page instanceof JetRptGroupPanel || (page instanceof JetRptSectionPagePanel && !hasGModel))
	            		idx ++;
	            }
	            // The new model becomes the parent of the next level.
	            gModel = newGModel;
	            
	            if (next != null)
	            {
	            	page = next;
	            	continue;
	            }
	            
				// End of a chain: entries are popped until one is a parallel group panel, which
				// restarts the walk. Parallel detail panels popped on the way only add leaf
				// branches.
				if(si.size() != 0){
					// expand all parallel nodes
					page = null;
					while(page == null && si.size() !=0){
						Object bcTemp = si.pop();
						String name;
						if(bcTemp instanceof JetRptBreakContainer)
						{
							page = (JetRptBreakContainer)bcTemp;
							name = ((JetRptParallelGroupPanel)page).branchName.get(); 
						}
						else
							name = ((JetRptParallelDetailPanel)bcTemp).branchName.get();
						
						// The base branch comes from the parent panel. Without a parent, it is the
						// name minus its last dotted segment, so A.B.C gives A.B.
						String baseName = null;
						JetObject jc = (JetObject)((JetObject)bcTemp).getParent(); 
                        if (jc != null)
                        {
                            if(jc instanceof JetRptGroupPanel)
                            	baseName = getBranchName((JetRptGroupPanel)jc, name, info);
                            else if( jc instanceof JetRptNewTable || jc instanceof JetRptSectionPagePanel)
                            	baseName = getBranchName(null, name, info);
                        }
                        else
                        {
                            int idxF = name.lastIndexOf(".");
                            if (idxF != -1)
                              baseName = name.substring(0,idxF);
                            else
                              baseName = name;
                        }
                        
                        // try to get the previous group model
                        for (gModel = (GroupModel)iGModel.get(baseName); gModel == null; gModel = (GroupModel)iGModel.get(baseName))
                        {
                            // Shorter prefixes are tried until one is found in iGModel: A.B, then
                            // A. If none is found, the root model is used.
                            int idxF = baseName.lastIndexOf(".");
                            if (idxF == -1)
                                break;
                            baseName = baseName.substring(0, idxF);
                        }
                        
                        if (gModel == null)
                             gModel = resModel;
                        
                        // groups in other branches
                       	JetRptGroupPanel gp = (JetRptGroupPanel)gModel.getModelCreater(); 
                       	GroupModel branchModel;
                       	// The new branch model is a sibling of gModel, with gModel's parent as its
                       	// parent and the same creator, so both branches hang at the same level. A
                       	// break container continues the walk as a non-leaf; a detail panel becomes
                       	// a leaf branch.
                       	if(bcTemp instanceof JetRptBreakContainer){
	                        if(gp == null)
	                        	branchModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel.prevGroupModel(), idx, false, info, (JetRptBreakContainer)bcTemp);
	                        else
	                        	branchModel = JGroupInitializer.createGroupModel(gp, reportEngine, gModel.prevGroupModel(), idx, false, info);
                       	}else if(gp == null){
                        	branchModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel.prevGroupModel(), idx, true, info);
                        	groupables.put(name, new LeafGroupList((ParaLeafGroupModel)branchModel));
							branchNames.addElement(name);
                       	}
                        else{
                        	branchModel = JGroupInitializer.createGroupModel(gp, reportEngine, gModel.prevGroupModel(), idx, true, info);
                        	groupables.put(name, new LeafGroupList((ParaLeafGroupModel)branchModel));
							branchNames.addElement(name);
                        }
                    	// Branch models without a creator panel, at section level, are also linked
                    	// back to gModel with setBrother.
                    	if(gp == null)
                    		((ParaGroupModel)branchModel).setBrother((ParaGroupModel)gModel);
                    	((ParaGroupModel)gModel).addSibling(name, (ParaGroupModel)branchModel);
                        branchModel.setID(id);
                        branchModel.setModelCreater(gp);
                        branchModel.setKeyName(gp == null ? "" : gp.getInstName());
                        ((ParaGroupModel)branchModel).setBranchName(name);
                    	idx ++;                            
                    	
                    	if(bcTemp instanceof JetRptBreakContainer)
                    		gModel = branchModel;
                    	else
                    	{
							// After a detail branch, the rest of its parallel list is handled like
							// the last level above. Detail panels add sibling leaves, the first
							// parallel group panel becomes a sibling non-leaf and the next page,
							// and idx skips the entries consumed.
							Vector ps = null; 
							if( gp == null )
							{
								if (container instanceof JetRptSectionObject)
									ps = ((SectionObjectLogic) ReportTools.getDataContainerLogic(container))
											.getFirstLevelParallelNode(
													(JetRptSectionObject) container, bcTemp);
							}
	                        else
	                        	ps = gp.getDetails_Groups(bcTemp);
							                      
	                        int size = ps.size();
	                        int passed = 0;
	                        int i = 0;
	                        while (i < size)
	                        {
	                            Object obj = ps.elementAt(i);
	                            if (obj instanceof JetRptParallelDetailPanel)
	                            {
	                                String branchName = ((JetRptParallelDetailPanel)obj).branchName.get();
	                                GroupModel xGModel;
                                    if(gp == null)
                                        xGModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel.prevGroupModel(), idx+i, true, info);
                                    else
                                        xGModel = JGroupInitializer.createGroupModel(gp, reportEngine, gModel.prevGroupModel(), idx+i, true, info);
                                	((ParaGroupModel)gModel).addSibling(branchName, (ParaGroupModel)xGModel);
                                    if(gp == null)
                                    	((ParaGroupModel)xGModel).setBrother((ParaGroupModel)gModel);
	                                xGModel.setID(id);
	                                xGModel.setModelCreater(gp);
	                                xGModel.setKeyName(gp == null ? "" : gp.getInstName());
	                                ((ParaGroupModel)xGModel).setBranchName( branchName );
	                                groupables.put(branchName, new LeafGroupList((ParaLeafGroupModel)xGModel));
	                                branchNames.addElement(branchName);	                        	                                
	                                passed = i + 1;
	                                i++;
	                                continue;
	                            }
                            	page = (JetRptParallelGroupPanel)obj;
                                String branchName = ((JetRptParallelGroupPanel)obj).branchName.get();
                                GroupModel xGModel;
                                if(gp == null)
	                                xGModel = JGroupInitializer.createGroupModel(container, reportEngine, gModel.prevGroupModel(), idx+i, false, info);
                                else
	                                xGModel = JGroupInitializer.createGroupModel(gp, reportEngine, gModel.prevGroupModel(), idx+i, false, info);
                                ((ParaGroupModel)gModel).addSibling(branchName, (ParaGroupModel)xGModel);
                                if(gp == null)
                                	((ParaGroupModel)xGModel).setBrother((ParaGroupModel)gModel);
                                xGModel.setID(id);
                                xGModel.setModelCreater(gp);
                                xGModel.setKeyName(gp == null ? "" : gp.getInstName());
                                ((ParaGroupModel)xGModel).setBranchName(branchName);
                                passed = i + 1;
                                gModel = xGModel;
                                break;
	                        }
	                        idx += passed;// skip the passed elements
                    	}
					}
					// continue re-checks page: a popped group panel resumes the walk, and null
					// ends it.
					continue;
				}
				page = null;
            }
			
			// When the walk ends on a leaf, that leaf's list becomes cinfo's groupable.
			if( newGModel != null && newGModel instanceof LeafGroupModel )
			  info.setGroupable( ((LeafGroupModel)newGModel).getList() );
			
			// Hands the next free index back through the array argument.
			index[0] = idx;
			return resModel;		
		} catch (UserException e) {
			// A UserException raised while creating models becomes 225013.
			throw new JRScheduleException(225013, new String[]{container.getInstName()}, e);
		}
	}
			
	private void addGroupDescs(GroupModel currGroupModel,Vector froupDescs, ContainerInfo info)
	{
		//add current groupcolDesc to list & prevDescs, set reprocess to the same value
		DbColDesc tempDesc = currGroupModel.getPreprocess();		
		// Column descs are shared by name through cinfo's used col descs. The first desc seen for
		// a column is kept, and any later model with the same column is pointed at it, so all
		// models and outputs refer to one instance per column name.
		if(tempDesc != null )
		{
			String key = tempDesc.getColName();	
			DbColDesc tempDesc2 = (DbColDesc)info.getUsedColDescs().get(key);		
			if(tempDesc2 == null)
			{
				tempDesc2 = tempDesc;
				info.getUsedColDescs().put(key, tempDesc2);//new Field
			}else
				currGroupModel.setPreprocess(tempDesc2);//same Field
			
			addDescIfAbsent(froupDescs, tempDesc2);
			
			//add special formulas 
			Object obj = currGroupModel.getModelCreater();
			if(obj != null && obj instanceof JetRptGroupPanel)
			{	
				SpecialFunction specFunc = ((JetRptGroupPanel)obj).getSpecialFunction();
				if( specFunc != null )
				{
					SpecFormulaInfo sfInfo = JGroupInitializer.buildSpecFormulaInfo(specFunc);
					SpecFormula sf = new SpecFormula(sfInfo);
					sf.setTarget(tempDesc2);
					tempDesc = currGroupModel.getSpecFunc();
					sf.setColDesc(tempDesc);//   set Target colDesc
					info.getSpecFormulas().addElement(sf);
					
					SpecFormulaGroupName sfgn = new SpecFormulaGroupName(sfInfo);
					sfgn.setTarget(currGroupModel.getSpecFunc());
					tempDesc = currGroupModel.getSpecGroupName();
					sfgn.setColDesc(tempDesc);//   set Target colDesc
					info.getSpecFormulasGName().addElement(sfgn);							
				}
			}		
	 	}
			
		// The reprocess desc is shared and collected the same way, independently of the preprocess
		// desc.
		tempDesc = currGroupModel.getReprocess();
		if(tempDesc != null )
		{
			String key = tempDesc.getColName();	
			DbColDesc tempDesc2 = (DbColDesc)info.getUsedColDescs().get(key);		
			if(tempDesc2 == null)
			{
				tempDesc2 = tempDesc;
				info.getUsedColDescs().put(key, tempDesc2);//new Field
			}else
				currGroupModel.setReprocess(tempDesc2);//same Field
			
			addDescIfAbsent(froupDescs, tempDesc2);
		}			 		
	}
	
	private void addDescIfAbsent(Vector descs, DbColDesc desc)
	{
		// A linear scan by column name, so two different desc objects with the same name count as
		// one. A null desc is ignored.
		if(desc == null)
			return;
		
		boolean exist = false;
		for(int i=0; i<descs.size(); i++){
			String s = ((DbColDesc)descs.elementAt(i)).colName;
			if(desc != null && desc.colName.equals(s)){
				exist = true;
				break;
			}
		}
		if(!exist) 
			descs.addElement(desc);			// add new Group Desc		
	}
	
	// build recordModelInfo
	private RecordModelInfo prepareRecordModelInfo(ContainerInfo info) throws JRScheduleException
	{   
		//return null, if the DsType is HDS
		if(info.getDataSetType() == ContainerInfo.DATASET_HDS)
			return null;
		
		// HDS returns null above because createHDSQuery builds its own record model. Column order
		// is: group-level formula columns (inserted at the front), the mapped universe fields, the
		// other formula columns, two columns per special formula, then any inherited group descs
		// not yet present. A container with a groupable gets one extra leading column.
		JetRptDataContainer container = info.getContainer();
		if(JRLog.isTrace(5))
		{
			String nm = name();
			JRLog.trace(5, nm+"... prepareRecordModelInfo, for data container [ " + container.getInstName() + "] begin...");
		}
		
		Vector specFormulas = info.getSpecFormulas();
		Vector specFormulasGName = info.getSpecFormulasGName();
		Vector prevGroupDescs = info.getInheritColDescs();
		
		JReportEngine reportEngine = accessor.reportEngine;
		// Mapping fields come from the report view center, cloned so that its vector is not
		// changed, plus the db fields this container uses alone.
		Vector mappFlds = reportEngine.getReportViewCenter().getMappingFields(0, container.getInstName());
		Vector colDescsVec = new Vector();
		
		Vector mappingFields = null;
		if(mappFlds != null)
			mappingFields = (Vector)mappFlds.clone();
		
		Hashtable parsedDBFields = info.getDbFields_self();
		if(parsedDBFields != null){
			Enumeration p = parsedDBFields.keys();
			while(p.hasMoreElements()){
				String k = (String)p.nextElement();
				ReportTools.addMappingNames(mappingFields, k);
			}
		}
		
		// universe's fields
		addUniverseColumns(colDescsVec, mappingFields, info, reportEngine.getUniverse());

		// formulas used
		addFormulaColumns(colDescsVec, info);
		Vector fromGroupDescs = (Vector)colDescsVec.clone();
		
		int sFormulaLength = specFormulas.size();
		int index = fromGroupDescs.size();
      
		// For example, 5 columns and 2 special formulas give 9 outputs: the first formula's desc
		// and group-name desc at 5 and 6, and the second's at 7 and 8.
		DbColDesc[] outputs = new DbColDesc[index + sFormulaLength * 2];
		
		for(int i=0; i<index; i++)
			outputs[i] = (DbColDesc)fromGroupDescs.elementAt(i);

		// add special formula descs
		if (sFormulaLength != 0)
		{
			for(int i=0; i<sFormulaLength; i++)
			{
				outputs[index + i * 2] =((SpecFormula)specFormulas.elementAt(i)).getColDesc();
				outputs[index + i * 2 + 1] =((SpecFormulaGroupName)specFormulasGName.elementAt(i)).getColDesc();						
			}
		}

		// whether or not encoding conversion is needed
		int fromEncoding = reportEngine.getFromEncoding();
		int toEncoding = reportEngine.getToEncoding();
		boolean convEncoding = fromEncoding != -1 && toEncoding != -1;
		for(int k=0;k < outputs.length; k++)
		{			
			if (info.getVUTF8Col().contains(outputs[k].colName))
			{
				outputs[k].setEncode(false);
				outputs[k].setNotAutoEncode(true);
				outputs[k].setEncodingName("UTF8");
			}
			if (convEncoding)
				outputs[k].setConvertEncoding(fromEncoding,toEncoding);
		}
		// add previous groupDescs
		if (prevGroupDescs != null && prevGroupDescs.size() > 0)
		{
			Vector descs = new Vector();
			for (int i=0; i<outputs.length; i++)
				descs.addElement(outputs[i]);					
			for (int i=0; i<prevGroupDescs.size(); i++)
				addDescIfAbsent(descs, (DbColDesc)prevGroupDescs.elementAt(i));
			outputs = (DbColDesc[])descs.toArray(new DbColDesc[0]);
		}
		
		// With a groupable, a new DbColDesc(null, 4, 0, 0, 2) takes position 0 and every real
		// column moves up by one.
		LeafGroupList groupable = info.getGroupable();
		if( groupable != null )
		{
			DbColDesc[] groupedOutputs = new DbColDesc[outputs.length + 1];
			groupedOutputs[0] = new DbColDesc(null, 4, 0, 0, 2);
			System.arraycopy(outputs, 0, groupedOutputs, 1, outputs.length);
			outputs = groupedOutputs;
		}
		
		RecordModelInfo recordModelInfo = new RecordModelInfo(outputs);
		recordModelInfo.setGroupable( groupable );
		
		info.setRecordModelInfo( recordModelInfo );

		if(JRLog.isTrace(5))
		{
			String nm = name();
			JRLog.trace(5, nm+"... prepareRecordModelInfo, for data container [ " + container.getInstName() + "] end.");
		}
		
		return recordModelInfo; 
	}
	
    private FormulaQueue prepareFormulaQueue(ContainerInfo info, RptFormulaContainer fContainer,
    		HashVector formulaBuff) throws JRScheduleException
    {
    	JetRptDataContainer container = info.getContainer();
		if (JRLog.isTrace(5))
			JRLog.trace(5, name()+"... prepareFormulaQueue, for data container [ " + container.getInstName() + "] begin...");

		// Lists the full group-by name of every model from the root along nextToMe, and for
		// parallel models maps branch name to group index. cinfo must already hold the group
		// model, because the loop dereferences it.
		GroupModel groupModel = info.getGroupModel();
		Vector groupnames = new Vector();
		Hashtable branchToIdx = new Hashtable();
		do
		{
		    groupnames.addElement(groupModel.getFullGroupByName());
		    if (groupModel instanceof ParaGroupModel && ((ParaGroupModel)groupModel).getBranchName() != null)
	            branchToIdx.put(((ParaGroupModel)groupModel).getBranchName(), new Integer(groupModel.getGroupIndex()));
		}
		while ((groupModel = groupModel.nextToMe()) != null);
		
		HashVector tempFormulas = null;    
		FormulaQueue formulaQueue = null;
		
		// Without formulas in the container, the queue and the formula buffer on cinfo are both
		// set to null.
		if (fContainer != null)
			tempFormulas = fContainer.getFormulas();
		if (tempFormulas != null)
		{
			Hashtable fldToBranch = info.getFldToBranch();
			if (fldToBranch != null)
				fContainer.setFldToBranch(fldToBranch);	
			
			if (branchToIdx.size() > 0)
				fContainer.setBranchToGroupIdx(branchToIdx);
			
			Hashtable htFmlwithoutSec = info.getFmlWithoutSec();
			if (htFmlwithoutSec != null)
				fContainer.setFmlWithoutSec(htFmlwithoutSec);	
				
			Hashtable htDynamic = info.getHtDynamicSummary();
			if(htDynamic!=null){
				Vector oV = new Vector();
				Enumeration e = htDynamic.keys();
				while(e.hasMoreElements()){
					oV.addElement((String)e.nextElement());
				}
				fContainer.setDynamicSummary(oV);
			}
			
			fContainer.setGroupModel(info.getGroupModel());
			fContainer.setRootGMIdx(info.getInheritGroupIdx());
			try { 
				Hashtable formulaToBreakContainer = info.getFormulaToBreakContainer();
				if (formulaToBreakContainer != null)
					fContainer.setFormulaToBreakContainer(formulaToBreakContainer);
				
				// checkDAG gets the section mapping, the group names, the current parameters and
				// the extra formulas, and returns the formula buffer that is stored on cinfo. Its
				// UserException becomes 225021. The queue is then read from the container.
				tempFormulas = fContainer.checkDAG(null,info.getFormulaToSection(),
					groupnames, accessor.getParameters(), formulaBuff);
			} catch (UserException e) {
				throw new JRScheduleException(225021, new String[]{info.getContainer().getInstName()}, e);
			}
			formulaQueue = fContainer.getFormulaQueue();
			info.setFmlToBranch(fContainer.getFormulaToBranch());
		}

		info.setFormulaQueue(formulaQueue);
		info.setFrmlsBuff(tempFormulas); 
		
		if (JRLog.isTrace(5))
			JRLog.trace(5, name()+"... prepareFormulaQueue, for data container [ " + container.getInstName() + "] end.");

    	return formulaQueue;
    }
    
    /*
     * inherit data from parent data container:
     * copies the GroupModels of the parent container
     */
    private GroupModel inheritGroupModel(ContainerInfo info)
    {
    	// Returns null when the container does not really inherit data or has no parent. Otherwise
    	// it climbs past ancestors that have no group model yet, returning null at one that does
    	// not inherit. A parent whose model is a single leaf gives nothing to inherit.
    	JetRptDataContainer container = info.getContainer();
    	JetRptDataContainer parentContainer = info.getParentContainer();
    	Vector oIteratorList = new Vector();
    	GroupModel first = null;
    	
		if(!ReportTools.isRealDataInherit(container) || parentContainer == null)
			return first;
		
		ContainerInfo parentInfo = accessor.getContainerInfo(parentContainer.getInstName());
	
		JetRptDataContainer tmpPDC = container;
		while(parentInfo != null && parentInfo.getGroupModel() == null)
		{
			tmpPDC = parentInfo.getContainer();
			parentContainer = parentInfo.getParentContainer();
			
			if(!ReportTools.isRealDataInherit(tmpPDC) || parentContainer == null)
				return first;
			
			parentInfo = accessor.getContainerInfo(parentContainer.getInstName());
		}
		
		if(parentInfo != null){
			GroupModel tempFirst = parentInfo.getGroupModel();		
			
			if(tempFirst instanceof LeafGroupModel)
				return first;
			
			// Unless the parent is a section object or a table, inheritance starts at the parent's
			// last leaf. For those two kinds, the nearest enclosing section, break container or
			// non-inheriting data container decides. A break container that is not a section page
			// panel selects the parent model it created; otherwise a section selects the parent
			// model whose index equals the parent's inherit group index.
			if(!(parentContainer instanceof JetRptSectionObject) && !(parentContainer instanceof JetRptNewTable))
				first = tempFirst.getLastLeaf();
			else
			{
				// find the nearest section, break container or not inheriting data container above
				JetObject tParentTroup = (JetObject) tmpPDC.getParent();
				JetRptBreakContainer parentBreak = null;
				while(tParentTroup != null && !(tParentTroup instanceof JetRptSection)
						&& (!(tParentTroup instanceof JetRptDataContainer)
						|| ReportTools.isRealDataInherit((JetRptDataContainer)tParentTroup))
						&& !(tParentTroup instanceof JetRptBreakContainer))
					tParentTroup = (JetObject)tParentTroup.getParent();
				
				if(tParentTroup != null){
					if(tParentTroup instanceof JetRptSection){
						JetContainable tempGroup = tParentTroup.getParent();
						if(tempGroup != null && tempGroup instanceof JetRptBreakContainer && 
								!(tempGroup instanceof JetRptSectionPagePanel)){
							parentBreak = (JetRptBreakContainer) tempGroup;	
						}else{
							if(!ReportTools.isRealDataInherit(parentContainer))
								return first;
							int pDCGCount = parentInfo.getInheritGroupIdx();
							if(pDCGCount != -1){
								for(GroupModel tempGModel = tempFirst; tempGModel != null; tempGModel = tempGModel.nextGroupModel()){
									if(tempGModel.getGroupIndex() == pDCGCount){
										first = tempGModel;
										break;
									}
								}
							}
						}
					}else if(tParentTroup instanceof JetRptBreakContainer)
						parentBreak = (JetRptBreakContainer)tParentTroup;
				}
				
				if(parentBreak != null){
					GroupModel pModel = tempFirst;
		            while(pModel != null){
		                 Object component = pModel.getModelCreater();
		                 if(component == null){
		                 	pModel = pModel.nextGroupModel();
		                    continue;
		                 }
		                 if(component instanceof JetRptBreakContainer && component.equals(parentBreak))
		                 {
		                	 first = pModel;
		                	 break;
		                 }
		                 pModel = pModel.nextGroupModel();
		            }
				}
			}
		}
			
		// The chosen model and every model before it are copied, or converted when only one of the
		// two containers is parallel, and relinked through setPrevGroupModel. The copies drop
		// their record model info and contribute their column descs. The copy with index 0 becomes
		// cinfo's root.
		if(first != null){
			GroupModel parentGroup = first.prevGroupModel();
			
			// copy all groups before the specified group model
			if(info.isParallel() == parentInfo.isParallel())
				first = first.dup();
			else
				first = JGroupInitializer.convertGroupModel(first, info.isParallel());
			first.setRecordModelInfo(null);
			addGroupDescs(first, oIteratorList, info);
			
			GroupModel currentShift = first;
			while(currentShift != null && parentGroup != null){
				GroupModel shift;
				if(info.isParallel() == parentInfo.isParallel())
					shift = parentGroup.dup();
				else
					shift = JGroupInitializer.convertGroupModel(parentGroup, info.isParallel());
				shift.setRecordModelInfo(null);
				currentShift.setPrevGroupModel(shift);
				
				currentShift = shift;
				parentGroup = parentGroup.prevGroupModel();
				
				if(currentShift != null && currentShift.getGroupIndex() == 0){
					info.setGroupModel(currentShift);
				}
				
				addGroupDescs(shift, oIteratorList, info);				
			}
		}
		
		if (first != null)
		{
			if (first.getGroupIndex() == 0)
				info.setGroupModel(first);  
		}else 
			info.setGroupModel(null);
					
		// arrange the groupIdx
		GroupModel gModel = info.getGroupModel();
		// Indices are renumbered from 0 along the chain from the root, so copies with indices 0, 2
		// and 3 would become 0, 1 and 2.
		int i = 0;
		while(gModel != null){
			gModel.setGroupIndex(i ++);
			gModel = gModel.nextToMe();
		}
			
		// These descs let prepareRecordModelInfo and createHDSQuery add the inherited group
		// columns.
		info.setInheritColDescs(oIteratorList);
		
		return first;    
    }
    
    private void addFormulaColumns(Vector mappingFields, ContainerInfo info) {
    	// Adds one column per buffered formula, and returns at once when there is no formula
    	// buffer or queue. Page-level formulas are skipped for non-HDS data sets. A formula with
    	// no used desc takes its own desc, renamed to the formula name and stored in used col
    	// descs. Crosstab CF formulas are registered but get no column. Group-level formulas are
    	// inserted at position 0, so they precede what the vector already holds and end up in
    	// reverse enumeration order.
    	FormulaQueue formulaQueue = info.getFormulaQueue();
        HashVector htFormulas = info.getFrmlsBuff();
        Hashtable usedColDescs = info.getUsedColDescs();
        if (htFormulas == null || formulaQueue == null)
        	return;
        JetRptFormula formula;
        String name;
		Vector pageformulas = null;
		Vector grouplevelformulas = null;
		if(info.getDataSetType() != ContainerInfo.DATASET_HDS){
			pageformulas = formulaQueue.getPageLevelFormulaNames();
			grouplevelformulas = ReportTools.getGroupLevelValue(formulaQueue,0);
		}
        
        Enumeration objs = htFormulas.keys();
        DbColDesc colDesc;
		while (objs.hasMoreElements())
        {
			name = (String) objs.nextElement();
			formula = (JetRptFormula)htFormulas.get(name);
			if(pageformulas != null && pageformulas.contains(name))
				continue;
			
			colDesc = (DbColDesc)usedColDescs.get(name);   
			if (colDesc == null)
			{
				colDesc = formula.getColDesc();
				colDesc.setColName(name);

				usedColDescs.put(name, colDesc);
			}
			if (formula.isConstant())
				colDesc.setConstant(true);
			
			if (info.getContainer() instanceof JetRptCTCrossTab)
			{
				Hashtable cfFormula = formulaQueue.getCFFormulas();
				if (cfFormula != null && cfFormula.containsKey(name))
					continue;
			}
			
			if (grouplevelformulas != null && grouplevelformulas.contains(name))
				mappingFields.add(0, colDesc);
			else
				mappingFields.addElement(colDesc);
        }
	}  
    
	private void addUniverseColumns(Vector mappingFields, Vector fieldsNames, ContainerInfo info, JetUUniverse universe) throws JRScheduleException {
		// Resolves each mapping field name to a desc, reusing one from cinfo's used col descs or
		// asking the universe for the field's SQL type in cinfo's data source and query. An
		// unknown field fails with 76314. A null name list adds nothing.
		if (fieldsNames != null)
		{
			int len = fieldsNames.size();
			Hashtable usedColDescs = info.getUsedColDescs();
			for (int i = 0; i < len; i++)
			{				
				String name = (String) fieldsNames.elementAt(i);
				DbColDesc colDesc = (DbColDesc) usedColDescs.get(name);
				if (colDesc == null)
				{
					String ds = info.getDataSourceName();
					String ql = info.getQueryName();
					colDesc = universe.getSQLType(ds, ql, name);
					if(colDesc == null)
						throw new JRScheduleException(76314, new String[]{name, ds, ql}, null);
					colDesc.setColName(name);
					usedColDescs.put(name, colDesc);
				}
				mappingFields.addElement(colDesc);
			}                        
		}
	}

	private void setSortGroups(ContainerInfo info, GroupModel gModel)
	{
		// For a model whose type is not 5, a sort group is put in the leaf only when there are
		// fewer than two groupables; the leaf is the root itself when the root has no next model.
		// For a type-5 section object, each branch's sort group goes to that branch's leaf, or to
		// the root's leaf when the branch is not registered, without replacing one already set.
		// Other type-5 containers get none.
		JetRptSectionObject sectionObject = null;
		JetRptDataContainer container = info.getContainer();
		if(container instanceof JetRptSectionObject)
			sectionObject = (JetRptSectionObject)container;
		GroupModel group = gModel.nextGroupModel();
		JetUUniverse universe = accessor.getUniverse();
		JReportEngine reportEngine = accessor.reportEngine;
		
        Hashtable groupables = info.getGroupables();
		
		if(gModel.getType() != 5) 
		{
			LeafGroupModel lModel = (group == null)?
				   (LeafGroupModel)gModel
				  :(LeafGroupModel)gModel.getLeaf();

            if(groupables.size() < 2 && lModel != null)
            {
            	GroupModel gpModel = JGroupInitializer.createSortGroup(container, reportEngine, universe, info);
            	if( gpModel != null )
            	 lModel.setSortGroupInLeaf(gpModel);
            }
		}
		else if(sectionObject != null) 
		{
        	Hashtable hashGroupModels = JGroupInitializer.createSortGroups(sectionObject, reportEngine, universe, info);
            Enumeration keys = hashGroupModels.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                LeafGroupList leaf = (LeafGroupList)groupables.get(key);
                ParaLeafGroupModel pModel;
                if (leaf != null)
                    pModel = (ParaLeafGroupModel)leaf.getLeafModel();
                else
                    pModel = (ParaLeafGroupModel)gModel.getLeaf();
                if( pModel != null && pModel.getSortGroupInLeaf() == null){
					pModel.setSortGroupInLeaf( (ParaGroupModel)hashGroupModels.get(key) );
                }
            }
		}
	}
	
	private String getBranchName( JetRptGroupPanel jetGp, String origionBranchName, ContainerInfo info)
	{
		// A parallel group panel gives its own branch name. Any other group panel except the
		// report panel gives the full name of the HDS table that holds its group-by field. Failing
		// both, the original name minus its last dotted segment is returned, so A.B.C gives A.B
		// and A gives A. The result is null when there is nothing to derive from.
		String branchName = null;
		if( jetGp != null){
			if( jetGp instanceof JetRptParallelGroupPanel ){
				branchName = ((JetRptParallelGroupPanel)jetGp).branchName.get();
			}
			else if (!(jetGp instanceof JetRptReportPanel)){
				String gp = JGroupInitializer.getBasedGroupByInfofromGroupPanel(jetGp, accessor.getUniverse(), info.getDataSourceName(), info.getQueryName(), info.getBLName());
				JetUResourceEntity entity = null;
				Object obj = ReportTools.getResourceEntity(accessor.getUniverse(), info.getDataSourceName(), info.getQueryName(), gp, info.getBLName(), false);
				if( obj instanceof JetUResourceEntity )
					entity = (JetUResourceEntity)obj;
				if (entity != null && entity instanceof JetUHDSField)
					branchName = ((JetUHDSTable)entity.getParent()).getFullName(); 
			}
		}
		
		if( branchName == null && origionBranchName != null )
		{
			// the branch name without its last segment
			int idx = origionBranchName.lastIndexOf(".");
            if (idx != -1)
            	branchName = origionBranchName.substring(0,idx);
            else
            	branchName = origionBranchName;
		}
		
		return branchName;		
	}
	
	private JHDSQuery createHDSQuery(ContainerInfo info,
			JSubLinkContainer sublink,
			Hashtable fParams, //Formula param
			boolean isCurrency)
			throws JRScheduleException {
		// Returns null when the container has no data set, no parse engine, or a non-HDS data set.
		// Otherwise it rebuilds the group model, builds a tree of the HDS tables whose fields are
		// used, and lays out their fields as columns table by table. It then prunes leaf models
		// that have no matching table and creates the HDS query with one branch description per
		// branch that has fields.
		JetRptDataContainer container = info.getContainer();
		if (JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name+"... createHDSQuery, for data container [ " + container.getInstName() + "] begin...");
		}
		
		JetRptDataSet jdSet = (JetRptDataSet)ReportTools.getDataSet(container);
		if (jdSet == null)
		{
			if(JRLog.isTrace(3))
				JRLog.trace(3, " Create hdsQuery is null! for dataSet is null or has no data in template!");
			return null;
		}
		
		Vector fromFParams = new Vector(5);
		MappingFldsParseTool engine = info.getParseEngine();   //retrieve parserEngine
		JetUUniverse universe = accessor.getUniverse();
		String dataSourceName = info.getDataSourceName();
		String queryName = info.getQueryName();
		
		if(engine == null || info.getDataSetType() != ContainerInfo.DATASET_HDS)
			return null;
		
		JReportEngine reportEngine = accessor.reportEngine;
		RptFormulaContainer fContainer = engine.getFormulaContainer();
		// createGroupModel runs again here, so each call of createHDSQuery rebuilds cinfo's tree
		// and lists.
		GroupModel groupModel = this.createGroupModel(info);
		info.setGroupModel(groupModel);
		
		HashVector formulaBuff = null;             
		if(fParams != null){
			info.setDbFields_self((Hashtable)fParams.get(ContainerInfo.DB_NAMES));
			RptFormulaContainer formulaContainer = (RptFormulaContainer) fParams.get(ContainerInfo.F_CONTAINER);
			if(formulaContainer != null)
			 formulaBuff = formulaContainer.getFormulas();						
		}
		
		// do not change the original symbol table for other components
		Hashtable htDbFields = (Hashtable)engine.getHtDbFields().clone();
		
		// add db fields of the inherited group descs
		Vector componInfo = info.getInheritColDescs(); 
		if (componInfo != null && componInfo.size() > 0)
		{	
			// Inherited columns are looked up in the parse engine of the root group container, and
			// added only when found there.
			JetRptDataContainer rootGC = reportEngine.getGroupRootContainer(container);
			if (rootGC != null)
			{
				ContainerInfo csInfo = accessor.getContainerInfo(rootGC.getInstName());
				if (csInfo != null)
				{	
					Hashtable htDBField = csInfo.getParseEngine().getHtDbFields();
					for (int temp=0; temp<componInfo.size(); temp++)
					{
						 String name = ((DbColDesc)componInfo.elementAt(temp)).getColName();
						 Object tempDesc = htDBField.get(name);
						 if (tempDesc != null)
							htDbFields.put(name, tempDesc); 
					}
				}
			}	
		}
		
		Hashtable fromSelf = info.getDbFields_self();
		// Fields used only by this container are added unless they are already present.
		if(fromSelf != null){
			Enumeration ii = fromSelf.keys();
			while(ii.hasMoreElements()){
				String nms = (String)ii.nextElement();
				if(!htDbFields.containsKey(nms))
				  htDbFields.put(nms, fromSelf.get(nms)); 
			}
		}
		
		// fields of the local where which are already queried are dropped
		Hashtable htDbFieldsInLocalWhere = engine.getHtDbFieldsInLocalWhere();
		// The local-where table is cloned before pruning, so the parse engine's own table is left
		// unchanged.
		if(htDbFieldsInLocalWhere != null){
			htDbFieldsInLocalWhere = (Hashtable)htDbFieldsInLocalWhere.clone();
			Enumeration en = htDbFieldsInLocalWhere.keys();
			while(en.hasMoreElements()){
				String key = (String)en.nextElement();
				if(htDbFields.containsKey(key))
					htDbFieldsInLocalWhere.remove(key);
			}
		}
		
		UFakeHDSTable rootHDS = prepareHDSInfo(htDbFields, htDbFieldsInLocalWhere);

		Hashtable rtbpIdxTab = new Hashtable();   // branch -> number of fields
		Hashtable brCountTab = new Hashtable();   // branch -> start index of its fields
		Hashtable nameToParallel = new Hashtable();
		// zeroPriLeafs lists the tables with no real child tables, that is the leaves.
		// oriStartIdxs, oriLeafPathNames and priorLeafInTree are parallel vectors in traversal
		// order, holding each table's start index, its path, and its number of fields outside the
		// local where.
		Vector zeroPriLeafs = new Vector(2);
		Vector oriStartIdxs = new Vector();
		Vector priorLeafInTree = new Vector();
		Vector oriLeafPathNames = new Vector();
        Hashtable whereFormulasByBranch = null;
        Hashtable wDbFieldLeaf = new Hashtable(); // branch -> names of its fields
        Vector mappingfsList = new Vector();
        int totalField = 0;
        boolean hasLocalWhere = engine.haveLocalWhere();
        HashVector localLoopFormula = engine.getFormulasInLocalWhere();
        String leftMostBranch;
        // Walks the fake table tree from left to right. The root and every non-attribute table
        // contribute their fields, and an attribute table's subtree is skipped. The walk stops
        // once skipping leaves it at level 0 or lower.
        if(rootHDS != null){
        	leftMostBranch = rootHDS.getName(); 
	        TreeIterater iterater = new TreeIterater(rootHDS, false); //from left to right
	        Object nxt;
	        while((nxt = iterater.next()) != null){
	        	if(!(nxt instanceof UFakeHDSTable))
	        		continue;
	        	if(nxt == rootHDS || !((UFakeHDSTable)nxt).getAttrib()){
	        		Vector nodeCols = ((UFakeHDSTable)nxt).getAllCols();
	        		Vector realNode = ((UFakeHDSTable)nxt).getRealTabs();
	        		int colSiz = (nodeCols == null) ? 0 : nodeCols.size();
	        		int priorSiz = (realNode == null) ? 0: realNode.size();
	        		String name = ((UFakeHDSTable)nxt).getName();
	        		rtbpIdxTab.put(name, new Integer(colSiz));
	        		// Fields are numbered consecutively across tables. For example, a root with 3
	        		// fields and a child with 2 give starts 0 and 3, and totalField 5.
	        		brCountTab.put(name, new Integer(totalField));
	        		oriStartIdxs.addElement(new Integer(totalField));
	        		oriLeafPathNames.addElement(name);
	        		if(priorSiz == 0){
	        			zeroPriLeafs.addElement(name);
	        		}
	        		else{
	        			// For a table with child tables, the parallel branch list comes from
	        			// cinfo's nameToParallelNames when present. If that list is longer than
	        			// the number of child tables, each entry that is not a child name is
	        			// replaced by the first child name it starts with, or removed. The scan
	        			// runs from the end so removals do not shift unvisited entries. For
	        			// example, [A.B, A.C, A.D] with children A.B and A.C becomes [A.B, A.C].
	        			Vector brs = (Vector)nameToParallel.get(name);
		        		Hashtable parallelNames = info.getNameToParallelNames();
		        		if(brs == null){
		        			brs = (Vector)parallelNames.get(name);
		        			if(brs!= null)
		        				brs = (Vector)brs.clone();
		        			if(brs != null){
		        				int siz = brs.size();
		        				if(siz > priorSiz){
			        				Vector subBrs = new Vector();				        			
		        					for (int j = 0 ; j < priorSiz; j++)
		        						subBrs.addElement(((UFakeHDSTable)realNode.elementAt(j)).getName());
			        				for (int j = siz - 1; j>=0; j--){
			        					Object b = brs.elementAt(j);
			        					if(!subBrs.contains(b)){
			        						// try to find an alias for the removed branch
			        						int subSiz1 = subBrs.size();
			        						String alias = null;
			        						for (int k1 = 0; k1 < subSiz1; k1 ++){
			        							alias = (String)subBrs.elementAt(k1);
			        							if(((String)b).startsWith(alias))
		        									break;
		        								alias = null;
			        						}
			        						if (alias == null)
			        							brs.removeElementAt(j);
		        							else
		        								brs.set(j, alias);
			        					}
			        					else
			        						subBrs.removeElement(b);
			        				}
		        				}
		        				nameToParallel.put(name, brs);
			        		}
		        		}
		        		// Without such a list the child names are used. With several children, the
		        		// first recorded parallel list that covers every child, directly or
		        		// through a name starting with it, supplies the branch list instead.
		        		if(brs == null){
		        			Vector brss = new Vector();
		        			for (int j = 0; j < priorSiz; j++)
		        				brss.addElement(((UFakeHDSTable)realNode.elementAt(j)).getName());
		        			if(brss.size() > 1) {
		        				// find the parallel nodes
		        				Vector groupNodes = new Vector();
                                Enumeration et = parallelNames.keys();
                                while(et.hasMoreElements()) {
                                    Vector gTemp = (Vector)parallelNames.get(et.nextElement());
                                    if(gTemp.size() < brss.size())                        
                                    	continue;
                                    int jkkSiz = gTemp.size();
                                    for (int jkk = 0; jkk < jkkSiz ; jkk++){
                                    	Object gAlists = gTemp.elementAt(jkk);
                                    	if(!groupNodes.contains(gAlists) && brss.contains(gAlists))
                                    		groupNodes.add(gAlists);
                                    	else{
                                    		for (int jkk1 = 0; jkk1 < brss.size(); jkk1++){
                                    			Object gBs = brss.elementAt(jkk1);
                                    			if(!groupNodes.contains(gBs) && ((String)gAlists).startsWith((String)gBs))
                                    				groupNodes.add(gBs);
                                    		}
                                    	}
                                    }
                                    if(groupNodes.size() == brss.size())
                                    	break;
                                    groupNodes.clear();
		        				}
		        				// merge them if they are needed
		        				int size = brss.size();
		        				int size1 = groupNodes.size();
		        				if(size1 >0 && size > size1){
			        				for(int j=0; j < size ; j++){
			        					Object a = brss.elementAt(j);
			        					if(!groupNodes.contains(a))
			        						groupNodes.add(a);
			        				}
		        				}
                                
		        				if(groupNodes.size() > 0)
		        					nameToParallel.put(name, groupNodes);
		        				else
		        					nameToParallel.put(name, brss);
		        			}
		        			else
			        			nameToParallel.put(name, brss);
		        		}
	        		}
		        	int brfields = 0;
		        	Vector tempMapFields = new Vector();
		        	// A field's desc is marked group-level when its table has child tables or the
		        	// field is in a local where. Where fields are counted in brfields, and with a
		        	// local where every field desc also goes to fromFParams.
		        	for(int idx =0; idx < colSiz; idx ++)
		        	{
		        		 UFakeHDSColumn dbField = (UFakeHDSColumn)nodeCols.elementAt(idx);
		        		 String dbKey = dbField.getName();
		        		 DbColDesc tempDesc = universe.getSQLType(dataSourceName, queryName, dbKey);
		        		 tempDesc.setColName(dbKey);
		        		 boolean wh = dbField.isFldInWhere();
		        		 if (priorSiz != 0 || wh)
		        			 tempDesc.setGroupLevel(true);
		        		 mappingfsList.addElement(tempDesc);
		        		 if (wh)
		        			 brfields++;
		        		 if(hasLocalWhere)
		        			 fromFParams.addElement(tempDesc);
		        		 tempMapFields.addElement(dbKey);
		        	}
		        	wDbFieldLeaf.put(name, tempMapFields);
		        	priorLeafInTree.addElement(new Integer(colSiz - brfields));
		        	totalField = totalField + colSiz;
		        	continue;
	        	}
        		iterater.skipBranch();
        		if(iterater.getLevel() <= 0)
        			break;
	        }
        }
        else{//condition of null root
        	leftMostBranch=""; 
        	String leftBranch = "";
        	rtbpIdxTab.put(leftBranch, new Integer(0));
        	brCountTab.put(leftBranch, new Integer(0));
        	oriStartIdxs.addElement(new Integer(0));
        	oriLeafPathNames.addElement(leftBranch);
			zeroPriLeafs.addElement(leftBranch);
        }
        
        // Every leaf table needs a leaf model, so fewer groupables than leaf tables fails with
        // 225019.
        Hashtable groupables = info.getGroupables();
        Vector branchNames = info.getBranchNames();
        int groupableCount = groupables.size();
        int leafCount = zeroPriLeafs.size();
        if(groupableCount < leafCount)
        	throw new JRScheduleException(225019, new String[]{container.getInstName()}, null);
        
        // drop parallel leaves whose branch has no queried leaf
        Vector matchedLeafs = new Vector();
        // Each parallel leaf with siblings is matched to the leaf table equal to its branch, or to
        // its nearest dotted prefix, and a table already claimed by another leaf does not match
        // again. An unmatched leaf is removed from groupables, branchNames and the tree, and the
        // root is replaced when removeSelf returns a new one. When two leaves claim one table,
        // which survives follows the Hashtable's enumeration order.
        if(groupables.size() > 1 && groupableCount != leafCount){
        	Enumeration en = groupables.keys();
        	while(en.hasMoreElements()){
        		String key = (String)en.nextElement();
        		ParaLeafGroupModel leafModel = (ParaLeafGroupModel)((LeafGroupList)groupables.get(key)).getLeafModel();
        		boolean matched = false;
        		Vector siblings = leafModel.getSiblings();
        		if(siblings != null && siblings.size() != 0){
        			String branch = key;
        			while(true){
        				if(zeroPriLeafs.contains(branch)){
        					if(!matchedLeafs.contains(branch)){
        						matchedLeafs.add(branch);
        						matched = true;
        					}
        				}else{
        					int lastIndexOf = branch.lastIndexOf(".");
        					if(lastIndexOf > -1){
        						branch = branch.substring(0, lastIndexOf);
        						continue;
        					}
        				}
        				if(!matched){
        					groupables.remove(key);
        					branchNames.remove(key);
        					GroupModel newRoot = leafModel.removeSelf((ParaGroupModel)info.getGroupModel());
        					if(newRoot != null){
        						info.setGroupModel(newRoot);
        						groupModel = newRoot;
        					}
        				}
        				break;
        			}
        		}
        	}
        }
        
        // beginIdx maps 1..totalField to themselves; entry 0 stays 0.
        int[] beginIdx = new int[totalField + 1];
        for(int r = 1; r <= totalField; r ++)
        	beginIdx[r] = r;
        
        // The formula queue and sort groups are prepared only after pruning, against the possibly
        // new root.
        FormulaQueue formulaQueue = prepareFormulaQueue(info, fContainer, formulaBuff);
        info.setFormulaQueue(formulaQueue);
        setSortGroups(info, groupModel);
        
		// Formula columns follow the field columns. With a local where they are also where
		// columns, followed by the descs of the formulas used inside the local where.
		if (!hasLocalWhere){
			addFormulaColumns(mappingfsList, info);
		}
		else{
			Vector formulaDescs = new Vector();
			addFormulaColumns(formulaDescs, info);
			for(int i = 0; i < formulaDescs.size(); i++){
				mappingfsList.addElement(formulaDescs.elementAt(i));
				fromFParams.addElement(formulaDescs.elementAt(i));
			}
			if(localLoopFormula != null){
				Enumeration en = localLoopFormula.keys();
				while(en.hasMoreElements())
					fromFParams.addElement(((JetRptFormula)localLoopFormula.get((String)en.nextElement())).getColDesc());
			}
		}
		
		int colCount = mappingfsList.size();
		DbColDesc[] colDescs = new DbColDesc[colCount];
		for(int i = 0; i < colCount; i++)
			colDescs[i] = (DbColDesc)mappingfsList.elementAt(i);
		
		// Leaf tables are removed from the parse engine's own break branch vector, scanning from
		// the end.
		Vector breakBranch = engine.getBreakBranch();
		if(breakBranch != null){
			for(int i = breakBranch.size() - 1; i >= 0; i--){
				Object br = breakBranch.elementAt(i);
				if(zeroPriLeafs.contains(br))
					breakBranch.remove(br);
			}
		}
		
		// Each where formula of the report is stored with its dependency list in evaluation order,
		// referenced formulas before the formula. The branch cache on cinfo is reset first.
		Hashtable rptFormulaWheres = engine.getRptFormulaWheres_h();
		if(rptFormulaWheres != null && rptFormulaWheres.size() > 0){
			whereFormulasByBranch = new Hashtable();
			info.setWfmlToBranch(new Hashtable());
			Enumeration en = rptFormulaWheres.keys();
			while(en.hasMoreElements()){
				String key = (String)en.nextElement();
				JetRptFormula formula = (JetRptFormula)rptFormulaWheres.get(key);
				Vector lstBC = new Vector();
				collectWhereFormulaBranch(formula, localLoopFormula, lstBC, info);
				whereFormulasByBranch.put(key, lstBC);
			}
		}
		
		int fromEncoding = reportEngine.getFromEncoding();
		int toEncoding = reportEngine.getToEncoding();
		boolean convEncoding = fromEncoding != -1 && toEncoding != -1;
		for(int k=0;k < colDescs.length; k++)
		{			
			if (info.getVUTF8Col().contains(colDescs[k].colName))
			{
				colDescs[k].setEncode(false);
				colDescs[k].setNotAutoEncode(true);
				colDescs[k].setEncodingName("UTF8");
			}
			if (convEncoding)
				colDescs[k].setConvertEncoding(fromEncoding,toEncoding);
		}
		
		// Where formulas are mapped by upper-cased resource name to their branch key, but only
		// when there are where columns.
		Hashtable formulaToBranch = fContainer.getFormulaToBranch();
		int whereCount = fromFParams.size();
		Hashtable formulaWhere = engine.getFormulaWhere();
		DbColDesc[] whereDescs = null;
		if(whereCount != 0){
			if(formulaWhere != null){
				if(formulaToBranch == null)
					formulaToBranch = new Hashtable();
				Enumeration en = formulaWhere.keys();
				while(en.hasMoreElements()){
					String key = (String)en.nextElement();
					formulaToBranch.put(((JetUWhereFormula)formulaWhere.get(key)).getResourceName().toUpperCase(), key);
				}
			}
			whereDescs = new DbColDesc[whereCount];
			for(int i = 0; i < whereCount; i++)
				whereDescs[i] = (DbColDesc)fromFParams.elementAt(i);
		}
		// The record layout is the where columns when there are any, otherwise all columns. Each
		// desc is copied behind a new leading column, DbColDesc(null, 4, 0, 0, 2).
		DbColDesc[] recordDescs;
		if(whereCount != 0)
			recordDescs = whereDescs;
		else
			recordDescs = colDescs;
		if(groupables != null){
			DbColDesc[] groupedDescs = new DbColDesc[recordDescs.length + 1];
			groupedDescs[0] = new DbColDesc(null, 4, 0, 0, 2);
			for(int i = 1; i < groupedDescs.length; i++)
				groupedDescs[i] = new DbColDesc(recordDescs[i - 1]);
			recordDescs = groupedDescs;
		}
		RecordModelInfo recordModelInfo = new RecordModelInfo(recordDescs);
		recordModelInfo.setGroupables(groupables);
		info.setRecordModelInfo(recordModelInfo);
		
		// Per-branch record model infos are built first, and then each table's columns are
		// assigned to the group models. bMaps records, per branch, the flag later passed as
		// hasGroupFields.
		Hashtable bMaps = setGroupDBFieldValues(colDescs, oriStartIdxs, priorLeafInTree, oriLeafPathNames,
				buildBranchRecordModelInfos(recordDescs, groupables, beginIdx, rtbpIdxTab, brCountTab, zeroPriLeafs, nameToParallel, leftMostBranch, formulaToBranch),
				info);
		
		// branchToFmls maps a branch to level-0 by-record formula names, and branchToFmlDescs maps
		// a branch to the descs of all buffered formulas. Both lose entries below as branches
		// claim them.
		Vector byRecordQueue = formulaQueue.getByRecordQueue(0);
		Vector constFmlQueue = formulaQueue.getConstFmlQueue();
		Hashtable branchToFmls = ReportTools.getBranchToFmls(byRecordQueue, formulaToBranch, 0);
		HashVector frmlsBuff = info.getFrmlsBuff();
		Vector allFormulas = null;
		for(int i = 0; i < frmlsBuff.size(); i++){
			JetRptFormula formula = (JetRptFormula)frmlsBuff.get(frmlsBuff.elementAt(i));
			if(allFormulas == null)
				allFormulas = new Vector();
			allFormulas.addElement(formula);
		}
		Hashtable branchToFmlDescs = ReportTools.getBranchToFmls(allFormulas, formulaToBranch, 1);
		
		JHDSQuery query;
		try{
		    // The HDS query is created with the report set's catalog key and gets the universe,
		    // data source, query name and rebuilt group model. An input stream factory is set only
		    // when the report set engine has one for this data source and query.
		    query = queryManager.newHDSQuery(accessor.reportEngine.getRptSetEngine().getCatalogKey());
			query.setCatalog(accessor.getUniverse());
			query.setDataSourceName(dataSourceName);
			query.setQueryName(queryName);
			query.setGroupModel(groupModel);
	
			InputStreamFactory is = accessor.getRptSetEngine().getStreamFactory(dataSourceName, queryName);
			if(is != null){
				query.setInputStreamFactory(is);
			}
			JRptSetEngine rptSetEngine = accessor.getRptSetEngine();
			Hashtable params = accessor.getParameters();
			
			ParameterValueList list = new ParameterValueList();    
			if(params != null && !params.isEmpty()){
				Enumeration keys = params.keys();					
				while (keys.hasMoreElements()){
					list.addParameterValue((ParamDesc) params.get((String)keys.nextElement()));       					
				}	
			}
			query.setParameterValues(list);
			query.setSpecialFields(rptSetEngine.getSpecialFields());
			query.setSecurityContext(rptSetEngine.getSecurityContext());
			query.setJavaFormula(info.getJavaFormula()); 
			query.setFormulaQueue(formulaQueue); 
			if(formulaQueue != null)
			{
				// CF and fly formulas are merged into one table of report formulas. On a shared
				// name the fly formula wins, and the table stays null when both are missing.
				Hashtable funcFormula = formulaQueue.getCFFormulas();
				Hashtable flyFormula = formulaQueue.getFlyFormulas();
				Hashtable reportFormulas = null;
				if (funcFormula != null){
					reportFormulas = new Hashtable();
					reportFormulas.putAll(funcFormula);
				}
				if (flyFormula != null){
					if (reportFormulas == null)
						reportFormulas = new Hashtable();
					reportFormulas.putAll(flyFormula);
				}
				query.setReportFormulas(reportFormulas);			
			}
			
			Vector branchDescs = new Vector();
			Vector branchFields = new Vector();
			int brIdx = 0;
			int brNums = branchNames.size();
			Hashtable branchFilters = ReportTools.mergeBranchToFilter((Hashtable)info.getFilterInfo(RptFilterInfoContainer.TYPE_REPORT_FILTER),
					(Hashtable)info.getFilterInfo(RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK));
			// Record security: isNoRecordForSecurity makes the option request no records. Category
			// 1 adds its record conditions to the per-branch comparers, and category 2 sets its
			// expression as the security policy. Category 0, or no security container, adds
			// nothing.
			boolean noRecord = false;
	      	JRecordSecurityContainer ssContainer = info.getRlsContainer();
	      	if (ssContainer != null && ssContainer.getCategory() != 0) {
	      		if (ssContainer.isNoRecordForSecurity())
	      			noRecord = true;
	      		else if (ssContainer.getCategory() == 1) {
	      			Vector conditionForRecord = ssContainer.getConditionForRecord();
	      			if (conditionForRecord != null)
	      				ReportTools.getBranchToDbValueComparer(info.getFldToBranch(), info.getFmlToBranch(),
	      						conditionForRecord, branchFilters, params);
	      		}
	      		else if (ssContainer.getCategory() == 2) {
	      			IExpression vGrpExpression = ssContainer.getVGrpExpression();
	      			if (vGrpExpression != null)
	      				query.setSecurityPolicy(vGrpExpression);
	      		}
	      	}
	      	
	      	IBooleanExpression browserFilter = null;
	      	// The browser filter is used only in the query built with isCurrency true, and only
	      	// when it is a boolean expression.
	      	if (isCurrency && accessor.isApplyBrowserFilter(container)) {
	      		IExpression iExp = (IExpression) info.getFilterInfo(RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER);
	      		if (iExp instanceof IBooleanExpression)
	      			browserFilter = (IBooleanExpression) iExp;
	      	}
	      	
	      	// build a description for every branch
	      	for(int i = 0; i < brNums; i++){
	      		String branch = (String)branchNames.elementAt(i);
	      		// With a single branch name, the branch is the last table path in traversal order,
	      		// or empty when there is none.
	      		if(brNums == 1){
	      			if(oriLeafPathNames.size() > 0)
	      				branch = (String)oriLeafPathNames.lastElement();
	      			else
	      				branch = "";
	      		}
	      		String[] fmlNames = null;
	      		String whereFormulaName = null;
	      		Vector whereFormulaNames = null;
	      		DbColDesc[] fmlDescs = null;
	      		boolean hasGroupFields = false;
	      		DbValueComparer[] comparers = null;
	      		branchFields.clear();
	      		String longest = "";
	      		// Gathers the fields of the branch's own table and of its dotted ancestors, then
	      		// renames the branch to the longest such path that has fields. For example, branch
	      		// A.B.C with fields only in A and A.B becomes A.B.
	      		Enumeration en = wDbFieldLeaf.keys();
	      		while(en.hasMoreElements()){
	      			String path = (String)en.nextElement();
	      			if(!branch.startsWith(path + ".") && !branch.equals(path) && branch.trim() != "")
	      				continue;
	      			Vector fields = (Vector)wDbFieldLeaf.get(path);
	      			if(longest.length() < path.length() && fields.size() > 0)
	      				longest = path;
	      			for(int k = 0; k < fields.size(); k++)
	      				ReportTools.addMappingNames(branchFields, (String)fields.elementAt(k));
	      		}
	      		if(!branch.equals(longest))
	      			branch = longest;
	      		// A branch with no fields gets no description, and brIdx counts only described
	      		// branches.
	      		if(branchFields != null && branchFields.size() > 0){
	      			String[] fieldNames = (String[])branchFields.toArray(new String[0]);
	      			Vector fmls = null;
	      			// Every described branch gets all constant formulas. By-record formulas of its
	      			// own path or an ancestor path are added and removed from branchToFmls, so
	      			// each such formula goes to the first branch that claims it.
	      			if(constFmlQueue != null && constFmlQueue.size() > 0){
	      				if(fmls == null)
	      					fmls = new Vector();
	      				for(int k = 0; k < constFmlQueue.size(); k++)
	      					fmls.addElement(((JetRptFormula)constFmlQueue.elementAt(k)).getName());
	      			}
	      			Enumeration en1 = branchToFmls.keys();
	      			while(en1.hasMoreElements()){
	      				String path = (String)en1.nextElement();
	      				if(!branch.startsWith(path + ".") && !branch.equals(path) && branch.trim() != "" && path.trim() != "")
	      					continue;
	      				Vector v = (Vector)branchToFmls.get(path);
	      				if(fmls == null && v.size() > 0)
	      					fmls = new Vector();
	      				for(int k = 0; k < v.size(); k++)
	      					fmls.addElement(v.elementAt(k));
	      				branchToFmls.remove(path);
	      			}
	      			if(fmls != null)
	      				fmlNames = (String[])fmls.toArray(new String[0]);
	      			
	      			// Only the first matching local where formula is used, and the where formula
	      			// list comes from the first matching entry of whereFormulasByBranch.
	      			JetUWhereFormula whereFormula = null;
	      			if(formulaWhere != null){
	      				Enumeration en2 = formulaWhere.keys();
	      				while(en2.hasMoreElements()){
	      					String path = (String)en2.nextElement();
	      					if(path.startsWith(branch + ".") || branch.equals(path) || branch.trim() == "" || path.trim() == ""){
	      						whereFormula = (JetUWhereFormula)formulaWhere.get(path);
	      						break;
	      					}
	      				}
	      			}
	      			if(whereFormula != null)
	      				whereFormulaName = whereFormula.getResourceName().toUpperCase();
	      			
	      			if(whereFormulasByBranch != null){
	      				Enumeration en2 = whereFormulasByBranch.keys();
	      				while(en2.hasMoreElements()){
	      					String path = (String)en2.nextElement();
	      					if(!path.startsWith(branch + ".") && !branch.equals(path) && branch.trim() != "" && path.trim() != "")
	      						continue;
	      					Vector v = (Vector)whereFormulasByBranch.get(path);
	      					if(v != null){
	      						whereFormulaNames = new Vector();
	      						for(int k = 0; k < v.size(); k++)
	      							whereFormulaNames.addElement(((JetRptFormula)v.elementAt(k)).getName().toUpperCase());
	      					}
	      					break;
	      				}
	      			}
	      			
	      			// Formula descs are claimed the same way as formula names: each goes to the
	      			// first branch whose path matches.
	      			Vector descV = null;
	      			Enumeration en2 = branchToFmlDescs.keys();
	      			while(en2.hasMoreElements()){
	      				String path = (String)en2.nextElement();
	      				if(!branch.startsWith(path + ".") && !branch.equals(path) && branch.trim() != "" && path.trim() != "")
	      					continue;
	      				Vector v = (Vector)branchToFmlDescs.get(path);
	      				if(descV == null && v.size() > 0)
	      					descV = new Vector();
	      				for(int k = 0; k < v.size(); k++)
	      					descV.addElement(v.elementAt(k));
	      				branchToFmlDescs.remove(path);
	      			}
	      			if(descV != null)
	      				fmlDescs = (DbColDesc[])descV.toArray(new DbColDesc[0]);
	      			
	      			if(bMaps != null && bMaps.get(branch) != null)
	      				hasGroupFields = (Boolean)bMaps.get(branch);
	      			
	      			// Comparers from every matching branch filter are combined. Unlike formulas,
	      			// filters are not removed, so a filter on A also applies to A.B.
	      			if(branchFilters != null && branchFilters.size() > 0){
	      				Vector cmp = null;
	      				Enumeration en3 = branchFilters.keys();
	      				while(en3.hasMoreElements()){
	      					String path = (String)en3.nextElement();
	      					if(!branch.startsWith(path + ".") && !branch.equals(path) && branch.trim() != "" && path.trim() != "")
	      						continue;
	      					Vector v = (Vector)branchFilters.get(path);
	      					if(cmp == null && v.size() > 0)
	      						cmp = new Vector();
	      					for(int k = 0; k < v.size(); k++)
	      						cmp.addElement(v.elementAt(k));
	      				}
	      				if(cmp != null)
	      					comparers = (DbValueComparer[])cmp.toArray(new DbValueComparer[0]);
	      			}
	      			
	      			// The browser filter is checked against the branch's field and formula names.
	      			// When checkITupleExpression yields an expression, it becomes the branch's
	      			// after-max-record filter.
	      			ITupleExpression afterMaxRecordFilter = null;
	      			Vector refNames = new Vector();
	      			if(fieldNames != null){
	      				for(int k = 0; k < fieldNames.length; k++)
	      					refNames.addElement(fieldNames[k]);
	      			}
	      			if(fmlNames != null){
	      				for(int k = 0; k < fmlNames.length; k++)
	      					refNames.addElement(fmlNames[k]);
	      			}
	      			if(browserFilter != null)
	      				afterMaxRecordFilter = ReportTools.checkITupleExpression(browserFilter, refNames);
	      			HDSBranchDescription description = new HDSBranchDescription(brIdx, branch, fieldNames, fmlNames,
	      					whereFormulaName, whereFormulaNames, fmlDescs, hasGroupFields, comparers);
	      			if(afterMaxRecordFilter != null)
	      				description.setAfterMaxRecordFilter(afterMaxRecordFilter);
	      			branchDescs.addElement(description);
	      			brIdx++;
	      		}
	      	}
	      	HDSBranchDescription[] descriptions = (HDSBranchDescription[])branchDescs.toArray(new HDSBranchDescription[0]);
	      	query.setBranchDescriptions(descriptions);
	      	
	      	// Formula-to-branch map with upper-cased names. Constant formulas map to the empty
	      	// branch and keep it even when formulaToBranch also lists them.
	      	Hashtable fmlToBranch = new Hashtable();
	      	if(constFmlQueue != null){
	      		for(int i = 0; i < constFmlQueue.size(); i++)
	      			fmlToBranch.put(((JetRptFormula)constFmlQueue.elementAt(i)).getName().toUpperCase(), "");
	      	}
	      	if(formulaToBranch != null){
	      		Enumeration en = formulaToBranch.keys();
	      		while(en.hasMoreElements()){
	      			Object key = en.nextElement();
	      			String upperKey = key.toString().toUpperCase();
	      			if(!fmlToBranch.containsKey(upperKey))
	      				fmlToBranch.put(upperKey, formulaToBranch.get(key));
	      		}
	      	}
	      	// The record model gets the layout, the branch tables and the per-branch flags
	      	// computed above, together with the descriptions.
	      	query.setRecordModel(new ParallelRecordModel(recordDescs, groupables, beginIdx, rtbpIdxTab, brCountTab, zeroPriLeafs,
	      			nameToParallel, leftMostBranch, fmlToBranch, bMaps, descriptions));
	      	
	      	HDSQueryOption option = new HDSQueryOption();
		    int autostopCount = 0;
			int autostopInterval = 0;
			String dmtFileName = null;
			JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName, queryName);
			if(queriable!=null)
			{
				autostopCount = queriable.getMaxDuration();
				autostopInterval = queriable.getMaxRows();					
			}
			if ((autostopCount > 0 || autostopInterval > 0) && Env.alwaysShowDMRecord)	
			     dmtFileName = DM.getDMTPath(universe.getName(), queryName); 
			
        	// The engine's record limit caps the data set maximum. With a limit of 1000, a data
        	// set max of 5000 gives 1000, and a max of 500 gives -1 and so falls back to the data
        	// set's 500. An unlimited data set (-1) gives 1000.
        	int maxRecords = -1;
        	int limitMaxRecords = accessor.reportEngine.getLimitedRecNum();
        	if(limitMaxRecords!=-1)
        	{
        		if (jdSet.maxRecords.get()!=-1)
        			maxRecords=(jdSet.maxRecords.get()>limitMaxRecords)?limitMaxRecords:-1;
        		else
        			maxRecords=limitMaxRecords;
        	}
        	if (maxRecords != -1)
        		option.setMaxRecords(maxRecords);
        	else
        		option.setMaxRecords(jdSet.maxRecords.longValue());
			option.setRecordsPerPage(jdSet.recordsPerPage.longValue());
			option.setMaxPageNumber(jdSet.maxPageNumber.longValue());
			option.setMaxDuration(autostopCount);
			option.setDmtFile(dmtFileName);
			option.setSingleThread(accessor.isSingleThread());
			option.setErrorlisteners(accessor.getListeners());
			if (accessor.isDbBufferFast())
				option.setFastPass(true);
			if (noRecord)
				option.setNoRecord(true);
			
			// Same total-record and group-listener rule as for group queries.
			boolean alwaysRecalculateEveryThing = info.hasSpecFldsForTotal();
			if (!alwaysRecalculateEveryThing)
			{
				HashVector formulas = info.getFrmlsBuff();
				if (formulas != null && refersPageNumber(formulas))
					alwaysRecalculateEveryThing = true;
			}
			else
			{
				JReportEngine mainEngine = accessor.reportEngine.getMainReportEngine();
				option.addGroupListener(new JGroupListenerImpl(query.getQueryId(), (JCommunicator)mainEngine.getCommunicator()));
			}
			if (alwaysRecalculateEveryThing)
				option.setNeedCountTotalRecord(true);
			
			query.setOption(option);          
		}catch (DSException e) {
			// DSException becomes 225001, ConditionException 225002, and UserException and
			// JRStopEngineException 225022.
			throw new JRScheduleException(225001, 
					new String[]{" DataContainer [" + container.getInstName() + "]"}, e);
		}catch (ConditionException e) {
			throw new JRScheduleException(225002, 
					new String[]{" DataContainer [" + container.getInstName() + "]"}, e);
		}catch (UserException e) {
			throw new JRScheduleException(225022, 
					new String[]{" DataContainer [" + container.getInstName() + "]"}, e);
		}catch (JRStopEngineException e) {
			throw new JRScheduleException(225022, 
					new String[]{" DataContainer [" + container.getInstName() + "]"}, e);
		}
		
		if(JRLog.isTrace(5))
		{
			String nm = name();
			JRLog.trace(5, nm+"... createHDSQuery, for data container [ " + container.getInstName() + "] end.");
		}
		return query;
	}
	
	// whether any formula refers to the page number or total page system fields
	private boolean refersPageNumber(HashVector frmlsBuff)
	{    
		// True as soon as one formula's referenced system variables contain the upper-cased name
		// of system field type 17 or 18. False for an empty buffer.
		boolean add = false;		
		int numOfFormulas = frmlsBuff.size();
		
		Vector vectorFormulas = null;
		JetRptFormula fObj;
		String pageNumberName = EnumerationConstant.SYSTEM_FIELD_TYPE[17];
		String totalPageName = EnumerationConstant.SYSTEM_FIELD_TYPE[18];		
					
		for (int temp=0; temp<numOfFormulas; temp++)
		{
			fObj = (JetRptFormula)frmlsBuff.get(frmlsBuff.elementAt(temp));
			vectorFormulas = fObj.formulainfo.getRefSysVars();
			if (vectorFormulas.contains(pageNumberName.toUpperCase()) || vectorFormulas.contains(totalPageName.toUpperCase()))
			 {
				add = true;
				break;
			 }
		}
		
		return add;
	}		
		
	private String collectWhereFormulaBranch(JetRptFormula formula, HashVector formulaBuff, Vector lstBC, ContainerInfo info)
	{
		// Returns the formula's branch: the longest branch name, by length, among the branches of
		// its referenced db fields and, recursively, of its referenced formulas. Results are
		// cached on cinfo per formula. lstBC receives each formula after the formulas it refers
		// to: if F refers to G and G only to fields, G comes before F. A formula already cached
		// returns at once and is not added to lstBC again.
		Hashtable htBranches = info.getWfmlToBranch();
		String beforeBranch = (String)htBranches.get(formula);
		if(beforeBranch != null)
			return beforeBranch;
		
		String branchName = "";
		Vector refFlds = formula.getRefDbFld();
		
		int iSiz = refFlds.size();
		String bName;
		
		for(int j = 0; j < iSiz; j ++){
			bName = (String)info.getFldToBranch().get((String)refFlds.elementAt(j));
			if((bName != null && bName.length() > branchName.length())){
				branchName = bName;
			}
		}
		
		refFlds = formula.getRefFormuFld();
		iSiz = refFlds.size();
		if(iSiz == 0){
			lstBC.addElement(formula);
		}else{
			for(int j = 0;j < iSiz ;j ++){
				bName = (collectWhereFormulaBranch((JetRptFormula)formulaBuff.get((String)refFlds.elementAt(j)),
					formulaBuff, lstBC, info));
				if(bName != null && bName.length() > branchName.length()){
					branchName = bName;
				}
			}
			lstBC.addElement(formula);
		}
		htBranches.put(formula, branchName);
		return branchName; 
    }
	 
	private Hashtable setGroupDBFieldValues(DbColDesc[] mappingfsList, Vector oriStartIdxs, Vector leafCounts, Vector oriLeafPathNames,
			Hashtable branchRecordInfos, ContainerInfo info){
		// Gives group models the column ranges of their tables and returns per-branch flags. With
		// one groupable, the models below the root, or below the inherited model, take the
		// non-where fields of each table except the last, one model per table that has any. The
		// next model then takes only the last table's column that matches its preprocess column.
		// With several groupables, each leaf climbs its branch path, assigning ancestor tables'
		// columns to successive parent models, each model updated once.
		Hashtable groupables = info.getGroupables();
		int console = groupables.size();
		
		Vector updated = new Vector();
		Hashtable bMaps = new Hashtable();
		Enumeration keys = groupables.keys();
		
		while(keys.hasMoreElements())
		{
		    String key = (String)keys.nextElement();
		    GroupModel gModel = ((LeafGroupList)groupables.get(key)).getLeafModel();
		    // Single branch: returns after the first entry. bMaps has one entry, true when a model
		    // was left over for the last table.
		    if(console == 1)
		    {
		    	String leafPath;
		    	if(oriLeafPathNames.size() > 0)
		    		leafPath = (String)oriLeafPathNames.lastElement();
		    	else
		    		leafPath = "";
		    	GroupModel groupModel = info.getGroupModel();
		    	int idx = info.getInheritGroupIdx();
		    	if(idx != -1)
		    		groupModel = ReportTools.getGroupModelByGMIndex(groupModel, idx);
			    GroupModel firstLast1 = groupModel.nextGroupModel();
			    // For example, with table A having 2 non-where fields from 0 and table A.B having
			    // 3 from 2, the first model gets columns 0-1. The next model's preprocess column
			    // is then searched among columns 2-4.
			    int leafIndex1 = (leafCounts == null) ? 0 : leafCounts.size() - 1;
   		        
			    for(int idxPath1 = 0; idxPath1 < leafIndex1 ; idxPath1 ++){
				    int count = ((Integer)leafCounts.elementAt(idxPath1)).intValue();
				    int start = ((Integer)oriStartIdxs.elementAt(idxPath1)).intValue();
				    if(firstLast1 != null && count > 0){
				    	firstLast1.setDBFieldValues(mappingfsList, start, count, info.getRecordModelInfo());
				    	firstLast1 = firstLast1.nextGroupModel(); 
				    }
			    }
			    DbColDesc preprocess;
			    if (firstLast1 != null && (preprocess = firstLast1.getPreprocess()) != null)
			    {
			    	int count = ((Integer)leafCounts.lastElement()).intValue();
				    int start = ((Integer)oriStartIdxs.lastElement()).intValue();
				    for (int i=0; i<count; i++)
				    {
				    	if (preprocess.colName.equals(mappingfsList[start+i].colName))
				    	{
					    	mappingfsList[start+i].setGroupLevel(true);
					    	firstLast1.setDBFieldValues(mappingfsList, start+i, 1, info.getRecordModelInfo());
					    	break;
				    	}
				    }
			    }
			    if(firstLast1 != null)
			    	bMaps.put(leafPath, new Boolean(true));
			    else
			    	bMaps.put(leafPath, new Boolean(false));
			    return bMaps;
		    }
		    // A leaf without a table of its own (idxPath < 0) climbs to the nearest ancestor table
		    // with non-where fields and uses that branch's record info. Only the column matching
		    // the leaf's preprocess column is assigned and marked group-level. This relies on such
		    // an ancestor existing, since a key without a dot makes substring throw.
		    int idxPath = oriLeafPathNames.indexOf(key);
			if(gModel.prevGroupModel() != null)
			{
				RecordModelInfo recordModelInfo;
				if (idxPath < 0)
				{
					// go up to the nearest branch having fields
					int parentIdx;
					do{
						key = key.substring(0, key.lastIndexOf("."));
						parentIdx = oriLeafPathNames.indexOf(key);
					}while(parentIdx <= -1 || ((Integer)leafCounts.elementAt(parentIdx)).intValue() <= 0);
					recordModelInfo = (RecordModelInfo)branchRecordInfos.get(key);
					bMaps.put(key, new Boolean(true));
					DbColDesc preprocess;
					if ((preprocess = gModel.getPreprocess()) != null)
					{
						int count = ((Integer)leafCounts.elementAt(parentIdx)).intValue();
						int start = ((Integer)oriStartIdxs.elementAt(parentIdx)).intValue();
						for (int i = 0; i < count; i++)
						{
							if (preprocess.colName.equals(mappingfsList[start+i].colName))
							{
								mappingfsList[start+i].setGroupLevel(true);
								gModel.setDBFieldValues(mappingfsList, start+i, 1, recordModelInfo);
								break;
							}
						}
					}
				}else{
					// A leaf with its own table uses its own record info, and the nearest ancestor
					// table with non-where fields is assigned to the leaf model.
					recordModelInfo = (RecordModelInfo)branchRecordInfos.get(key);
					bMaps.put(key, new Boolean(false));
					int parentIdx;
					int count;
					do{
						key = key.substring(0, key.lastIndexOf("."));
						parentIdx = oriLeafPathNames.indexOf(key);
						count = parentIdx > -1 ? ((Integer)leafCounts.elementAt(parentIdx)).intValue() : 0;
					}while(count <= 0);
					gModel.setDBFieldValues(mappingfsList, ((Integer)oriStartIdxs.elementAt(parentIdx)).intValue(), count, recordModelInfo);
				}
				// Further up the path, each ancestor table with fields goes to the next parent
				// model. updated keeps a model shared by several branches from being assigned
				// twice.
				int lastIndexOf;
				while(gModel.prevGroupModel() != null && (lastIndexOf = key.lastIndexOf(".")) != -1)
				{
					key = key.substring(0, lastIndexOf);
					int parentIdx = oriLeafPathNames.indexOf(key);
					int count = parentIdx > -1 ? ((Integer)leafCounts.elementAt(parentIdx)).intValue() : 0;
					if(count > 0){
						gModel = gModel.prevGroupModel();
						if(!updated.contains(gModel)){
							gModel.setDBFieldValues(mappingfsList, ((Integer)oriStartIdxs.elementAt(parentIdx)).intValue(), count, recordModelInfo);
							updated.addElement(gModel);
						}
					}
				}
				continue;
			}
			// A leaf with no parent model takes its branch's record info directly.
			gModel.setRecordModelInfo((RecordModelInfo)branchRecordInfos.get(key));
			bMaps.put(key, new Boolean(false));
		}
		return bMaps;
	}

    private Hashtable buildBranchRecordModelInfos(DbColDesc[] arrayofGroupBy, 
			Hashtable groupables, 
			int[] oriStartIdxs, Hashtable colCounts,
			Hashtable startIdxs, Vector leafStarts, Hashtable nameToParallel, String leftMostBranch, 
			Hashtable formulaToBranch ){
		// Builds one record layout per branch, but only when there are several leaf tables;
		// otherwise returns null. A branch's layout holds copies of the columns of every table on
		// its dotted path, read one position later in arrayofGroupBy because position 0 is the
		// leading groupable column, followed by the formula columns of related branches. The map
		// key is the deepest path with fields. For example, key A.B.C, with A holding 2 fields
		// from 0 and A.B.C 3 from 2, takes positions 1-2 and 3-5.
		Hashtable recordInfos = null;
		if(leafStarts.size() > 1){
			Vector branchDescs = new Vector();
			Enumeration keys = groupables.keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				Groupable groupable = (Groupable)groupables.get(key);
				branchDescs.clear();
				// An empty key, from a single-branch leaf, stands for the first leaf table.
				if(key == null || key.length() < 1)
					key = (String)leafStarts.elementAt(0);
				StringTokenizer tokenizer = new StringTokenizer(key, ".");
				int countTokens = tokenizer.countTokens();
				int[] starts = new int[countTokens];
				int[] counts = new int[countTokens];
				int n = 0;
				String path = tokenizer.nextToken();
				// collect the fields of every branch on the path
				while(true){
					if((Integer)colCounts.get(path) != null){
						int count = ((Integer)colCounts.get(path)).intValue();
						int start = ((Integer)startIdxs.get(path)).intValue();
						if(count > 0){
							key = path;
							starts[n] = start;
							counts[n] = count;
							n++;
						}
						for(int k = 0; k < count; k++)
							branchDescs.addElement(new DbColDesc(arrayofGroupBy[start + k + 1]));
					}
					if(!tokenizer.hasMoreTokens())
						break;
					path = path + "." + tokenizer.nextToken();
				}
				int[] colIdxs = new int[branchDescs.size() + 1];
				int pos = 1;
				for(int a = 0; a < n; a++){
					for(int b = 0; b < counts[a]; b++)
						colIdxs[pos++] = starts[a] + b + 1;
				}
				// formula fields belonging to this branch
				for(int length = oriStartIdxs.length; length < arrayofGroupBy.length; length++){
					// Positions from oriStartIdxs.length (totalField + 1) onward are formula
					// columns. Each is included when its branch is unknown, equals the key, or is
					// an ancestor or descendant of it.
					String fmlBranch = (String)formulaToBranch.get(arrayofGroupBy[length].colName);
					if(fmlBranch == null || fmlBranch.trim() == "" || key.equals(fmlBranch) || key.startsWith(fmlBranch + ".")
							|| fmlBranch.startsWith(key + "."))
						branchDescs.addElement(new DbColDesc(arrayofGroupBy[length]));
				}
				int size = branchDescs.size();
				DbColDesc[] descs = new DbColDesc[size];
				for(int i = 0; i < size; i++)
					descs[i] = (DbColDesc)branchDescs.elementAt(i);
				if(groupable != null){
					DbColDesc[] groupedDescs = new DbColDesc[descs.length + 1];
					groupedDescs[0] = new DbColDesc(null, 4, 0, 0, 2);
					System.arraycopy(descs, 0, groupedDescs, 1, descs.length);
					descs = groupedDescs;
				}
				RecordModelInfo recordModelInfo = new RecordModelInfo(descs);
				recordModelInfo.setGroupable(groupable);
				if(recordInfos == null)
					recordInfos = new Hashtable();
				recordInfos.put(key, recordModelInfo);
			}
		}
		return recordInfos;
	}
    
	protected UFakeHDSTable prepareHDSInfo(Hashtable htDbFields, Hashtable htDbFieldsInLocalWhere)
	{
		// Builds a tree of UFakeHDSTable from the dotted full names of the fields' parent tables,
		// creating each missing intermediate table under its prefix; a field of A.B.C creates A,
		// A.B and A.B.C. A new table's attribute flag is copied from the matching real ancestor
		// table, and columns are appended with 1-based positions. Local-where fields are added
		// afterwards, flagged as where fields, and set their table's attribute flag from their own
		// parent. The returned root is the last parentless table created.
		UFakeHDSTable rootTable = null;
		Hashtable tables = new Hashtable();
		Enumeration keys = htDbFields.keys();
		while(keys.hasMoreElements()){
			Object key = keys.nextElement();
			JetUHDSField field = (JetUHDSField)htDbFields.get(key);
			String tableName = ((JetUHDSTable)field.getParent()).getFullName();
			JetUHDSTable parent = (JetUHDSTable)field.getParent();
			String fieldName = field.getFullName();
			StringTokenizer tokenizer = new StringTokenizer(tableName, ".");
			String path = "";
			UFakeHDSTable table;
			if((table = (UFakeHDSTable)tables.get(tableName)) == null){
				boolean first = true;
				while(tokenizer.hasMoreTokens()){
					UFakeHDSTable parentTable = (UFakeHDSTable)tables.get(path);
					if(first){
						path = path + tokenizer.nextToken();
						first = false;
					}else
						path = path + "." + tokenizer.nextToken();
					if((table = (UFakeHDSTable)tables.get(path)) == null){
						table = new UFakeHDSTable(path, parentTable);
						tables.put(path, table);
						JetUHDSTable realTable;
						for(realTable = parent; realTable != null && !realTable.getFullName().equals(path); realTable = (JetUHDSTable)realTable.getParent()){
						}
						if(realTable != null)
							table.setAttrib(realTable.isAttrib());
						if(parentTable == null)
							rootTable = table;
					}
				}
			}
			table.appendColumn((String)key, fieldName, false, field.getSqlType(), field.getFormat(), field.isArray(),
					field.isAttribute(), table.getCols().size() + 1);
		}
		if(htDbFieldsInLocalWhere != null){
			Enumeration keys1 = htDbFieldsInLocalWhere.keys();
			while(keys1.hasMoreElements()){
				Object key = keys1.nextElement();
				JetUHDSField field = (JetUHDSField)htDbFieldsInLocalWhere.get(key);
				String tableName = ((JetUHDSTable)field.getParent()).getFullName();
				boolean attrib = ((JetUHDSTable)field.getParent()).isAttrib();
				String fieldName = field.getFullName();
				StringTokenizer tokenizer = new StringTokenizer(tableName, ".");
				String path = "";
				UFakeHDSTable table;
				if((table = (UFakeHDSTable)tables.get(tableName)) == null){
					boolean first = true;
					while(tokenizer.hasMoreTokens()){
						UFakeHDSTable parentTable = (UFakeHDSTable)tables.get(path);
						if(first){
							path = path + tokenizer.nextToken();
							first = false;
						}else
							path = path + "." + tokenizer.nextToken();
						if((table = (UFakeHDSTable)tables.get(path)) == null){
							table = new UFakeHDSTable(path, parentTable);
							tables.put(path, table);
							if(parentTable == null)
								rootTable = table;
						}
					}
				}
				table.setAttrib(attrib);
				table.appendColumn((String)key, fieldName, true, field.getSqlType(), field.getFormat(), field.isArray(),
						field.isAttribute(), table.getCols().size() + 1);
			}
		}
		return rootTable;
	}
	
	private Hashtable parseMappingNamesInfo(ContainerInfo info, Vector mappingNames, Vector paramNames)
	{
		// Parses the extra mapping names and parameter names with a MappingFldsParseTool. It
		// returns a table with the db fields under DB_NAMES and a formula container under
		// F_CONTAINER, and that container also receives every formula already buffered on cinfo.
		// Parameters unknown to the report engine are left out. Any Throwable is only logged, so
		// the table may be empty or hold only DB_NAMES.
		JetRptDataContainer container = info.getContainer();
		if(JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name + "... parseMappingNamesInfo for additional mappingNames, for data container [ "
					+ container.getInstName() + "] begin...");
		}
		Hashtable fParams = new Hashtable();
		try {
			MappingFldsParseTool tool = new MappingFldsParseTool(accessor.getUniverse(), info.getDataSourceName(),
					info.getQueryName(), mappingNames, paramNames, new Vector(), info.getDataSetType(), info.getReportFmls());
			tool.initialize();
			Hashtable params = new Hashtable();
			for(int i = 0; i < paramNames.size(); i++){
				String pName = (String)paramNames.elementAt(i);
				ParamDesc parameter = accessor.reportEngine.getParameter(pName);
				if(parameter != null)
					params.put(pName, parameter);
			}
			tool.prepareStart(params);
			fParams.put(ContainerInfo.DB_NAMES, tool.getHtDbFields());
			RptFormulaContainer formulaContainer = tool.getFormulaContainer();
			HashVector frmlsBuff = info.getFrmlsBuff();
			if(frmlsBuff != null){
				int size = frmlsBuff.size();
				for(int i = 0; i < size; i++)
					formulaContainer.putFormula((JetRptFormula)frmlsBuff.get(frmlsBuff.elementAt(i)));
			}
			fParams.put(ContainerInfo.F_CONTAINER, formulaContainer);
		} catch (Throwable e) {
			if(JRLog.isError(2))
				JRLog.error(2, e);
		}
		return fParams;
	}
	
	private Vector getMappingNameInSubLink(ContainerInfo info, JetRptSubReport subReport)
	{
		// Collects, through ReportTools.addMappingNames, the db fields and then the constant,
		// pass-1, pass-2, group and global formulas of the partial data set that the report shares
		// with the sub-report. The result is empty when the container has no data set or there is
		// no partial data set.
		JetRptDataContainer container = info.getContainer();
		if(JRLog.isTrace(5))
		{
			String name = name();
			JRLog.trace(5, name + "... getMappingNameInSubLink, for data container [ " + container.getInstName() + "] begin...");
		}
		Vector mappingNames = new Vector();
		JReportEngine reportEngine = accessor.reportEngine;
		JetRptDataSet dataSet = (JetRptDataSet)ReportTools.getDataSet(container);
		if(dataSet != null){
			String dataSetName = dataSet.getName();
			PartialData data = new PartialData(dataSetName, reportEngine.getReport(), subReport);
			PartialDataSet partialDataSet = reportEngine.getReportSetCenter().getDataSetCenter(dataSetName).getPartialDataSet(data);
			if(partialDataSet != null){
				String[] dbFields = partialDataSet.getDbFields();
				if(dbFields != null && dbFields.length > 0){
					for(int i = 0; i < dbFields.length; i++)
						ReportTools.addMappingNames(mappingNames, dbFields[i]);
				}
				String[] constantFormulas = partialDataSet.getConstantFormulas();
				if(constantFormulas != null && constantFormulas.length > 0){
					for(int i = 0; i < constantFormulas.length; i++)
						ReportTools.addMappingNames(mappingNames, constantFormulas[i]);
				}
				String[] pass1Formulas = partialDataSet.getPass1Formulas();
				if(pass1Formulas != null && pass1Formulas.length > 0){
					for(int i = 0; i < pass1Formulas.length; i++)
						ReportTools.addMappingNames(mappingNames, pass1Formulas[i]);
				}
				String[] pass2Formulas = partialDataSet.getPass2Formulas();
				if(pass2Formulas != null && pass2Formulas.length > 0){
					for(int i = 0; i < pass2Formulas.length; i++)
						ReportTools.addMappingNames(mappingNames, pass2Formulas[i]);
				}
				String[] groupFormulas = partialDataSet.getGroupFormulas();
				if(groupFormulas != null && groupFormulas.length > 0){
					for(int i = 0; i < groupFormulas.length; i++)
						ReportTools.addMappingNames(mappingNames, groupFormulas[i]);
				}
				String[] globalFormulas = partialDataSet.getGlobalFormulas();
				if(globalFormulas != null && globalFormulas.length > 0){
					for(int i = 0; i < globalFormulas.length; i++)
						ReportTools.addMappingNames(mappingNames, globalFormulas[i]);
				}
			}
		}
		return mappingNames;
	}
	
	JQuery[] buildGroupQueries(JetRptDataContainer container, ContainerInfo cinfo, int cid) throws JRScheduleException,
			JRStopEngineException {
		// For ordinary data sets only: uses the report set engine's parameter buffer and no
		// formula parameters, clears both filters on the group query, and always runs the data
		// set. A new component query is based directly on the shared raw data query's raw data id
		// instead of on a local raw query. An HDS data set leaves query null and fails with
		// 225012. The return order matches buildQueries.
		JGroupQuery query = null;
		JComponentFilterQuery compQuery = null;
		String instName = container.getInstName();
		long t0 = 0;
		if(JRLog.isTrace(5))
			t0 = System.currentTimeMillis();
		int qid = -1;
		int compId = cid;
		try {
			checkGroupParams(cinfo);
			JReportEngine reportEngine = accessor.reportEngine;
			if (cinfo != null && cinfo.getDataSetType() != ContainerInfo.DATASET_HDS) {
				JComponentFilterQuery cQuery = null;
				JRptSetEngine rptSetEngine = reportEngine.getRptSetEngine();
				JGroupQuery gQuery = createGroupQuery(cinfo, null, rptSetEngine.getParamsBuffer());
				if (gQuery == null)
					throw new JRScheduleException(225012, new String[]{instName}, null);
				if (compId == -1) {
					cQuery = createComponentQuery(cinfo, rptSetEngine.getParamsBuffer());
					if (cQuery == null)
						throw new JRScheduleException(225012, new String[]{instName}, null);
					compId = cQuery.getQueryId();
					compQuery = cQuery;
				}
				int gid = gQuery.getQueryId();
				gQuery.setBaseId(compId);
				gQuery.setDhtmlFilter(null);
				gQuery.setOnScreenFilter(null);
				qid = gid;
				query = gQuery;
				if (JRLog.isTrace(5))
					JRLog.trace(5, name() + "... for data container [ " + instName + "], group query id: " + gid
							+ ", based Id(compId): " + compId);
				int rawDataId = accessor.getShareRawDataQuery(container).getRawDataId();
				String dataSetInstName = ReportTools.getDataSet(container).getName();
				accessor.getRptSetEngine().runDataSet(dataSetInstName, false);
				// A reused component query keeps its base; only a new one is pointed at the raw
				// data.
				if (cQuery != null)
					cQuery.setBaseId(rawDataId);
				if (JRLog.isTrace(5))
					JRLog.trace(5, name() + "... for data container [ " + instName + "], component query id: " + compId
							+ ", based Id(rawId): " + rawDataId);
			}
			if (query == null || (cid == -1 && compQuery == null))
				throw new JRScheduleException(225012, new String[]{instName}, null);
		} catch (DSException e) {
			throw new JRScheduleException(225001, new String[]{" DataContainer [" + instName + "]"}, e);
		}
		if (JRLog.isTrace(5)) {
			String n = name();
			long now = System.currentTimeMillis();
			JRLog.trace(5, 5225011, new Object[]{n, instName, new Integer(qid), new Long(now - t0).toString()});
		}
		if (compQuery == null)
			return new JQuery[]{query};
		else
			return new JQuery[]{compQuery, query};
	}
	
	private String name() {
		// Gives "QueryBuilder of <engine name> " as the trace prefix, or "QueryBuilder  " when
		// there is no engine or it has no name.
		String s = "";
		if (accessor != null && accessor.reportEngine != null)
			s = accessor.reportEngine.name();
		if (s != null && s.length() > 0)
			s = "of " + s;
		return "QueryBuilder " + s + " ";
	}
}
