package jet.rptengine;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;
import java.security.acl.NotOwnerException;
import java.sql.Connection;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.bean.EngSInfo;
import jet.controls.ColumnableMapping;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnable;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetVector;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.datastream.RecordLocation;
import jet.exception.UserException;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptArea;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptFilterControl;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptObject;
import jet.report.JetRptPageStart;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptParamForm;
import jet.report.JetRptParamLink;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptRefParameterField;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSection;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextBox;
import jet.report.OnScreenFilter;
import jet.report.SubReportLinks;
import jet.report.chart.JetChartGroupInfo;
import jet.report.chart.JetRptChartPlatform;
import jet.report.chart.JetRptChartShValExpCtrlItem;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.filter.variable.JetVariableExpression;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableHeader;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.SortInfo;
import jet.rptservice.pub.ColumnNameDataResourceTypeInfo;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;
import jet.universe.exception.SecurityEntryException;
import jet.universe.tools.QueryInfo;
import jet.util.RLSTools;
import jet.util.StringTools;
import jet.util.TreeIterater;

public class JEngineInitializer implements EngineInitializer, RecordLocation{
	protected ReportViewCenter rptViewCenter;
	//all subreports will be added to this vector when initializing the report.
	protected Vector vecSubReports = new Vector();
	protected JetUUniverse universe;

	public boolean bCompressNoRecord;


	private Connection REF_DBFIELD_QUALIFED = null;
	private EngSInfo TYPE_CONTAINER_FILTER_BROWSER = null;
	//subReport paramName and where from database name.
	public Hashtable paramInSubSec = new Hashtable();
	public SecurityContext secCxt = null;

	//subreport or drill entity's mappingNames collection.
	//formart: rootContainerName - <mainColName - mappingName>
	protected Hashtable linkMainColNameMap = new Hashtable();

	//collection of custom links and there runtime informations.
	protected Hashtable htLinkObjectLinkInfos = new Hashtable();
	ServerInfo abs;

	boolean add = false;

	Hashtable cachedBLNodes = new Hashtable();

	/**
	 * Keyed by chart instance name, holding group panels in order, with the series panel first
	 * when there are two.
	 */
	private Hashtable addDataContainerNode = new Hashtable();
	private final String addEnhanceMeasure = "[FilterControl]";

	Hashtable addMappingNames = new Hashtable();

	// Walks the components under obj and collects the mapping names they use into the container info.
	private void addEnhanceMeasure(JetRptDataContainer parentContainer, ContainerInfo parentInfo,
			JetRptDataContainer container, ContainerInfo pInfo, JetObject obj,
			boolean bBrowse)
			throws JRScheduleException, JRStopEngineException {

		if(JRLog.isTrace(5)){
			JRLog.trace(5, name() + " JEngineInitializer.parseComponent...begin*************. " +
					"(For component = " + EngineTools.printObject(obj)
					+ ", container = " + EngineTools.printContainerInfor(container) + ", parentContainer = "
					+ EngineTools.printContainerInfor(parentContainer) + ")");
		}

		if(pInfo == null){
			pInfo = rptViewCenter.getContainerInfo(container.getInstName());
		}
		if(parentInfo == null){
			parentInfo = (parentContainer == null ? null : rptViewCenter.getContainerInfo(parentContainer.getInstName()));
		}


		JetRptDataSet jetRptDataSet = (JetRptDataSet)ReportTools.getDataSet(container);

		//used to deal with data container(which has different query with current data container)
		Stack diffContainers = new Stack();

		TreeIterater iterater = new TreeIterater(obj, false);

		Vector vSubCols = pInfo.getSubCols();

		Vector vSubInstNames = pInfo.getSubRptInstNames();
		JetObject jobj;
		try{
			long start = 0;
			long end = 0;
			if(JRLog.isTrace(5)){
				start = System.currentTimeMillis();
			}


			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent when do iterater begin...  root = " + EngineTools.printObject(obj));
			}

			while((jobj = (JetObject)iterater.next()) != null){
				// A filter control is handled here in full and its children are not visited.
				// Without a dashboard environment, type 0 entries use their column name as is.
				// Other types need their BL column name present in the business logic map.
				if(jobj instanceof JetRptFilterControl) {
					//without a dashboard environment, resolve the runtime column names of the filter entries
					if(getRptSetEngine().getDashboardEnv() == null) {
						for(OnScreenFilter.OSFEntry osf : (List<OnScreenFilter.OSFEntry>)((JetRptFilterControl)jobj).getFilterEntries()) {
							if(osf.getDataResourceType() == 0) {
								osf.setRuntimeColumnName(osf.getColumnName());
							} else {
								DataElementInfo dei = (DataElementInfo)getBusinessLogic(osf.getDataSourceName(),
										osf.getQueryName(), osf.getDataResourceType()).get(osf.getBLColumnName());
								osf.setRuntimeColumnName(dei.getRefMappingName());
							}
						}
					}
					iterater.skipBranch();
					continue;
				}else if(jobj instanceof JetRptParamForm) {
					rptViewCenter.addParamFormInstName(((JetRptParamForm)jobj).getInstName());
					iterater.skipBranch();
					continue;
				}else if(jobj instanceof JetRptRefParameterField)
					continue;
				//is a sub data container,  skip
				boolean bCont = false;
				boolean bRealCont = false;
				// The container being parsed counts as a real container. A nested container that
				// cannot be merged is stacked and its whole subtree skipped, to be handled after
				// the walk. Mergeable nested containers are listed in includingDC, except
				// sections.
				if(jobj instanceof JetRptDataContainer) {
					bCont = true;
					if(jobj != container) {
						if(isNotMergeable((JetRptDataContainer)jobj, bBrowse, false)) {
							diffContainers.push(jobj);
							iterater.skipBranch();
							continue;
						} else if(!(jobj instanceof JetRptSection)) {
							pInfo.includingDC.addElement(((JetRptDataContainer)jobj).getInstName());
						}
					} else {
						bRealCont = true;
						pInfo.includingDC.addElement(((JetRptDataContainer)jobj).getInstName());
					}
				}

				// The clone lets the loop below remove the partner of a ColumnName/BLColumnName
				// pair from cols without touching the object's own property table. cols is a live
				// view of this clone.
				Hashtable props = (Hashtable)jobj.getProperties().clone();
				if(jobj instanceof JetRptSubReturnValue){
					String param = ((JetRptSubReturnValue)jobj).mainColumn.toString().toUpperCase();
					getSubRptReturnValues().add(param);

					JetRptSubReturnValue sr = (JetRptSubReturnValue)jobj;

					// Return-value parameters are marked as provided on the parent container when
					// there is one, otherwise on this container.
					if(parentInfo == null){
						pInfo.addparamsHasDataProvider(param);
					}else{
						parentInfo.addparamsHasDataProvider(param);
					}
				}

				Collection cols = props.values();
				JRObjectTemplate objTemp = null;
				List list = null;
				if(jobj instanceof JetRptField) {
					list = ((JetRptField)jobj).getSubLinkContainers();
					objTemp = (JRObjectTemplate)jobj;
				} else if(jobj instanceof JetRptArea) {
					JetRptArea area = (JetRptArea)jobj;
					// An area contributes links unless it is a non-default area that uses its
					// defaults.
					if(area.isDefaultTypeArea() || !area.isDefaultTypeArea() && !((JetBoolean)area.nameToProperty("UseDefault")).booleanValue()) {
						list = ((JetRptArea)jobj).getSubLinkContainers();
						objTemp = (JRObjectTemplate)jobj;
					}
				} else if(jobj instanceof JetRptPicture) {
					list = ((JetRptPicture)jobj).getSubLinkContainers();
					objTemp = (JRObjectTemplate)jobj;
				}

				//collected all custom links' info.
				if(objTemp != null) {
					JetLink jl = (JetLink)objTemp.getLinkProperty();
					// Only link types 0 and 2 are recorded, keyed by instance name, so a later
					// object with the same name replaces the entry.
					if(!jl.isEmpty() && (jl.getLinkType() == 0 || jl.getLinkType() == 2)) {
						htLinkObjectLinkInfos.put(((JetRptObject)jobj).getInstName(), new LinkInfo((JetRptObject)jobj));
					}
				}

				if(list != null && (list.size() > 0)) {
					JetObject jo = jobj;
					//climb up to the first data container which does not inherit its data
					while(jo != null && (!(jo instanceof JetRptDataContainer) || ReportTools.isRealDataInherit((JetRptDataContainer)jo)))
						jo = (JetObject)ObjectLogicFactory.getDataContainerLogic().getDataContainer(((JetRptObject)jo), true);
					String rcName = "";
					if(jo != null)
						rcName = jo.getInstName();
					else if(JRLog.isTrace(6))
						JRLog.trace(6, "Can not find root non-dataInherit data container when collecting" +
								" mappingName in link report's main column. Link object is: " + EngineTools.printObject(jobj));

					Hashtable mapMN = (Hashtable)linkMainColNameMap.get(rcName);
					if(mapMN == null) {
						mapMN = new Hashtable();
						linkMainColNameMap.put(rcName, mapMN);
					}

					boolean isBL = false;

					// Data resource types 1 and 2 use business view names. A blank blMainColumn
					// falls back to mainColumn, which is then handled as a plain name and kept out
					// of mapMN.
					int nDBType = pInfo.getDataResourceType();
					if(nDBType == 2 || nDBType == 1)
						isBL = true;

					//collect subreport or drill sub links' mainColumns to affect the mappingNames and groupprams
					for(int i = 0; i < list.size(); i++) {
						List _lin = ((JetRptSubLinkContainer)list.get(i)).getSubLinks();
						for(int j = 0; j < _lin.size(); j++) {
							String mapName = null;
							boolean bBLName = false;
							JetRptSubLink jslink = (JetRptSubLink)_lin.get(j);

							String mcName = null;
							if(!isBL)
								mcName = jslink.mainColumn.get();
							else{
								bBLName = true;
								mcName = jslink.blMainColumn.get();
								if(StringTools.nullOrAllSpaces(mcName)){
									mcName = jslink.mainColumn.get();
									bBLName = false;
								}
							}


							//Crosstable link parameters are handled differently here.
							//[CrosstableLink]
							if (jobj instanceof JetRptCTAggField || jobj instanceof JetRptCTHdDBField) {
								// A bracketed main column with a "][" inside, such as
								// "[Region][Year]", is a crosstab cell reference and is skipped.
								// Anything else is treated as a parameter.
								if (mcName.startsWith("[") && mcName.endsWith("]") && mcName.indexOf("][")>0) {
									JRLog.trace(6, "[CrosstableLink] skip addMappingFld mainColumn=" + mcName);
									continue;
								} else {
									JRLog.trace(6, "[CrosstableLink] addMappingFld mainColumn=" + mcName + " (should be parameter)");
								}
							}

							String mn = bCompressNoRecord(jobj, mcName, pInfo, bBLName, null);
							if(bBLName){
								mapMN.put(mcName.toUpperCase(), mn);
							}
						}
					}
				}

				//to collect mappingNames for onScreen filters.
				if(jobj instanceof JetRptDataContainer && jetRptDataSet != null) {
					String col = null;
					boolean isBL = false;
					String dcName = jobj.getInstName();
					DashboardEnv dbEnv = getRptSetEngine().getDashboardEnv();
					//only collects those columns which has filterControl
					List lColName = null;
					if(dbEnv != null) {
						lColName = ReportTools.getColNameResouceInfoByIExpression(dbEnv.getFilterControlExpression(dcName));
					} else {
						//for runtime executing. also prepared for onScreenFilter
						lColName = canCacheQueryForDefault((JetRptDataContainer)jobj);
					}

					if(JRLog.isTrace(6)) {
						JRLog.trace(6, "[OnScreenFilter][For FilterControl] collect mappingNames for dc:" + dcName + "\t" + lColName);
					}
					if(lColName != null) {
						for(ColumnNameDataResourceTypeInfo cn : (List<ColumnNameDataResourceTypeInfo>)lColName) {
							isBL = (cn.getDataResourceType() == 0 ? false : true);
							bCompressNoRecord(jobj, cn.getColumnName(), pInfo, isBL, null);
						}
					}
				}


				Enumeration es = props.keys();
				while(es.hasMoreElements()){
					JetProperty pt = (JetProperty)props.get(es.nextElement());
					// Query components only process properties that another object, a business
					// view or formatting has changed.
					if(jobj instanceof JetRptQueryComponent &&
						!(pt.isChangeByOther() || pt.isChangeByBL() || pt.isChagneByFmtt()))
						continue;

					String pn = pt.getName();

					if(jobj instanceof JetRptArea) {
						// When UseDefault is on, the properties in the class's use-default list
						// are skipped.
						if(!((JetRptArea)jobj).isDefaultTypeArea() && ((JetBoolean)((JetRptArea)jobj).nameToProperty("UseDefault")).booleanValue()) {
							if(JetRptArea.getUseDefaultCtrlPropNames().contains(pn))
								continue;
						}
					} else if(jobj instanceof JetRptAreaDBText) {
						if(((JetBoolean)((JetRptAreaDBText)jobj).nameToProperty("UseDefault")).booleanValue()) {
							if(JetRptAreaDBText.getUseDefaultCtrlPropNames().contains(pn))
								continue;
						}
					} else if (jobj instanceof JetRptAreaText) {
						if(((JetBoolean)((JetRptAreaText)jobj).nameToProperty("UseDefault")).booleanValue()) {
							if(JetRptAreaText.getUseDefaultCtrlPropNames().contains(pn))
								continue;
						}
					}

					// Properties not changed by another object, a business view or formatting are
					// resolved in this block, and it always ends in continue. Only dynamically
					// changed properties reach the code after it.
					if (!(pt.isChangeByOther() || pt.isChangeByBL() || pt.isChagneByFmtt())){
						if (pt instanceof JetColumnable || pt instanceof JetBLColumnable){//ColumnName, others
							boolean bGroupNeedConcern = false;
							JetContainable parent;
							boolean bGo = true;
							boolean bBL = false;
							JetProperty columnNameTemp = null;
							// These master-side properties of fields and pictures are checked
							// against the query before they are resolved.
							if((jobj instanceof JetRptField || jobj instanceof JetRptPicture) && (pn.equals("MasterJoin")||pn.equals("MasterCols")||pn.equals("ParaValueInMaster"))){
								bGroupNeedConcern = true;
							}

							// If a plain column property has a business view counterpart, the
							// counterpart is used and the plain one is dropped from cols.
							if (pt instanceof JetColumnable) {
								//if exist the corresponding BlColumnName
								columnNameTemp = ReportTools.getBLPropertyUseColumnName(jobj, pt.getName());
								if (columnNameTemp != null) {
									pt = columnNameTemp;
									bBL = true;
									cols.remove(pt);
									pn = pt.getName();
								}
							} else {
								// A business view property is used only if ReportTools.useProperty
								// accepts it, and its plain counterpart is then dropped.
								if (!ReportTools.useProperty(pt)) {
									continue;
								}
								bBL = true;
								String columnName = ColumnableMapping.getColumnNameByBLColumnName(jobj, pn);
								if (columnName != null) {
									JetProperty property = jobj.nameToProperty(columnName);
									if (property != null) {
										cols.remove(property);
									}
								}
							}

							if (pt instanceof JetColumnName || pt instanceof JetBLColumnName){
								String colValue = pt.toString();
								if(colValue == null || colValue.length() == 0)
									continue;
								parent = jobj.getParent();
								boolean checkSub = false;
								// A sub link directly under a non-subreport data container feeds
								// the parent info, and its sub column is marked as provided. bGo
								// is cleared so the main column is not resolved a second time.
								if(jobj instanceof JetRptSubLink){
									if(parent instanceof JetRptDataContainer && !(parent instanceof JetRptSubReport)){
										bGo = false;
										this.append(jobj, colValue, parentInfo);
										String subMapColumn = ((JetRptSubLink)jobj).subColumn.get();
										if(vSubCols == null){
											vSubCols = new Vector();
											pInfo.setSubCols(vSubCols);
										}
										ReportTools.addMappingNames(vSubCols, subMapColumn);
										pInfo.addparamsHasDataProvider(subMapColumn);
									}else{
										bGroupNeedConcern = true;

										// Only the first non-zero isColumn other than 5 maps a
										// column to its report set. Group mappings and the auto
										// parameter list are taken from the first link of a report
										// set. Later links only add group keys that are still
										// missing.
										if(parent instanceof JetRptSubReport && jobj instanceof JetRptParamLink){
											String grpName = ((JetRptSubReport)parent).reportSet.get();

											int paramSForValue = ((JetRptParamLink)jobj).isColumn.get();
											if(paramSForValue > 0){
												if(getParamToSubRpt().get(colValue) == null && paramSForValue != 5)
													getParamToSubRpt().put(colValue, grpName);
												Map avlGroups = ObjectLogicFactory.getSubReportLogic().getSubreportGroupFieldMapping((JetRptSubReport)parent);
												Object existingGroups = getSubRptAvlGrp().get(grpName);
												if(existingGroups == null){
													getSubRptAvlGrp().put(grpName, new Hashtable(avlGroups));
													TYPE_CONTAINER_FILTER_BROWSER().put(grpName, ((JetRptSubReport)parent).paramListAuto);

													getSubRptImpParmVal().put(grpName, ((JetRptSubReport)parent).importParamValues.get());
												}else{
													Map tempMap = (Map)existingGroups;
													Object[] keys = avlGroups.keySet().toArray(new Object[0]);
													for(int i=0; i<keys.length; i++)
														if(!tempMap.containsKey(keys[i]))
															tempMap.put(keys[i], avlGroups.get(keys[i]));
												}
											}

											// Main columns are appended per report set, with
											// duplicates kept. Sub columns are stored upper-cased
											// and only once.
											Vector vTemp = (Vector)getSubRptParams().get(grpName);
											if(vTemp == null){
												vTemp = new Vector();
												getSubRptParams().put(grpName, vTemp);
											}
											vTemp.addElement(((JetRptParamLink)jobj).mainColumn.get().toUpperCase());
											String mCol = ((JetRptParamLink)jobj).subColumn.get().toUpperCase();
											if(!getSubRptLinkParams().contains(mCol))
												getSubRptLinkParams().add(mCol);

											// checkSub compares case-insensitively, so a sub
											// column "p_year" matches a value "P_YEAR".
											if(mCol != null && mCol.equalsIgnoreCase(colValue))
												checkSub = true;
										}
									}
								}
								// Only plain column names are checked against the query. Business
								// view names skip this check. A missing dataset is raised here
								// only to be caught below and treated like a failed lookup.
								if(bGroupNeedConcern && !bBL){
									Vector vTemp = new Vector();
									// A value of only spaces leaves vTemp empty, so the column is
									// not resolved at all.
									if(colValue != null && !colValue.trim().equals(""))
										vTemp.addElement(colValue);
									if(vTemp != null && vTemp.size() > 0){
										Exception eh = null;
										try{
											REF_DBFIELD_QUALIFED(pInfo.dataSourceName, pInfo.uQueryName, vTemp);
											if(jetRptDataSet == null)
												throw new JRScheduleException(225018
														, new String[]{pInfo.container.getInstName(), "mappingName: " + colValue}, null);
										}catch(CannotFindQuery ex){
											eh = ex;
										}catch(InvalidEntityException e1){
											eh = e1;
										}catch(JRScheduleException e){
											eh = e;
										}
										if(eh != null){
											// In a parameter link whose sub column matches this
											// value, a name the query cannot find is still
											// accepted if the universe knows it as a parameter. It
											// is kept once in pNameInParamLink, and bGo stays true
											// so it is resolved below.
											if(checkSub){ //special deal with the param in subreport...
												JetUResourceEntity jEntity = universe.getAnyResourceByName(colValue);
												if(jEntity != null && (jEntity instanceof JetUParameter)){
													if(pInfo.pNameInParamLink == null)
														pInfo.pNameInParamLink = new Vector();
													if(!pInfo.pNameInParamLink.contains(colValue))
														pInfo.pNameInParamLink.addElement(colValue);
												}else{
													bGo = false;
													if(JRLog.isError(3))
														JRLog.error(3, "Deal with mappingName information on DataContainer ["
																+ container.getInstName()
																+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
																+ ". Info: " + eh.getMessage());
												}
											}else{
												bGo = false;
												if(JRLog.isError(3))
													JRLog.error(3, "Deal with mappingName information on DataContainer ["
															+ container.getInstName()
															+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
															+ ". Info: " + eh.getMessage());
											}
										}
									}else
										bGo = false;
								}
								if(bGo){
									colValue = bCompressNoRecord(jobj, colValue, pInfo, bBL, pn);
								}

								//here, should put the mappingNames in expression into ContainerInfo's member for use...
								if(jobj instanceof JetRptDBField &&
										(pn.equals("ColumnName") || pn.equals("BLColumnName")))
									setRuntimeColumnName((JetRptDBField)jobj, colValue);
								if(jobj instanceof JetRptCTAggInfo && pn.equals("RelativeField"))
									setRuntimeColumnName((JetRptCTAggInfo)jobj, colValue);
							}else if (pt instanceof JetVector){//orders, GroupBy, ...
								Vector vTemp = ((JetVector)pt).get();

								// SortBy, or its business view counterpart, on group panels,
								// charts and maps is not resolved here. Group panels handle SortBy
								// in their own branch below.
								if(jobj instanceof JetRptGroupPanel || jobj instanceof JetRptChartPlatform || jobj instanceof JetRptMap){
									String chartName="SortBy";
									if(bBL)
										chartName = ColumnableMapping.getBLColumnNameByColumnName(jobj, chartName);
									if(pt.getName().equals(chartName) || pt.getName().endsWith(chartName))
										bGo = false;
								}
								// When the query lookup fails or the vector is empty, none of its
								// values are resolved.
								if(bGroupNeedConcern){
									if(vTemp != null && vTemp.size() > 0){
										try{
											REF_DBFIELD_QUALIFED(pInfo.dataSourceName, pInfo.uQueryName, vTemp);
										}catch(CannotFindQuery ex){
											bGo = false;
											if(JRLog.isError(3))
												JRLog.error(3, "Deal with mappingName infomation on DataContainer ["
														+ container.getInstName()
														+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
														+ ex.getMessage());
										}catch(InvalidEntityException e){
											bGo = false;
											if(JRLog.isError(3))
												JRLog.error(3, "Deal with mappingName infomation on DataContainer ["
														+ container.getInstName()
														+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
														+ e.getMessage());
										}
									}else
										bGo = false;
								}
								if(bGo){
									String chartName="Value";
									if(bBL)
										chartName = ColumnableMapping.getBLColumnNameByColumnName(jobj, chartName);

									for(int i = 0; i < vTemp.size(); i++){
										String propValue = vTemp.elementAt(i).toString().toUpperCase();
										if(propValue != null && propValue.length() != 0){
											// Only the Value property passes its owning object.
											// Other vector properties pass null in its place.
											if(pt.getName().equals(chartName))
												bCompressNoRecord(jobj, propValue,pInfo, bBL, pn);
											else // need mappingName too
												bCompressNoRecord(null, propValue,pInfo, bBL, pn);
										}
									}
								}
							}else if(pt instanceof JetLink){
								JetLink lk = (JetLink)pt;

								// A report link collects main columns the same way as sub link
								// containers above, with the property name passed along. Any other
								// link resolves its column name only when it is non-empty.
								if(lk.linkReport()) {
									SubReportLinks srl = lk.getLink();
									if(srl != null && srl.links != null && srl.links.size() > 0) {
										JetObject ro = jobj;
										//climb up to the first data container which does not inherit its data
										while(ro != null && (!(ro instanceof JetRptDataContainer) || ReportTools.isRealDataInherit((JetRptDataContainer)ro)))
											ro = (JetObject)ObjectLogicFactory.getDataContainerLogic().getDataContainer(((JetRptObject)ro), true);
										String rcName = "";
										if(ro != null)
											rcName = ro.getInstName();
										else if(JRLog.isTrace(6))
											JRLog.trace(6, "Can not find root non-dataInherit data container when collecting" +
													" mappingName in link report's main column. Link object is: " + EngineTools.printObject(jobj));

										Hashtable mapMN = (Hashtable)linkMainColNameMap.get(rcName);
										if(mapMN == null) {
											mapMN = new Hashtable();
											linkMainColNameMap.put(rcName, mapMN);
										}
										boolean isBL = false;
										int nDBType = pInfo.getDataResourceType();
										if(nDBType == 2 || nDBType == 1)
											isBL = true;
										//collect subreport or drill sub links' mainColumns to affect the mappingNames and groupprams
										for(int i = 0; i < srl.links.size(); i++) {
											String mapName = null;
											JetRptSubLink jslink = (JetRptSubLink)srl.links.elementAt(i);
											boolean bBLName = false;

											String mcName = null;
											if(!isBL)
												mcName = jslink.mainColumn.get();
											else{
												bBLName = true;
												mcName = jslink.blMainColumn.get();
												if(StringTools.nullOrAllSpaces(mcName)){
													mcName = jslink.mainColumn.get();
													bBLName = false;
												}
											}



											//Crosstable link parameters are handled differently here.
											//[CrosstableLink]
											if (jobj instanceof JetRptCTAggField || jobj instanceof JetRptCTHdDBField) {
												if (mcName.startsWith("[") && mcName.endsWith("]") && mcName.indexOf("][")>0) {
													JRLog.trace(6, "[CrosstableLink] skip addMappingFld mainColumn=" + mcName);
													continue;
												} else {
													JRLog.trace(6, "[CrosstableLink] addMappingFld mainColumn=" + mcName + " (should be parameter)");
												}
											}

											String mn = bCompressNoRecord(jobj, mcName, pInfo, bBLName, pn);
											if(bBLName){
												mapMN.put(mcName.toUpperCase(), mn);
											}
										}
									}
								} else {
									String cn = lk.getColumnName();
									if(cn.length() > 0)
										bCompressNoRecord(jobj, cn, pInfo, false, pn);
								}
							}
						} else if (pt instanceof JetQualifyReference && jobj instanceof JetRptPageStart) {//to add enhanceMeasures into this container
							this.addEnhanceMeasure(parentContainer, parentInfo, container, pInfo, ((JetRptPageStart)jobj).getPagePanel(), bBrowse);
						}

						continue;
					}

					// For the container being parsed, a property whose data control type is 0 is
					// resolved against the parent container's info instead of its own.
					ContainerInfo pCInfo = pInfo;
					if(bCont && ReportTools.getDataContainerLogic((JetRptDataContainer)jobj).getDataControlType((JetRptDataContainer)jobj, pn) == 0
							&& bRealCont)
						pCInfo = parentInfo;

					String colName = null;
					// Formatting takes precedence over a business view change, which takes
					// precedence over any other change. The runtime column name is written only
					// when one of them produced a name.
					if (pt.isChagneByFmtt()){
						colName = bCompressNoRecord(jobj, pt.getChangeByFmttName().toUpperCase(), pCInfo, false, pn);

						String col = pt.getChangeByFmttName();
						if(jobj instanceof JetRptCTAggField
								|| jobj instanceof JetRptCTHdDBField){
							// Crosstab fields remember each formatting formula name once, in its
							// original case, even though resolution above uses the upper-cased
							// name.
							Vector vFmt = (Vector)pInfo.ctFldToFml.get(jobj);
							if(vFmt == null) {
								vFmt = new Vector();
								pInfo.ctFldToFml.put(jobj, vFmt);
							}
							if(!vFmt.contains(col)) {
								vFmt.add(col);
							}
						}
					} else if (pt.isChangeByBL()){
						colName = bCompressNoRecord(jobj, ((String)pt.getChangeByBL()).toUpperCase(), pCInfo, true, pn);
					}else if (pt.isChangeByOther()){
						colName = bCompressNoRecord(jobj, ((String)pt.getChangeByObject()).toUpperCase(), pCInfo, false, pn);
					}

					if(colName != null)
						setRuntimeColumnName(pt, colName);
				}

				// A sort container is registered only outside browse mode, under a parent that
				// supports browsing, and only when it has children.
				if(!bBrowse && jobj instanceof JetRptSortContainer){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetObject pObj = (JetObject)jobj.getParent();
					if(ReportTools.supportBrowseAction(pObj)){
						JetRptSortContainer sc = (JetRptSortContainer)jobj;
						Vector vChd = sc.getChildren();
						Object bFilter = null;
						Object bHasSelf = null;
						if(vChd.size() > 0){
							rptViewCenter.setBrowsSortContainer(pObj.getInstName(), sc);
						}
					}

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptSortContainer. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				}
				if(jobj instanceof JetRptDBField) {
					JetRptDBField dbf = (JetRptDBField)jobj;
					JetUResourceEntity formula = null;
					String colName = dbf.runtimeColumnName.get();
					Object obj1 = boundaryColor(pInfo , colName);
					if(obj1 instanceof JetUResourceEntity)
						formula = (JetUResourceEntity)obj1;
					if(dbf.format.get().toUpperCase().startsWith("UTF8"))
						pInfo.utf8ColumnNames.addElement(colName);
					boolean hasCanBeRecycled = false;
					// Subreport engines never set recycle status. Each detail panel computes its
					// recycle status once, and the refreshed flag prevents a repeat for its other
					// fields.
					if(dbf.cacheValue.get() && !(this instanceof JSubReportEngine) && jobj.getParent() instanceof JetRptDetailPanel) {//recycle
						if(jobj.getParent() != null && jobj.getParent() instanceof JetRptDetailPanel){
							JetRptDetailPanel dp = (JetRptDetailPanel)jobj.getParent();
							if(!dp.isRefreshed()){
								DSObjectRecycler.setRecycleStatus(dp);
								dp.setRefreshed(true);
							}

							hasCanBeRecycled = dp.canBeRecycled();
						}
					}

					// A field that is cached, not in a recyclable detail panel, and has a format
					// not changed by another object is checked for formulas. A global, summary,
					// page-variable, next/previous or no-record formula makes it unsaved. A
					// parameter in this position is an error.
					if((!hasCanBeRecycled) && dbf.cacheValue.get() && (!dbf.format.isChangeByOther())){
						if(formula != null && formula instanceof JetUFormula) {
							boolean bCzfField = false;
							try {
								JetRptFormula formulaT = new JetRptFormula();
								formulaT.setDataSource(((JetUFormula)formula).getDatabase());
								formulaT.setName(((JetUFormula)formula).getResourceName());
								formulaT.setExpression(((JetUFormula)formula).getExpression());
								formulaT.setFormulaInfo(((JetUFormula)formula).formulainfo);
								formulaT.setColDesc(((JetUFormula)formula).getColDesc());

								boolean bCzGlobal = formulaT.isGlobal();
								boolean bCzSumFormula = formulaT.isSumFormula();
								boolean bCzPageCots = formulaT.usePageVars();
								boolean bCzNextPrev = formulaT.isNextPrev();
								boolean bCzNoRecordCalled = formulaT.isNoRecordCalled();

								if(bCzGlobal || bCzSumFormula || bCzPageCots || bCzNextPrev || bCzNoRecordCalled)
									bCzfField = true;
							} catch(NullPointerException e) {
								if(JRLog.isError(3))
									JRLog.error(3, "The formula [" + colName + "] has syntax errors" +
											" when processing setBeSave for formula.");
							}
							if(bCzfField)
								((JetRptDBField)jobj).setSaved(false);
						} else if(formula != null && formula instanceof JetUParameter){
							throw new UserException(225017, new String[]{((JetUParameter)formula).getResourceName()}, null);
						}
					} else if(!(container instanceof JetRptReportBody || container instanceof JetRptParagraph
							|| container instanceof JetRptTextBox || container instanceof JetRptTabular
							|| container instanceof JetRptTabularCell))
						((JetRptDBField)jobj).setSaved(false);

					// Each field maps to its runtime column name as it stands after the property
					// pass above.
					Hashtable htSummaryInfo = pInfo.getFldSummaryInfo();
					if(htSummaryInfo == null){
						htSummaryInfo = new Hashtable();
						pInfo.setFldSummaryInfo(htSummaryInfo);
					}
					htSummaryInfo.put(jobj, ((JetRptDBField)jobj).runtimeColumnName.get());
				} else if(jobj instanceof JetRptParameterField){
					JetUResourceEntity formula = null;
					Object obj1 = getResourceEntity(pInfo, ((JetRptParameterField)jobj).param.get());
					if(obj1 instanceof JetUResourceEntity)
						formula = (JetUResourceEntity)obj1;
					if(formula != null && formula instanceof JetUFormula)
						throw new UserException(225017, new String[]{((JetUFormula)formula).getResourceName()}, null);
					if(JRLog.isTrace(5)){
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptParameterField. o = "
								+ EngineTools.printObject(jobj));
					}
				} else if(jobj instanceof JetRptGroupFilter){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					// A leading '@' or ':' is stripped, then surrounding double quotes. For
					// example, @"TOTAL" becomes TOTAL. The name is appended only if it resolves to
					// an entity.
					String colName = ((JetRptGroupFilter)jobj).exp2.get();
					if(colName.startsWith("@") || colName.startsWith(":")){
						colName = colName.substring(1);
						if(colName.startsWith("\"") && colName.endsWith("\""))
							colName = colName.substring(1, colName.length() - 1);
					}


					JetUResourceEntity formula = null;
					Object obj1 = getResourceEntity(pInfo, colName);
					if(obj1 instanceof JetUResourceEntity)
						formula = (JetUResourceEntity)obj1;
					if(formula != null){
						append(jobj, colName, pInfo);
					}

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptGroupFilter. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}
				} else if(jobj instanceof JetRptGroupPanel){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetRptGroupPanel gp = (JetRptGroupPanel)jobj;
					//handle with SortInfo for groupPanel...
					SortInfo sInfo = getSortInfoByOther(gp.getInstName());
					if(sInfo != null && sInfo.isValid())
						append(jobj, sInfo.getSortBy(), pInfo);
					if(!(gp instanceof JetRptReportPanel)){
						JetUResourceEntity formula = null;
						String gpbyinfo = JGroupInitializer.getBasedGroupByInfofromGroupPanel(gp, universe,
								pInfo.dataSourceName, pInfo.uQueryName, pInfo.blName);
						Object obj1 = getResourceEntity(pInfo, gpbyinfo);
						if(obj1 instanceof JetUResourceEntity)
							formula = (JetUResourceEntity)obj1;
						if(formula != null){
							if(formula instanceof JetUParameter)
								pInfo.groupParams.addElement(gpbyinfo);
						}
					}

					JetProperty pty = gp.nameToProperty("SortBy");
					Vector vTempSB = ((JetVector)pty).get();
					for(int i = 0; i < vTempSB.size(); i++){
						String sbCol = vTempSB.elementAt(i).toString().toUpperCase();

						JetUResourceEntity formula = null;
						Object obj1 = getResourceEntity(pInfo, sbCol);
						if(obj1 instanceof JetUResourceEntity)
							formula = (JetUResourceEntity)obj1;
						if(formula != null){
							if(formula instanceof JetUFormulaInterface){
								if(ReportTools.isUseDynamicSummary((JetUFormulaInterface)formula)) {
									// A dynamic-summary sort formula is keyed per group panel. For
									// example, TOTAL in panel GP1 gives "TOTAL@_@GP1".
									sbCol = (sbCol +"@_@"+gp.getInstName()).toUpperCase();
									if (pInfo.htDynamicSummary == null) {
										pInfo.htDynamicSummary = new Hashtable();
									}
									pInfo.htDynamicSummary.put(sbCol, formula);
								}
								// The group panel must have at least one header, because the first
								// one is used here.
								blName(sbCol, (JetRptSection)gp.getHeaders().elementAt(0), pInfo);
							}
						}
						// Every sort column is added to the mapping fields, whether or not it
						// resolved.
						ReportTools.addMappingNames(pInfo.mappingFlds, sbCol);
					}

					JetBLColumnable blpty = ColumnableMapping.getBLColumnNameByColumnName(gp, (JetColumnable)pty);
					if(blpty != null){
						//if the group info use BL's resource
						Vector vTemp = ((JetVector)blpty).get();
						for(int i = 0; i < vTemp.size(); i++){
							String sbCol = vTemp.elementAt(i).toString().toUpperCase();
							JetUResourceEntity formula = null;
							boolean realDFormula = false;
							Object obj1 = getResourceEntity(pInfo, sbCol, true);
							if(obj1 instanceof BLNode){
								int origin = ((BLNode)obj1).getElementType();
								// Element types 7 and 4 are replaced by the mapping name they
								// refer to. Type 5 is handled as a formula even without a universe
								// entity.
								if((origin == 7) || (origin == 4)){
									if(obj1 instanceof JetRptFlyFormula){
										sbCol = ((JetRptFlyFormula)obj1).getMappingName().toUpperCase();
										obj1 = ((JetRptFlyFormula)obj1).getJetUFormula();
									}else{
										sbCol = ((DataElementInfo)obj1).getRefMappingName();
										obj1 = getResourceEntity(pInfo, sbCol, false);
									}
								}else if(origin == 5) {
									realDFormula = true;
								}
							}
							if(obj1 instanceof JetUResourceEntity)
								formula = (JetUResourceEntity)obj1;
							if((formula != null && formula instanceof JetUFormulaInterface) || realDFormula){
								if(ReportTools.isUseDynamicSummary((JetUFormulaInterface)formula) || realDFormula) {
									sbCol = (sbCol+"@_@"+gp.getInstName()).toUpperCase();
									if(pInfo.htDynamicSummary == null) {
										pInfo.htDynamicSummary = new Hashtable();
									}
									pInfo.htDynamicSummary.put(sbCol, obj1);
								}
								blName(sbCol, (JetRptSection)gp.getHeaders().elementAt(0), pInfo);
							}
							ReportTools.addMappingNames(pInfo.mappingFlds, sbCol);
						}
					}
					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptGroupPanel. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				} else if(jobj instanceof JetRptMap){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetRptMap map = (JetRptMap)jobj;

					JetUResourceEntity jEntity = null;
					String gpbyinfo = JGroupInitializer.getBasedGroupByInfofromMap(map, universe,
							pInfo.dataSourceName, pInfo.uQueryName, pInfo.blName);
					boolean isCol = false;
					if(gpbyinfo != "") {
						isCol = true;
					}
					if(isCol) {
						Object obj1 = getResourceEntity(pInfo, gpbyinfo);
						if(obj1 instanceof JetUResourceEntity)
							jEntity = (JetUResourceEntity)obj1;
						if(jEntity != null){
							if(jEntity instanceof JetUParameter)
								pInfo.groupParams.addElement(gpbyinfo);
						}
					}

					SpecialFunction jsf = null;
					if(map.getSpecialFunction() != null)
						jsf = map.getSpecialFunction();

					GroupStructionInfo root = new GroupStructionInfo("", (JetRptMap)null, (SpecialFunction)null, "",
							(GroupStructionInfo)null);
					GroupStructionInfo gp = null;
					if(isCol)
						gp = new GroupStructionInfo(gpbyinfo, map, jsf, map.getInstName(), root);
					if(isCol){
						boolean isBLCol = false;
						if(ReportTools.getBLPropertyUseColumnName(map, "SortBy") != null)
							isBLCol = true;
						abs(gp, pInfo, isBLCol);
					}
					// The map's group tree becomes the group info only when the map is the
					// container being parsed. The tree is a root with at most one child.
					if(pInfo.container.getInstName().equals(map.getInstName()))
						pInfo.setGroupInfo(root);

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptMap. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				} else if(jobj instanceof JetRptSubReport){

					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}


					JetRptSubReport jreport = (JetRptSubReport)jobj;
					vecSubReports.addElement(jreport);
					if(vSubInstNames == null){
						vSubInstNames = new Vector();
						pInfo.setSubRptInstNames(vSubInstNames);
					}
					vSubInstNames.addElement(jreport.getInstName());
					//add params of the policy of the current database.
					String dbName = jreport.sourceName.get();
					String querName = jreport.queryName.get();
					String policyName = jreport.security.get();
					String uName = getUserName();
					PermissionManager pm = null;
					JetUDatabase jud = null;
					// A blank source name uses the default database, but paramInSubSec still
					// records the name as given.
					if(StringTools.nullOrAllSpaces(dbName))
						jud = universe.getDatabase();
					else
						jud = universe.getDatabase(dbName);
					JetPolicy policy = null;
					try{
						// Without a security context, a permission manager needs a non-blank user
						// name, a policy name and a database. Lookup errors are logged and leave
						// the policy null.
						if(secCxt == null){
							if(!StringTools.nullOrAllSpaces(uName)
									&& policyName != null && policyName.trim().length() > 0 && jud != null)
								pm = new PermissionManager(jud, uName, policyName);
						}else
							pm = new PermissionManager(jud, policyName, secCxt);
						if(pm != null && pm.isValidRLS())
							policy = pm.getRLSPolicy();
					}catch (JPermissionLinkException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					}catch (JPolicyLinkException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					} catch (NotOwnerException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					} catch (SecurityEntryException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					}
					if(policy != null){
						Vector polyParams = RLSTools.getParamsInPolicy(jud, querName, policy);
						int iParamNum = polyParams.size();
						for(int i = 0; i < iParamNum; i++){
							String paramName = (String)polyParams.elementAt(i);
							append(jobj, paramName, pInfo);
							// The first database recorded for a parameter name is kept.
							if(!paramInSubSec.containsKey(paramName))
								paramInSubSec.put(paramName, dbName);
						}
					}

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptSubReport. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}


				} else if(jobj instanceof JetRptChartPlatform){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetRptChartPlatform jchart = (JetRptChartPlatform)jobj;
					boolean bcol = jchart.isBVData.get();
					chart.ChartDefinition chartDef = jchart.getChartDefinition();
					String s = chartDef.getSeries();
					String c = chartDef.getCategory();
					String[] yFields = chartDef.getIndexedFieldNames();
					int y1Size = chartDef.getY1Datasets().size();
					String m = chartDef.getMotionField();
					boolean hasParam = false;
					Vector vTemp = null;
					if(s != null){
						s = asList(jobj, s.toUpperCase(), pInfo, bcol);

						vTemp = new Vector();
						vTemp.addElement(s);

						if(s != null && !s.trim().equals("")){
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, s);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null){
								if(jEntity instanceof JetUParameter){
									pInfo.groupParams.addElement(s.toUpperCase());
									if(!hasParam)
										hasParam = true;
								}
							}
						}
					}
					// Each runtime property is set only when it differs, and it is cleared when
					// the chart has no such field.
					if(vTemp != null){
						if(!vTemp.equals(jchart.runtimeSeries.get()))
							jchart.runtimeSeries.set(vTemp);
					}else
						jchart.runtimeSeries.clear();

					vTemp = null;
					if(c != null){
						c = asList(jobj, c.toUpperCase(), pInfo, bcol);
						vTemp = new Vector();
						vTemp.addElement(c);

						if(c != null && !c.trim().equals("")){
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, c);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null){
								if(jEntity instanceof JetUParameter){
									pInfo.groupParams.addElement(c.toUpperCase());
									if(!hasParam)
										hasParam = true;
								}
							}
						}
					}
					if(vTemp != null){
						if(!vTemp.equals(jchart.runtimeCategory.get()))
							jchart.runtimeCategory.set(vTemp);
					}else
						jchart.runtimeCategory.clear();
					vTemp = null;
					if(m != null){
						m = asList(jobj, m.toUpperCase(), pInfo, bcol);
						vTemp = new Vector();
						vTemp.addElement(m);
						if(m != null && !m.trim().equals("")){
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, m);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null){
								if(jEntity instanceof JetUParameter){
									pInfo.groupParams.addElement(m.toUpperCase());
								}
							}
						}
					}
					if(vTemp != null){
						if(!vTemp.equals(jchart.runtimeMotion.get()))
							jchart.runtimeMotion.set(vTemp);
					}else
						jchart.runtimeMotion.clear();

					SpecialFunction sSpecFunc = null;
					SpecialFunction cSpecFunc = null;
					// A data-inherited chart parsed as its own container takes special functions
					// from its stored group panels. With two panels the first gives the series and
					// the second the category. With one panel it gives only the category.
					if(ReportTools.isRealDataInherit(jchart) && pInfo.container.getInstName().equals(jchart.getInstName())){
						Object tempObj = null;
						if(addDataContainerNode != null){
							Vector vDcs = (Vector)addDataContainerNode.get(jchart.getInstName());
							if(vDcs != null && vDcs.size() > 0){
								if(vDcs.size() > 1){
									sSpecFunc = ((JetRptGroupPanel)vDcs.elementAt(0)).getSpecialFunction();
									cSpecFunc = ((JetRptGroupPanel)vDcs.elementAt(1)).getSpecialFunction();
								}else{
									cSpecFunc = ((JetRptGroupPanel)vDcs.elementAt(0)).getSpecialFunction();
								}
							}
						}
					}
					// If the chart defines either special function, it replaces both, even with
					// null.
					if(!(jchart.getSeriesSpecialFunction() == null && jchart.getCategorySpecialFunction() == null)){
						cSpecFunc = jchart.getCategorySpecialFunction();
						sSpecFunc = jchart.getSeriesSpecialFunction();
					}
					SpecialFunction mSpecFunc = jchart.getMotionFieldSpecialFunction();

					GroupStructionInfo root = new GroupStructionInfo("", (JetChartGroupInfo)null, (SpecialFunction)null, "",
							(GroupStructionInfo)null);
					GroupStructionInfo gpMotion = null;
					GroupStructionInfo gp = null;
					Object tempObj = null;
					// Without a category no tree is built. Detail charts get a single root with
					// the category group info.
					if(c != null){
						if( !chartDef.isDetail()){	//the group tree is built in the order: motion, series, category
							if(m != null){
								gpMotion = new GroupStructionInfo(m, jchart.motionGroupInfo
										, mSpecFunc, jchart.getInstName() + "_motion", root);
								abs(gpMotion, pInfo, bcol);
							}
							if(s != null){
								gp = new GroupStructionInfo(s, jchart.seriesGroupInfo
										, sSpecFunc, jchart.getInstName() + "_series", (gpMotion == null ? root : gpMotion));
								abs(gp, pInfo, bcol);
								gp = new GroupStructionInfo(c, jchart.categoryGroupInfo
										, cSpecFunc, jchart.getInstName()
										+ "_category", gp);
								abs(gp, pInfo, bcol);
							}else{
								gp = new GroupStructionInfo(c, jchart.categoryGroupInfo
										, cSpecFunc, jchart.getInstName()
										+ "_category", (gpMotion == null ? root : gpMotion));
								abs(gp, pInfo , bcol);
							}
						}else
							root = new GroupStructionInfo("", jchart.categoryGroupInfo, null, "", null);
					}

					if(pInfo.container.getInstName().equals(jchart.getInstName()))
						pInfo.setGroupInfo(root);


					Vector vValues = null;
					tempObj = null;
					Hashtable htaggVals = new Hashtable();
					Vector vdefaultAvl = new Vector();
					Vector vy1Values = new Vector();
					htaggVals.put(new Integer(0), vdefaultAvl);
					// Values are split by position. For example, with 5 y fields and y1Size 3, key
					// 0 holds the first 3 and key 1 the last 2. Key 1 exists only when there are
					// more fields than y1Size.
					if(yFields.length > y1Size){
						htaggVals.put(new Integer(1), vy1Values);
					}
					for(int i = 0; i < yFields.length; i++){
						String colValue = null;
						if(yFields[i] != null){
							colValue = yFields[i].toUpperCase();
							colValue = asList(jobj, colValue, pInfo, bcol);
						}

						// Null y fields are kept as null entries so positions stay aligned.
						if(vValues == null)	vValues = new Vector();
						vValues.addElement(colValue);
						if(i <= y1Size - 1)
							vdefaultAvl.addElement(colValue);
						else
							vy1Values.addElement(colValue);
					}
					Hashtable htSummaryInfo = pInfo.getChartSummaryInfo();
					if(htSummaryInfo == null){
						htSummaryInfo = new Hashtable();
						pInfo.setChartSummaryInfo(htSummaryInfo);
					}
					htSummaryInfo.put(jobj, htaggVals);

					if(vValues != null){
						if(!vValues.equals(jchart.runtimeValue.get()))
							jchart.runtimeValue.set(vValues);
					}else
						jchart.runtimeValue.clear();

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for chart. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				}else if(!pInfo.hasSpecFldsForTotal() && jobj instanceof JetRptSystemField){
					int fType = ((JetRptSystemField)jobj).fieldType.intValue();
					if(fType == 17 || fType == 18)
						pInfo.setHasSpecFldsForTotal(true);
				}else if(jobj instanceof JetRptChartShValExpCtrlItem) {
					JetRptChartShValExpCtrlItem ci = (JetRptChartShValExpCtrlItem)jobj;
					JetFilterExpression expression = ci.getJFilterExpression();
					if(expression != null) {
						List lExpressioins = JetFilterExpressionToolKit.getAllVariableExpressions(expression);
						boolean isDF = false;
						List[] ps = JetFilterExpressionToolKit.getFilterGroupedResourceListDetail(expression);
						for(int i = 0; i < ps.length; i++){
							List lT = ps[i];
							// Only the group at the REF_DBFIELD_QUALIFED index is passed with the
							// flag set.
							isDF = (i == JetFilterExpressionToolKit.REF_DBFIELD_QUALIFED);
							for(int j = 0; j < lT.size(); j++){
								String dConFName = (String)lT.get(j);
								dConFName = dConFName.toUpperCase();

								String sTempMN = dConFName;
								sTempMN = asList(jobj, sTempMN, pInfo, isDF);
							}
						}

						String localFormulaCheckName = null;
						String refFormulaCheckName = null;
						if(lExpressioins != null){
							for(int i=0; i<lExpressioins.size(); i++){
								JetVariableExpression varExpr = (JetVariableExpression)lExpressioins.get(i);
								int varType = varExpr.getType();
								// For formula variables, both the formula's parameters and the
								// query's parameters are registered. For reference variables only
								// the query's parameters are registered. The return values of
								// asList are not used.
								if(varType == 32896){
									JetFormulaExpression formulaExpr = (JetFormulaExpression)varExpr;
									String formulaName = formulaExpr.getFormulaName(); // formula name
									QueryInfo qi = formulaExpr.getQueryInfoProperty().convertToQueryInfo(); // query name
									Object res = ReportTools.getResourceEntity(universe, qi.getDSName(),
											qi.getQueryName(), formulaName, null, false);
									if(res instanceof JetUFormulaInterface){
										List paraNameList = ReportTools.getParamNameList(universe, qi.getDSName(), (JetUFormulaInterface)res);
										for(int e=0; e<paraNameList.size(); e++) {
											String paraName = (String)paraNameList.get(e);
											paraName = asList(jobj, paraName, pInfo, false);
										}
									}
									String[] params = getReportSetCenter().getQueryParamsWithCache(qi.getDSName(), qi.getQueryName());
									if(params != null){
										for(int e=0; e<params.length; e++) {
											asList(jobj, params[e], pInfo, false);
										}
									}
								}else if(varType == 32800){
									JetReferenceExpression referExpr = (JetReferenceExpression)varExpr;
									referExpr.getAtrributeName();
									QueryInfo qi = referExpr.getQueryInfoProperty().convertToQueryInfo(); // query name
									String[] params = getReportSetCenter().getQueryParamsWithCache(qi.getDSName(), qi.getQueryName());
									if(params != null){
										for(int e=0; e<params.length; e++) {
											asList(jobj, params[e], pInfo, false);
										}
									}
								}
							}
						}

					}
				}

				// The first section or table header child is used. Sort columns that are formulas
				// are skipped when there is no header.
				if(jobj instanceof JetRptSectionObject || jobj instanceof JetRptNewTable){
					Vector vSortBy = ((JetVector)jobj.nameToProperty("SortBy")).get();
					JetRptSection header = null;
					Vector vChildren = jobj.getChildren();
					for(int i = 0; i < vChildren.size(); i++){
						if(vChildren.elementAt(i) instanceof JetRptSectionHeader){
							header = (JetRptSectionHeader)vChildren.elementAt(i);
							break;
						}
						if(vChildren.elementAt(i) instanceof JetRptTableHeader){
							header = (JetRptTableHeader)vChildren.elementAt(i);
							break;
						}
					}
					if(vSortBy != null){
						for(int i = 0; i < vSortBy.size(); i++){
							String sbCol = vSortBy.elementAt(i).toString().toUpperCase();
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, sbCol);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null && jEntity instanceof JetUParameter)
								pInfo.groupParams.addElement(sbCol);
							else if(jEntity != null && jEntity instanceof JetUFormulaInterface && header != null)
								blName(sbCol, header, pInfo);
						}
					}
				}
				if(jobj instanceof JetRptParallelDetailPanel || jobj instanceof JetRptParallelGroupPanel)
					pInfo.bParallel = true;
			}

			if(JRLog.isTrace(5)){
				end = System.currentTimeMillis();
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent when do iterater end...  root = " + EngineTools.printObject(obj)
						+ ",  [ELAPSED]: " + new Long(end - start).toString() + " ms");
			}

		}catch(UserException ue){
			// A UserException from anywhere in the walk, such as a cached parameter field, is
			// rethrown as code 225006 with the container's instance name. Other exceptions
			// propagate unchanged.
			throw new JRScheduleException(225006, new String[]{container.getInstName()}, ue);
		}

		// Filter and cube collection run only when obj is the container itself. The recursive call
		// for a page panel passes a different obj and skips this block.
		if(obj == container){

			if(container instanceof JetRptCTCrossTab && pInfo.isCubeAble()){
				long start1 = 0;
				long end1 = 0;
				if(JRLog.isTrace(5)){
					start1 = System.currentTimeMillis();
				}

				add((JetRptCTCrossTab)container, pInfo, jetRptDataSet);

				if(JRLog.isTrace(5)){
					end1 = System.currentTimeMillis();
					String preInfo = name();
					JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent for collectCubeInfo, o = "
							+ EngineTools.printObject(jobj) + ",  [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
				}

			}

			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent: deal with all of the mappingNames in all kinds of filter begin... container = "
						+ EngineTools.printContainerInfor(container));
			}

			// The browser filter is registered before the names in the browser filter are
			// collected, and the report filter comes last.
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION);
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL);
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK);

			//register the browser filter of the data container
			if(!bBrowse && ReportTools.supportBrowseAction(container)){
				Object boolfilter = null;
				IBooleanExpression browseExp = (IBooleanExpression)ObjectLogicFactory.getDataContainerLogic().getBrowserIExpression(container, 4098);
				if(browseExp != null)
					rptViewCenter.setBrowseFilter(container.getInstName(), browseExp);

			}

			//collect mappingNames in container filter : browser
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER);

			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5,
						preInfo + " JEngineInitializer.parseComponent: collect mappingNames in browser filter about rptDataContainer end. container = "
						+ EngineTools.printContainerInfor(container));
			}

			//collect mappingNames in the report filter
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_REPORT_FILTER);

			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent: deal with all of the mappingNames in all kinds of filter end.  container = "
						+ EngineTools.printContainerInfor(container));
			}
		}

		// Deferred containers are handled only after the walk, in reverse order of discovery,
		// against the current container's info.
		while(!diffContainers.empty()){
			JetRptDataContainer dc1 = (JetRptDataContainer)diffContainers.pop();
			if(dc1 != container)
				addMappingNames(container, pInfo, dc1, bBrowse);
		}

	}
}
