/*
 * Builds the chains of group models that the engine uses to break, sort, limit and filter data for
 * group panels, section objects, tables, charts and maps. The createGroupModel overloads read a
 * container's group, sort, top/bottom-N and, where present, filter settings. Any name that matches
 * a report parameter is replaced by that parameter's value. Columns resolve to DbColDesc entries
 * cached in the ContainerInfo's used-column table, and each new model is linked to its
 * predecessor. Special grouping functions become a pair of spec formulas appended to vectors in
 * the ContainerInfo, so those vectors and the column cache are state shared and mutated across
 * calls. convertGroupModel copies a model with its processing columns moved into the group and
 * sort slots, and createSortGroup and createSortGroups turn plain sort lists into chains of
 * sort-only models.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbNumber;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetVector;
import jet.dataengine.api.SumrySpecKeyTool;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.NormalGroupBreaker;
import jet.dataengine.groupengine.ParaGroupModel;
import jet.dataengine.groupengine.ParaLeafGroupModel;
import jet.dataengine.groupengine.RangGroupBreaker;
import jet.exception.UserException;
import jet.formula.Aggregation;
import jet.formula.ParamDesc;
import jet.formula.RecAggregation;
import jet.formula.SpecFormula;
import jet.formula.SpecFormulaDateTime;
import jet.formula.SpecFormulaGroupName;
import jet.formula.SpecFormulaInfo;
import jet.formula.SpecFormulaNum;
import jet.formula.SpecFormulaString;
import jet.formula.SpecFormulaValueChange;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.gmap.JetRptGMap;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.Scope;
import jet.report.specialFunc.SpecialFunction;
import jet.report.specialFunc.grpByRange.DateTimeIntervalGrpBy;
import jet.report.specialFunc.grpByRange.GroupByRange;
import jet.report.specialFunc.grpByRange.NumbericIntervalGrpBy;
import jet.report.specialFunc.grpByRange.StringIntervalGrpBy;
import jet.report.table.JetRptNewTable;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.SectionObjectLogic;
import jet.reportLogic.objectLogic.TableLogic;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.engine.infocenter.SortInfo;
import jet.rptservice.util.GroupLevelInfo;
import jet.rptservice.util.GroupStructionInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.DbValueComparer;

/**
 * Holds only static builders; all state they touch lives in the ContainerInfo, the engine and the
 * models passed in.
 */
public class JGroupInitializer {

	/**
	 * Returns the panel's stored N, unless that value is marked as changed by another object and
	 * names one; then the report parameter of that name supplies N, its value cast to DbNumber.
	 * Example: stored 10, linked to a parameter whose value is 3, gives 3.
	 */
	private static int resolvePanelSelectN(JetRptGroupPanel panel, JReportEngine engine){
		int selectN = -1;
		
		JetNumber selectN_DT = panel.selectN;
		selectN = selectN_DT.get();

		String sby = selectN_DT.getChangeByObjectName();
		if (selectN_DT.isChangeByOther() && sby != null){
			ParamDesc pd = engine.getParameter(sby);
			selectN = ((DbNumber)pd.getValue()).intValue();						
		}
		
		return selectN;
	}

	/**
	 * Only section objects and new tables carry their own selectN. Any other container type keeps
	 * -1.
	 */
	private static int resolveContainerSelectN(JetRptDataContainer container, JReportEngine engine){
		int selectN = -1;
		
		JetNumber selectN_DT = null;		
		if(container instanceof JetRptSectionObject){
			selectN_DT = ((JetRptSectionObject)container).selectN;
		}else if(container instanceof JetRptNewTable){
			selectN_DT = ((JetRptNewTable)container).selectN;		
		}
		if(selectN_DT == null){
			return selectN;
		}

		selectN = selectN_DT.get();
		
		String sby = selectN_DT.getChangeByObjectName();		
		if(selectN_DT.isChangeByOther() && sby != null){
			ParamDesc pd = engine.getParameter(sby);
			// When no parameter of that name exists, the stored N stays in force.
			if(pd != null){
				selectN = ((DbNumber)pd.getValue()).intValue();
			}
		}
		
		return selectN;		
	}

	/**
	 * Resolves N the same way as for panels, but from a group-structure node, the form charts and
	 * maps use below.
	 */
	private static int resolveGroupSelectN(GroupStructionInfo node, JReportEngine engine){
		int selectN = -1;
		
		JetNumber selectN_DT = node.selectN;
		selectN = selectN_DT.get();

		String sby = selectN_DT.getChangeByObjectName();		
		if (selectN_DT.isChangeByOther() && sby != null){
			ParamDesc pd = engine.getParameter(sby);
			selectN = ((DbNumber)pd.getValue()).intValue();						
		}
		
		return selectN;		
	}
	
	/**
	 * A missing skip setting counts as a skip of zero.
	 */
	private static int resolveSelectSkip(GroupStructionInfo node) {
		return node.selectSkip == null ? 0 : node.selectSkip.get();
	}

	/**
	 * Builds one group model for a group panel, or for the report panel, which has no group-by,
	 * and links it after preModel. It resolves the group-by column and any special function and
	 * computes the order before grouping. It may push this column into preModel as its reprocess
	 * column and finds the next group panel, which supplies sort and top/bottom-N settings. It
	 * then creates a plain, leaf or parallel model and attaches its breaker, special function,
	 * filters and qualified name.
	 */
	public static final GroupModel createGroupModel(JetRptGroupPanel panel,
			JReportEngine engine, GroupModel preModel, int index, boolean isLeaf, ContainerInfo containerInfo)
					throws UserException 
	{
		// These come from containerInfo and are changed here: new column descriptors and spec
		// formulas are added to them, so later calls reuse and see them.
		Hashtable usedColDescs = containerInfo.getUsedColDescs();
		Vector specFormulas = containerInfo.getSpecFormulas();
		Vector specFormulasGName = containerInfo.getSpecFormulasGName();
		boolean bParallel = containerInfo.bParallel;

		DbColDesc sortColDesc = null;
		DbColDesc groupByColDesc = null;
		DbColDesc specFunc = null;
		DbColDesc specGroupName = null;
		int sortField = -1;
		String groupByName = null;
		String specFuncName = null;
		
		// The report panel skips this block, so its model keeps a null group column, no special
		// function, and no filters.
		if(!(panel instanceof JetRptReportPanel)){
			// get groupByName
			groupByName = getBasedGroupByInfofromGroupPanel(panel, engine.getUniverse(), containerInfo.dataSourceName,  containerInfo.uQueryName, containerInfo.blName);
			// A group-by name that matches a report parameter is replaced by that parameter's
			// value, upper-cased and trimmed, so a parameter can choose the grouping column at run
			// time.
			ParamDesc pd = engine.getParameter(groupByName);
			if (pd != null){
				groupByName = resolveParamValue(pd);
			}
	
			if (groupByName != null && groupByName.trim().length() > 0) {
				// Descriptors are cached by name in usedColDescs; the engine is asked for the SQL
				// type only on a cache miss, and the answer is stored for later lookups.
				groupByColDesc = (DbColDesc) usedColDescs.get(groupByName);
				if (groupByColDesc == null) {	// get col desc according to field name
					groupByColDesc = engine.getSQLType(containerInfo, groupByName);
					usedColDescs.put(groupByName, groupByColDesc);
				}
				//check if existing special function
				SpecialFunction specialFunction = panel.getSpecialFunction();
				if(specialFunction != null){
					// A special function becomes two formulas, one computing a group key column
					// and one computing its name column; both are appended to the container's
					// shared vectors, and their columns are stored on the model further down.
					SpecFormulaInfo specFInfo = buildSpecFormulaInfo(specialFunction);
					if(specFInfo != null){
						Object[] specFPair = buildSpecFormulaPair(groupByColDesc, specFInfo);
						
						SpecFormula specFormula = (SpecFormula)specFPair[0];
						specFunc = specFormula.getColDesc();
						specFormulas.addElement(specFormula);
						
						SpecFormulaGroupName plusGName = (SpecFormulaGroupName)specFPair[1];
						specGroupName = plusGName.getColDesc();
						specFormulasGName.addElement(plusGName);
						
						specFuncName = SumrySpecKeyTool.getSpecKey(specFInfo);
					}					
				}
			}
		}

		int sortOrderBefore = 0;
		// Group type 2 gets the specified-order breaker in configureBreaker, so no order before
		// grouping is applied; other types convert the groupOrder string through
		// GroupModel.getOrderForString.
		if(panel.groupType.get() == 2){
			sortOrderBefore = 0;
		}else{
			sortOrderBefore = GroupModel.getOrderForString(panel.groupOrder.get());						
		}
		
		int analyseType = 0;
		int selectN = -1;
		String keptName = null;
		
		// For HDS data sets the parent model is told to reorder by this group's column, and only
		// once, because the getReprocess() == null test keeps the first column set. A clone is
		// stored rather than the cached descriptor itself.
		if( preModel != null
				&& (preModel.getReprocess() == null )
				&& groupByColDesc != null
				&& sortOrderBefore != 3 
				&& containerInfo.dataSetType == ContainerInfo.DATASET_HDS){
			preModel.setReprocess((DbColDesc) groupByColDesc.clone());
			preModel.setReOrder(sortOrderBefore);
		}
		
		// Walks forward from this panel through the break-container chain to the next group panel,
		// or to null if none follows; that panel supplies this model's sort column, top/bottom N
		// and kept name.
		JetRptBreakContainer breaker_Contaoner = panel;
		do {
			breaker_Contaoner = breaker_Contaoner.nextBreakContainer();
		} while (breaker_Contaoner != null
				&& !(breaker_Contaoner instanceof JetRptGroupPanel));

		// When preModel already has a following model, the sort panel is taken from that model's
		// creator instead. With k siblings attached, nSibling is k+1 and getNSiblingContainer(k+2)
		// is asked for; for example, no sibling vector gives nSibling 1 and asks for container 2.
		if (preModel != null) {
			GroupModel myPreModel = null;
			if ((myPreModel = preModel.nextGroupModel()) != null) {
				Vector siblings = null;
				if (myPreModel instanceof ParaGroupModel) {
					siblings = ((ParaGroupModel) myPreModel).getSiblings();
				}
				int nSibling = siblings == null ? 1 : siblings.size() + 1;
				Object sbreaker_Contaoner = ((JetRptBreakContainer) myPreModel
						.getModelCreater())
						.getNSiblingContainer(nSibling + 1);
				if (sbreaker_Contaoner instanceof JetRptBreakContainer) {
					breaker_Contaoner = (JetRptBreakContainer) sbreaker_Contaoner;
				}
			}
		}
		
		JetRptGroupPanel sortObject = (JetRptGroupPanel)breaker_Contaoner;
		if(sortObject != null){		
			
			// A valid sort chosen at run time through the UI wins over design-time settings, and
			// it also turns sorting on when the panel's groupType is not 1.
			SortInfo siUI = engine.getSortInfoByOther(sortObject.getInstName());
			boolean hasSetting = false;
			if(siUI == null || !siUI.isValid()){
				hasSetting = false;				
			}else{
				hasSetting = true;
			}

			if(sortObject.groupType.get() == 1 || hasSetting){

				Vector vsSortBy = new Vector();
				Vector vsSortOrder = new Vector();
				
				if(hasSetting) { // use UI settings
					vsSortBy.addElement(siUI.getSortBy());
					if(siUI.isAsc()){
						vsSortOrder.addElement("ASCENDING");
					}else{
						vsSortOrder.addElement("DESCENDING");
					}							
				}else{
					Vector PropertyResult = null;
					// Design-time sort-by entries come from the business-logic SortBy property
					// when one exists, else from the panel's own sortBy; the sort orders always
					// come from the panel.
					JetProperty property = ReportTools.getBLPropertyUseColumnName(sortObject,"SortBy");
					if(property != null){
						PropertyResult = ((JetVector)property).get();

						for(int i = 0; i < PropertyResult.size(); i++){
							// we need assign the real column name to current model, in order to map the columns in current table.
							String blQualifyName = (String)PropertyResult.elementAt(i);
							Object uResourceEntity = engine.getResourceEntity(containerInfo, blQualifyName, true);					
							if(uResourceEntity instanceof BLNode){
								// Entries of element type 7 or 4 map to a real column name, which
								// is a fly formula's upper-cased mapping name or else the data
								// element's reference mapping name. Type 5 entries get the suffix
								// @_@ plus the panel instance name, the form getSortColDesc later
								// splits. Other types and entities that are not BLNodes add
								// nothing.
								int type = ((BLNode) uResourceEntity).getElementType();
								if (type == 7 || type == 4){
									String columnName = null;
									if (uResourceEntity instanceof JetRptFlyFormula){
										columnName = ((JetRptFlyFormula)uResourceEntity).getMappingName().toUpperCase();
									}else{
										columnName = ((DataElementInfo)uResourceEntity).getRefMappingName();
									}
									vsSortBy.addElement(columnName);
								}else if(type == 5){
									vsSortBy.addElement((blQualifyName + "@_@" + sortObject.getInstName()).toUpperCase());
								}
							}
						}
					}else{
						vsSortBy = sortObject.sortBy.get();
					}
					
					vsSortOrder = sortObject.sortOrder.get();
				}
				
				// Each sort-by name may be redirected through a parameter, but only the first
				// entry sets the sort column, and its order comes from the first sort-order
				// element.
				for (int i = 0; i < vsSortBy.size(); i++) {
					String value = ((String) vsSortBy.elementAt(i)).toUpperCase();			
					ParamDesc pd = engine.getParameter(value);
					if (pd != null){
						value = pd.getValue().toString().toUpperCase();
					}
					if (i == 0) {
						sortColDesc = getSortColDesc(value, containerInfo, engine, sortObject.getInstName());
						sortField = GroupModel
								.getOrderForString((String) vsSortOrder
										.elementAt(0));
					}
				}
			}
			
			// selectType is read even when no sort settings apply; the keep-others name is taken
			// only for types 1 and 2, the two that set a top or bottom N below.
			analyseType = ((Integer) sortObject.selectType.get()).intValue();
			selectN = resolvePanelSelectN(sortObject,engine);
			if((analyseType == 1 || analyseType == 2) 
					&& sortObject.keepOthers.get()){
				keptName = sortObject.othersName.get();
			}
		}

		// Example: selectType 1 with N resolved to 5 gives topN 5 and bottomN -1, and type 2 with
		// N 5 gives the reverse. An N of 0 under either raises UserException, and other types
		// leave both at -1.
		int topN = -1;
		int bottomN = -1;
		if (analyseType == 1) {
			topN = selectN;
			if(selectN == 0){
				throw new UserException( 225028 );
			}
		}else if(analyseType == 2){
			bottomN = selectN;
			if(selectN == 0){
				throw new UserException( 225028 );
			}
		}
		
		GroupModel model = null;
		// A leaf takes selectType and N from the section object bound to the panel, or else from
		// its table, replacing the sort panel's values. When neither exists, the sort panel's
		// values stay.
		if (isLeaf) {
			JetRptDataContainer container	= ((SectionObjectLogic) ReportTools.getDataContainerLogic(1)).getSectionObject(panel);
			if (container == null) {
				container	= ((TableLogic) ReportTools.getDataContainerLogic(3)).getTable(panel);
			}
			if (container != null) {
				if (container instanceof JetRptSectionObject) {
					analyseType = ((Integer)  ((JetRptSectionObject) container).selectType.get()).intValue();
				} else if (container instanceof JetRptNewTable) {
					analyseType = ((Integer)  ((JetRptNewTable) container).selectType.get()).intValue();
				}
				
				selectN = resolveContainerSelectN(container,engine);
			}
			
			if (analyseType == 1) {
				topN = selectN;
				if(selectN == 0){
					throw new UserException( 225028 );
				}
			}else if(analyseType == 2){
				bottomN = selectN;
				if(selectN == 0){
					throw new UserException( 225028 );
				}
			}
			
			// bParallel picks the Para* model classes, which need preModel cast to ParaGroupModel,
			// while a non-parallel chain uses the plain classes.
			if (!bParallel) {
				model = new LeafGroupModel(groupByColDesc,
						sortColDesc, preModel, index, topN, sortOrderBefore,
						sortField, keptName, bottomN);
			} else {
				model = new ParaLeafGroupModel(groupByColDesc,
						sortColDesc, (ParaGroupModel) preModel, index, topN,
						sortOrderBefore, sortField, keptName, bottomN);
			}
		} else {
			if (!bParallel) {
				model = new GroupModel(groupByColDesc, sortColDesc, preModel,
						index, topN, sortOrderBefore, sortField, keptName, bottomN);
			} else {
				model = new ParaGroupModel(groupByColDesc, sortColDesc,
						(ParaGroupModel) preModel, index, topN, sortOrderBefore,
						sortField, keptName, bottomN);
			}
		}

		// set up the group breaker
		GroupLevelInfo levelInfo = new GroupLevelInfo(panel);
		// The breaker is attached only after the model exists, because both breaker kinds are
		// built around the model they break.
		configureBreaker(levelInfo, model);
		
		// configure the special function
		model.setSpecFunc(specFunc);
		model.setSpecGroupName(specGroupName);
		if(specFuncName != null){
			model.specFuncName = specFuncName;
		}		

		// group filter, if this attribute not be setted, will not affect the original group model.
		if(!(panel instanceof JetRptReportPanel)){
			// Filters compare against groupByName after parameter substitution, so a filter
			// follows the column chosen at run time.
			applyGroupFilters(panel.getGroupFilters(), groupByName, model, containerInfo, engine);
		}

		// When the panel's GroupBy is bound to a business-logic property in use, its qualified
		// name is recorded on the model alongside the mapped column.
		JetProperty property = ReportTools.getBLPropertyUseColumnName(panel, "GroupBy");		
		// keep the business-logic qualified name of the group-by field
		if(property != null && ReportTools.useProperty(property)){
			model.setQualifiedName(property.toString());
		}
		
		return model;
	}
	
	/**
	 * Sets a range breaker for "specified order" groups, otherwise a normal breaker.
	 */
	private static void configureBreaker(GroupLevelInfo info, GroupModel model) {
		if (info.groupType == 2) {
			Vector specNames = info.specNames;
			Vector specOps = info.specOperators;
			Vector specOprands = info.specOprands;
			Vector specOpNum = info.specOpNum;
			
			// groupNames has one more slot than there are specified groups; the last slot holds
			// othersName when keep-others is on, else the empty string.
			int groupNum = specNames.size();
			String[] groupNames = new String[groupNum + 1];
			for (int i=0; i<groupNum; i++) {
				groupNames[i] = (String)specNames.elementAt(i);
			}
			groupNames[groupNum] = info.keepOthers ? info.othersName : "";

			// specOprands is one flat list: specOpNum[i] says how many of its entries belong to
			// group i, and oprIdx walks through them. Example: specOpNum ["2","1"] with
			// specOprands ["\"x\"","y","z"] gives group 0 the operands x and y and group 1 the
			// operand z.
			int oprIdx = 0;
			int[] operators = new int[groupNum];
			String[][] oprands = new String[groupNum][];
			for (int i=0; i<groupNum; i++) {
				operators[i] = RangGroupBreaker.getOperatorByName((String)specOps.elementAt(i));
				int oprNum = Integer.parseInt((String)specOpNum.elementAt(i)); 
				oprands[i] = new String[oprNum];
				for (int j=0; j<oprNum; j++) {
					String oprand = (String)specOprands.elementAt(oprIdx + j); 
					// An operand that starts with a double quote loses its first and last
					// characters, so a quoted literal is stored without its quotes; other operands
					// stay as written.
					if (oprand.startsWith("\"")) {
						oprands[i][j] = oprand.substring(1, oprand.length()-1);
					} else {
						oprands[i][j] = oprand;
					}
				}
				oprIdx += oprNum;
			}

			// info.keepOthers feeds both the extra name slot and setSpecifiedOrder, so the two
			// stay in step.
			RangGroupBreaker breaker = new RangGroupBreaker(model);
			breaker.setProperties(operators, groupNames, oprands);
			model.setSpecifiedOrder(breaker, info.keepOthers);
		} else {
			model.setBreaker(new NormalGroupBreaker(model));			
		}
	}

	/**
	 * Configure group filters.
	 */
	private static void applyGroupFilters(Vector filters, String groupName, 
			GroupModel groupModel, ContainerInfo containerInfo, JReportEngine engine)
			throws UserException {
		// A null or empty filter list leaves the model untouched.
		int n = filters == null ? 0 : filters.size();
		if (n > 0) {
			Vector grfs = new Vector();
			Vector ors = new Vector();

			for (int i = 0; i < n; i++) {
				JetRptGroupFilter gf = (JetRptGroupFilter) filters.elementAt(i);
				String dbField = gf.exp1.get().toUpperCase();
				String psnName = gf.oper.get();
				String exp2 = gf.exp2.get();
				boolean tail = gf.not.get(); // for Exist
				String next = gf.more.get();
				String target = gf.dbField.get().toUpperCase();
				String function = gf.func.get();

				// The filter function chooses the record aggregation code, and EXIST splits on the
				// not flag; any other function name raises UserException with that name as its
				// argument.
				String code = null;
				if (function.equalsIgnoreCase(JetRptGroupFilter.MIN)) {
					code = "RECMIN";
				} else if (function.equalsIgnoreCase(JetRptGroupFilter.MAX)) {
					code = "RECMAX";
				} else if (function.equalsIgnoreCase(JetRptGroupFilter.EXIST)) {
					if (tail) {
						code = "RECNOTSATISFY";
					} else {
						code = "RECSATISFY";
					}
				} else {
					throw new UserException(225009, new Object[]{function},null);
				}

				DbValue dbValue = null;
				boolean multipleValue = false;

				// A right-hand side that begins with @ or : names a parameter, optionally quoted,
				// so "@\"P1\"" and ":P1" both look up P1. If the parameter exists, its value
				// replaces exp2 and its multi-value flag decides how the comparison value is
				// filled. An unknown parameter leaves the raw text, prefix included.
				if (exp2.startsWith("@") || exp2.startsWith(":")) {// param
					String paramName = exp2.substring(1);
					if(paramName.startsWith("\"") && paramName.endsWith("\"")){
						paramName = paramName.substring(1, paramName.length()-1);
					}

					ParamDesc pd = engine.getParameter(paramName);
					if (pd != null) {
						dbValue = pd.getValue();
						exp2 = dbValue.toString();
						multipleValue = pd.isMultipleValue();
					}
				}

				DbValueComparer dbComparison = new DbValueComparer();
				dbComparison.columnName = dbField;

				// The comparison value takes the SQL type of the filtered column. A multi-value
				// parameter is copied in whole, and a date-time parameter value is copied as a
				// time. A date-time column with plain text is parsed, and any other case is set
				// from the text.
				dbComparison.value = DbValue.makeDbValue(engine.getSQLType(containerInfo, dbComparison.columnName));

				if (multipleValue) {
					dbComparison.value.set(dbValue);
				} else if (dbValue != null && dbValue instanceof DbDateTime) {
					((DbDateTime) dbComparison.value)
							.set(((DbDateTime) dbValue).get());
				} else if (dbComparison.value instanceof DbDateTime) {
					JetUUniverse universe = engine.universe;
					String dataSourceName = containerInfo.dataSourceName;
					
					String dateFormat = null;
					if(dbComparison.value instanceof DbDate){
						dateFormat = universe.getDatabase(dataSourceName).getConnection()
								.getDateFormat();
					}else if(dbComparison.value instanceof DbTimestamp){
						dateFormat = universe.getDatabase(dataSourceName).getConnection()
								.getTimestampFormat();						
					}else{
						dateFormat = universe.getDatabase(dataSourceName).getConnection()
								.getTimeFormat();
					}
										
					// Parsing uses the connection's format for the column's exact date-time
					// subtype; text that doesn't match raises UserException carrying the text and
					// the ParseException.
					SimpleDateFormat df = new SimpleDateFormat(dateFormat);
					try {
						((DbDateTime) dbComparison.value)
								.set(df.parse(exp2).getTime());
					} catch (ParseException pe) {
						throw new UserException(
								2250219,new Object[]{exp2}, pe);
					}
				} else {
					dbComparison.value.setValue(exp2);
				}

				dbComparison.operator = DbValueComparer
						.getOperatorForNameLeft(psnName);

				// Only the first element of the mapped code array is kept as this filter's
				// aggregation, and it receives the inverse of the not flag.
				grfs.addElement(RecAggregation.mapCode(code,
						target, groupName, true, dbComparison, !tail, false)[0]);
				// ors collects the connectors between filters. A filter's connector is recorded
				// only when another filter follows, so more values AND, OR, X over three filters
				// give three aggregations and connectors [AND, OR]. If the first filter's
				// connector is END, the loop stops with one aggregation, no connector, and later
				// filters ignored.
				if (next.equalsIgnoreCase("END") || i == n - 1)
					break;
				ors.addElement(next);
			}

			groupModel.setGroupFilter(grfs, ors);
		}
	}

	/**
	 * Builds a fresh model of the same shape from an existing one. The original's preprocess
	 * column fills the new group-by slot and its reprocess column the sort slot, while its
	 * order-before-grouping and reorder values fill the two order slots. Descriptors, spec columns
	 * and filter aggregations are cloned, while the creator, key name and spec function name are
	 * shared.
	 */
	public static final GroupModel convertGroupModel(GroupModel model, boolean bParallel){
		DbColDesc preGroupByColDesc = model.getPreprocess() == null ? null : (DbColDesc)model.getPreprocess().clone();
		DbColDesc groupByColDesc = model.getReprocess() == null ? null : (DbColDesc)model.getReprocess().clone();
		GroupModel preModel = model.prevGroupModel();
		int topN = model.getTopN();
		int sortField = model.getOrderBeforeGrouping();
		int sortOrder = model.getReOrder();
		String keptName = model.getOtherName();
		int index = model.getGroupIndex();

		GroupModel result = null;
		if (!bParallel) {
			result = new GroupModel(preGroupByColDesc, groupByColDesc, preModel,
					index, topN, sortField, sortOrder, keptName);
		} else {
			result = new ParaGroupModel(preGroupByColDesc, groupByColDesc,
					(ParaGroupModel) preModel, index, topN, sortField, sortOrder, keptName);			
		}
		
		// A specified-order model gets a new RangGroupBreaker built around the copy and the same
		// keep-others flag; others get a normal breaker.
		if (model.isSpecifiedOrder()) {
			result.setSpecifiedOrder(new RangGroupBreaker(result), model.isKeepSpecOther());
		} else {
			result.setBreaker(new NormalGroupBreaker(result));			
		}
		
		if(model.getSpecFunc() != null){
			result.setSpecFunc((DbColDesc)model.getSpecFunc().clone());
		}		
		if(model.getSpecGroupName() != null){
			result.setSpecGroupName((DbColDesc)model.getSpecGroupName().clone());			
		}
		if(model.specFuncName != null){
			result.specFuncName = model.specFuncName;
		}
		
		result.setModelCreater(model.getModelCreater());
		result.setKeyName(model.getKeyName());
		
		Vector gflt = model.getGroupfilter();
		if(gflt != null && gflt.size() > 0){
			Vector gfvt = new Vector();
			for(int i =0; i < gflt.size(); i++){
				Aggregation aggr = (Aggregation)gflt.elementAt(i);
				gfvt.addElement(aggr.clone());
			}
			
			Vector logic = null;
			// The connector vector is copied with Vector.clone, which gives a new list holding the
			// same string elements.
			if(model.getGFLogic() != null){
				logic = (Vector)model.getGFLogic().clone();
			}
			
			result.setGroupFilter(gfvt, logic);
		}
		
		return result;
	}

	public static final GroupModel createGroupModel(
			JetRptDataContainer container, JReportEngine engine,
			GroupModel preModel, int index, boolean isLeaf, ContainerInfo containerInfo)
					throws UserException 
	{
		// Delegates to the seven-argument form with no explicit breaker container.
		return createGroupModel(container, engine, preModel, index, isLeaf, containerInfo, null);
	}
	
	/**
	 * Never sets a group-by column, unlike the panel overload: it either updates preModel's sort
	 * and top/bottom-N settings or creates a model whose group column is null. The container type
	 * picks where those settings come from, and for leaf use a preModel built from a group panel
	 * is first rebuilt as a leaf.
	 */
	public static final GroupModel createGroupModel(
			JetRptDataContainer container, JReportEngine engine,
			GroupModel preModel, int index, boolean isLeaf, ContainerInfo containerInfo, JetRptBreakContainer breaker)
					throws UserException {
		containerInfo.getUsedColDescs();
		String dataSourceName = containerInfo.dataSourceName;
		boolean bParallel = containerInfo.bParallel;
		
		JetUUniverse universe = engine.universe;

		DbColDesc sortColDesc = null;
		DbColDesc groupByColDesc = null;
		int sortOrderBefore = 0;

		// The rebuilt model keeps preModel's index, predecessor, creator and key name, so it takes
		// the old model's place in the chain before being updated below.
		if (preModel != null && isLeaf) {
			Object creater = preModel.getModelCreater();
			if (creater != null && creater instanceof JetRptGroupPanel) {
				GroupModel prevModel = preModel.prevGroupModel();
				GroupModel model = createGroupModel(
						(JetRptGroupPanel) creater, engine, prevModel,
						preModel.getGroupIndex(), isLeaf, containerInfo);
				model.setPrevGroupModel(prevModel);
				model.setModelCreater(creater);
				model.setKeyName( ((JetRptGroupPanel) creater).getInstName());
				preModel = model;
			}
		}

		int sortField = -1;
		int analyseType = 0;
		int selectN = -1;
		int topN = -1;
		int bottomN = -1;
		String keptName = null;

		// Charts and maps read settings from the ContainerInfo's group structure, a root node and
		// its child. Without a preModel a full model is built from them; otherwise the child's
		// sort and N settings, or the root's N settings when there is no child, overwrite
		// preModel's.
		if (container instanceof JetRptChartPlatform || container instanceof JetRptMap) {
			GroupStructionInfo groupInfo = containerInfo.getGroupInfo();
			GroupStructionInfo childInfo = groupInfo.getChild();

			if (preModel == null) {
				preModel = createGroupModel(groupInfo, childInfo, engine,
						preModel, index, isLeaf, containerInfo);
			} else { // the model already exists; only update its sort and top/bottom N settings.
							
				if (childInfo != null) {
					Vector sbyvec = childInfo.sortOrder.get();
					String propValue = childInfo.getSortFld();
					if(propValue != null && propValue.trim().length() > 0){
						propValue = propValue.toUpperCase();
						ParamDesc pd = engine.getParameter(propValue);
						if (pd != null){
							propValue = resolveParamValue(pd);
						}
					}
					if (propValue != null && propValue.trim().length() > 0) {
						sortColDesc = getSortColDesc(propValue, containerInfo, engine, childInfo.getKeyName());
						sortField = GroupModel
								.getOrderForString((String) sbyvec.elementAt(0));
					}

					analyseType = ( (Integer) childInfo.selectType.get()).intValue();
					selectN = resolveGroupSelectN(childInfo, engine);
					
					if((analyseType == 1 || analyseType == 2) && 
							childInfo.keepOthers.get()) {
						keptName = childInfo.othersName.get();
					}
				} else {
					if(groupInfo.hasGroupInfo()){
						analyseType = ( (Integer) groupInfo.selectType.get()).intValue();
						selectN = resolveGroupSelectN(groupInfo, engine);
						
						if((analyseType == 1 || analyseType == 2) && 
								groupInfo.keepOthers.get()) {
							keptName = groupInfo.othersName.get();
						}							
					}
				}

				if (analyseType == 1) {
					topN = selectN;
					if(selectN == 0){
						throw new UserException( 225028 );
					}
				}else if(analyseType == 2){
					bottomN = selectN;
					if(selectN == 0){
						throw new UserException( 225028 );
					}
				}				

				// These setters overwrite whatever preModel held, so the defaults reach it when
				// nothing was found; a child with no sort field sets reprocess to null and reorder
				// to -1.
				preModel.setReprocess(sortColDesc);
				preModel.setReOrder(sortField);
				preModel.setTopN(topN);
				preModel.setBottomN(bottomN);
				preModel.setOtherName(keptName);
			}
		} else if (container instanceof JetRptSectionObject || container instanceof JetRptNewTable || container instanceof JetRptGMap) {
			JetRptBreakContainer breaker_Contaoner = null;
			if (container instanceof JetRptSectionObject) {
				breaker_Contaoner  = ((JetRptSectionObject) container).getPage();
				while ((breaker_Contaoner = breaker_Contaoner
						.nextBreakContainer()) != null
						&& !(breaker_Contaoner instanceof JetRptGroupPanel));
				GroupModel myPreModel = null;
				if (preModel != null
						&& (myPreModel = preModel.nextGroupModel()) != null) {
					Vector siblings = null;
					if (myPreModel instanceof ParaGroupModel) {
						siblings = ((ParaGroupModel) myPreModel).getSiblings();
					}
					int nSibling = siblings == null ? 1 : siblings.size() + 1;
					Object sbreaker_Contaoner = ((JetRptBreakContainer) myPreModel
							.getModelCreater())
							.getNSiblingContainer(nSibling + 1);
					if (sbreaker_Contaoner instanceof JetRptBreakContainer) {
						breaker_Contaoner = (JetRptBreakContainer) sbreaker_Contaoner;
					}
				} else if(breaker != null){
					breaker_Contaoner = breaker;					
				}
			} else if(container instanceof JetRptNewTable || container instanceof JetRptGMap){
				Vector vGroups = null;
				if(container instanceof JetRptNewTable){
					vGroups = ((JetRptNewTable)container).getGroups();
				}else if(container instanceof JetRptGMap){
					vGroups = ((JetRptGMap)container).getGroupMarkers();					
				}
				if(vGroups != null && !vGroups.isEmpty()){
					breaker_Contaoner = (JetRptBreakContainer)vGroups.firstElement();
				}
				// isLeaf is reassigned for tables and GMaps: the model is a leaf only when the
				// container has no group.
				if(breaker_Contaoner != null){
					isLeaf = false;
				}else{
					isLeaf = true;
				}
			}
			
			// From here the sort and top/bottom-N settings are resolved the same way as in the
			// panel overload.
			JetRptGroupPanel sortObject = (JetRptGroupPanel)breaker_Contaoner;
			if(sortObject != null){		
				
				SortInfo siUI = engine.getSortInfoByOther(sortObject.getInstName());
				boolean hasSetting = false;
				if(siUI == null || !siUI.isValid()){
					hasSetting = false;				
				}else{
					hasSetting = true;
				}
				
				if(sortObject.groupType.get() == 1 || hasSetting){
					
					Vector vsSortBy = new Vector();
					Vector vsSortOrder = new Vector();
					
					if(hasSetting){
						vsSortBy.addElement(siUI.getSortBy());
						if(siUI.isAsc()){
							vsSortOrder.addElement("ASCENDING");
						}else{
							vsSortOrder.addElement("DESCENDING");
						}							
					}else{
						Vector PropertyResult = null;
						JetProperty property = ReportTools.getBLPropertyUseColumnName(sortObject,"SortBy");
						if(property != null){
							PropertyResult = ((JetVector)property).get();

							for(int i = 0; i < PropertyResult.size(); i++){
								// we need assign the real column name to current model, in order to map the columns in current table.
								String blQualifyName = (String)PropertyResult.elementAt(i);
								Object uResourceEntity = engine.getResourceEntity(containerInfo, blQualifyName, true);					
								if(uResourceEntity instanceof BLNode){
									int type = ((BLNode) uResourceEntity).getElementType();
									if (type == 7 || type == 4){
										String columnName = null;
										if (uResourceEntity instanceof JetRptFlyFormula){
											columnName = ((JetRptFlyFormula)uResourceEntity).getMappingName().toUpperCase();
										}else{
											columnName = ((DataElementInfo)uResourceEntity).getRefMappingName();
										}
										vsSortBy.addElement(columnName);
									}else if(type == 5){
										vsSortBy.addElement((blQualifyName + "@_@" + sortObject.getInstName()).toUpperCase());
									}
								}
							}
						}else{
							vsSortBy = sortObject.sortBy.get();
						}
						
						vsSortOrder = sortObject.sortOrder.get();
					}
					
					for (int i = 0; i < vsSortBy.size(); i++) {
						String value = ((String) vsSortBy.elementAt(i)).toUpperCase();			
						ParamDesc pd = engine.getParameter(value);
						if (pd != null){
							value = pd.getValue().toString().toUpperCase();
						}
						if (i == 0) {
							sortColDesc = getSortColDesc(value, containerInfo, engine, sortObject.getInstName());
							sortField = GroupModel
									.getOrderForString((String) vsSortOrder
											.elementAt(0));
						}
					}
				}
				
				analyseType = ((Integer) sortObject.selectType.get()).intValue();
				selectN = resolvePanelSelectN(sortObject,engine);
				if((analyseType == 1 || analyseType == 2) 
						&& sortObject.keepOthers.get()){
					keptName = sortObject.othersName.get();
				}
			}

			// For a leaf, the container's own N replaces the sort panel's, and so does its
			// selectType for section objects and tables; a GMap gets N -1 from
			// resolveContainerSelectN.
			if (isLeaf) {
				selectN = resolveContainerSelectN(container,engine);
				
				if(container instanceof JetRptSectionObject){
					analyseType = ((Integer)((JetRptSectionObject)container).selectType.get()).intValue();				
				}else if(container instanceof JetRptNewTable){
					analyseType = ((Integer)((JetRptNewTable)container).selectType.get()).intValue();				
				}
			}
			
			if (analyseType == 1) {
				topN = selectN;
				if(selectN == 0){
					throw new UserException( 225028 );
				}
			}else if(analyseType == 2){
				bottomN = selectN;
				if(selectN == 0){
					throw new UserException( 225028 );
				}
			}
						
			if (preModel != null) {
				preModel.setReprocess(sortColDesc);
				preModel.setReOrder(sortField);
				preModel.setTopN(topN);
				preModel.setBottomN(bottomN);
				preModel.setOtherName(keptName);
			} else {
				// A new model has a null group-by column and an order before grouping of 0, since
				// this overload reads neither; only sort and top/bottom-N settings are filled in
				// before a normal breaker is attached.
				if (isLeaf) {
					if (!bParallel) {
						preModel = new LeafGroupModel(groupByColDesc,
								sortColDesc, preModel, index, topN, sortOrderBefore,
								sortField, keptName, bottomN);
					} else {
						preModel = new ParaLeafGroupModel(groupByColDesc,
								sortColDesc, (ParaGroupModel) preModel, index,
								topN, sortOrderBefore, sortField, keptName, bottomN);
					}
				} else {
					if (!bParallel) {
						preModel = new GroupModel(groupByColDesc,
								sortColDesc, preModel, index, topN, sortOrderBefore,
								sortField, keptName, bottomN);
					} else {
						preModel = new ParaGroupModel(groupByColDesc,
								sortColDesc, (ParaGroupModel) preModel, index,
								topN, sortOrderBefore, sortField, keptName, bottomN);
					}
				}
				preModel.setBreaker(new NormalGroupBreaker(preModel));			
			}
		} else {
			// Other container types read no settings: a new model gets defaults only, and an
			// existing preModel is reset to a null reprocess column, reorder -1, top and bottom N
			// -1, and no kept name.
			if (preModel == null) {
				if (isLeaf) {
					preModel = new LeafGroupModel(groupByColDesc, sortColDesc,
							preModel, index, topN, sortOrderBefore, sortField, keptName);
				} else {
					preModel = new GroupModel(groupByColDesc, sortColDesc,
							preModel, index, topN, sortOrderBefore, sortField, keptName);
				}
				preModel.setBreaker(new NormalGroupBreaker(preModel));
			} else {
				preModel.setReprocess(sortColDesc);
				preModel.setReOrder(sortField);
				preModel.setTopN(topN);
				preModel.setBottomN(bottomN);
				preModel.setOtherName(keptName);
			}
		}
		
		return preModel;
	}

	/**
	 * Builds one model from a group-structure node and its child. The node gives the group-by
	 * column, special function, order before grouping, breaker settings and filters, and the child
	 * gives the sort column, top/bottom N, skip and kept name.
	 */
	public static final GroupModel createGroupModel(
			GroupStructionInfo groupInfo, GroupStructionInfo childInfo,
			JReportEngine engine, GroupModel preModel, int index, boolean isLeaf,
			ContainerInfo containerInfo) throws UserException {
		Hashtable usedColDescs = containerInfo.getUsedColDescs();
		Vector specFormulas = containerInfo.getSpecFormulas();
		Vector specFormulasGName = containerInfo.getSpecFormulasGName();
		String dataSourceName = containerInfo.dataSourceName;

		DbColDesc sortColDesc = null;
		DbColDesc groupByColDesc = null;
		DbColDesc specFunc = null;
		DbColDesc specGroupName = null;
		String specFuncName = null;
		
		boolean bParallel = containerInfo.bParallel;
		int sortField = -1;
		
		int topN = -1;
		int bottomN = -1;
		String keptName = null;
		
		String groupFld = groupInfo.getGroupFld();
		if(groupFld != null && groupFld.trim().length() > 0){
			groupFld = groupFld.toUpperCase();
			ParamDesc pd = engine.getParameter(groupFld);
			if (pd != null){
				groupFld = resolveParamValue(pd);
			}
		}
		// get group-by
		if (groupFld != null && groupFld.trim().length() > 0) {
			groupByColDesc = (DbColDesc) usedColDescs.get(groupFld);
			if (groupByColDesc == null) {
				groupByColDesc = engine.getSQLType(containerInfo, groupFld);
				usedColDescs.put(groupFld, groupByColDesc);
			}
			//check if existing special function
			SpecialFunction specialFunction = groupInfo.getSpecialFunction();
			if(specialFunction != null){
				SpecFormulaInfo specFInfo = buildSpecFormulaInfo(specialFunction);
				if(specFInfo != null){
					Object[] specFPair = buildSpecFormulaPair(groupByColDesc, specFInfo);
					
					SpecFormula specFormula = (SpecFormula)specFPair[0];
					specFunc = specFormula.getColDesc();
					specFormulas.addElement(specFormula);
					
					SpecFormulaGroupName plusGName = (SpecFormulaGroupName)specFPair[1];
					specGroupName = plusGName.getColDesc();
					specFormulasGName.addElement(plusGName);
					
					specFuncName = SumrySpecKeyTool.getSpecKey(specFInfo);
				}					
			}
		}

		// order of the group values before grouping
		int sortFieldBefore = 0;
		// No order before grouping applies when the node carries no group info or uses the
		// specified-order type 2.
		if(!groupInfo.hasGroupInfo()){
			sortFieldBefore = 0;
		}else if(groupInfo.groupType.get() == 2){
			sortFieldBefore = 0;
		}else{
			sortFieldBefore = GroupModel.getOrderForString(groupInfo.groupOrder.get());						
		}

		int analyseType = 0;
		int selectN = -1;
		int skip = 0;
		if (childInfo != null) {
			Vector orderInfo = childInfo.sortOrder.get();

			String propValue = childInfo.getSortFld();
			if(propValue != null && propValue.trim().length() > 0){
				propValue = propValue.toUpperCase();
				ParamDesc pd = engine.getParameter(propValue);
				if (pd != null){
					propValue = resolveParamValue(pd);
				}
			}
			
			if (propValue != null && propValue.trim().length() > 0) {
				sortColDesc = getSortColDesc(propValue, containerInfo, engine, childInfo.getKeyName());
				sortField = GroupModel.getOrderForString((String) orderInfo.elementAt(0));
			}

			analyseType = ( (Integer) childInfo.selectType.get()).intValue();
			selectN = resolveGroupSelectN(childInfo, engine);
			skip = resolveSelectSkip(childInfo);
			
			if((analyseType == 1 || analyseType == 2) && 
					childInfo.keepOthers.get()) {
				keptName = childInfo.othersName.get();
			}
		}
		
		if (analyseType == 1) {
			topN = selectN;
			if(selectN == 0){
				throw new UserException( 225028 );
			}
		}else if(analyseType == 2){
			bottomN = selectN;
			if(selectN == 0){
				throw new UserException( 225028 );
			}
		}

		GroupModel model = null;
		// A leaf takes selectType, N and skip from the root of the structure, found by following
		// parent links, when that root carries group info; otherwise the child's values stay.
		if (isLeaf) {// as leaf
			GroupStructionInfo root = groupInfo; 
			while(root.getParent() != null) {
				root = root.getParent();
			}			
			
			if(root.hasGroupInfo()){
				analyseType = ( (Integer) root.selectType.get()).intValue();
				selectN = resolveGroupSelectN(root, engine);
				skip = resolveSelectSkip(root);
			}
			
			if (analyseType == 1) {
				topN = selectN;
				if(selectN == 0){
					throw new UserException( 225028 );
				}
			}else if(analyseType == 2){
				bottomN = selectN;
				if(selectN == 0){
					throw new UserException( 225028 );
				}
			}
			
			if (!bParallel) {
				model = new LeafGroupModel(groupByColDesc, sortColDesc,
						preModel, index, topN, sortFieldBefore, sortField, keptName,
						bottomN);
				model.setSkip(skip);
			} else {
				model = new ParaLeafGroupModel(groupByColDesc, sortColDesc,
						(ParaGroupModel) preModel, index, topN, sortFieldBefore,
						sortField, keptName, bottomN);
				model.setSkip(skip);
			}
		} else {
			if (!bParallel) {
				model = new GroupModel(groupByColDesc, sortColDesc, preModel,
						index, topN, sortFieldBefore, sortField, keptName, bottomN);
				model.setSkip(skip);
			} else {
				model = new ParaGroupModel(groupByColDesc, sortColDesc,
						(ParaGroupModel) preModel, index, topN, sortFieldBefore,
						sortField, keptName, bottomN);
				model.setSkip(skip);
			}
		}
		// set up the group breaker
		GroupLevelInfo levelInfo = new GroupLevelInfo(groupInfo);
		configureBreaker(levelInfo, model);

		// configure the special function
		model.setSpecFunc(specFunc);
		model.setSpecGroupName(specGroupName);
		if(specFuncName != null){
			model.specFuncName = specFuncName;
		}		
		
		// Filters compare against groupFld after parameter substitution, the same name used for
		// the group-by column above.
		Vector groupFilterSet = groupInfo.getGroupFilters();
		if (groupFilterSet != null && groupFilterSet.size() > 0) {
			applyGroupFilters(groupFilterSet, groupFld, model, containerInfo, engine);
		}

		return model;
	}

	/**
	 * Builds a chain of sort-only group models from the container's sort settings.
	 */
	public static GroupModel createSortGroup(JetRptDataContainer con,
			JReportEngine engine, JetUUniverse universe, ContainerInfo containerInfo) {
		String sortBy[] = null;
		String sortOrder[] = null;

		if (con instanceof JetRptSectionObject) {
			JetRptSectionObject sobj = (JetRptSectionObject) con;
			sortBy = sobj.sortBy.toStringArray();
			sortOrder = sobj.sortOrder.toStringArray();
		} else if (con instanceof JetRptNewTable) {
			JetRptNewTable tbl = (JetRptNewTable) con;
			sortBy = tbl.sortBy.toStringArray();
			sortOrder = tbl.sortOrder.toStringArray();
		} else if(con instanceof JetRptChartPlatform || con instanceof JetRptMap){
			GroupStructionInfo groupInfo = containerInfo.getGroupInfo();
			if(groupInfo.hasGroupInfo()){
				sortBy = groupInfo.sortBy.toStringArray();
				sortOrder = groupInfo.sortOrder.toStringArray();
			}
		}
		// Any other container type, or a chart or map without group info, leaves both arrays null,
		// so null is returned.
		return buildSortChain(sortBy, sortOrder, engine, universe, containerInfo);
	}

	/**
	 * Splits a section object's sort list by branch and builds one sort chain per branch, keyed by
	 * branch name, keeping the entries' order within each branch. Example: sortBy [A,B,C],
	 * sortOrder [ASC,DESC,ASC] and branch [x,y,x] give x the chain A then C and y the chain B.
	 * branch and sortOrder are indexed in step with sortBy, so each must be at least as long.
	 */
	public static Hashtable createSortGroups(JetRptSectionObject con,
			JReportEngine engine, JetUUniverse universe, ContainerInfo containerInfo) {
		String sortBy[] = con.sortBy.toStringArray();
		String sortOrder[] = con.sortOrder.toStringArray();
		String branch[] = con.branch.toStringArray();

		Hashtable sortBys = new Hashtable();
		Hashtable sortOrders = new Hashtable();
		for (int i = 0; i < sortBy.length; i++) {
			Vector v = (Vector) sortBys.get(branch[i]);
			if (v == null) {
				v = new Vector();
				v.addElement(sortBy[i]);
				Vector t = new Vector();
				t.addElement(sortOrder[i]);
				sortBys.put(branch[i], v);
				sortOrders.put(branch[i], t);
			} else {
				v.addElement(sortBy[i]);
				Vector t = (Vector) sortOrders.get(branch[i]);
				t.addElement(sortOrder[i]);
			}
		}
		Hashtable result = new Hashtable();
		Enumeration i = sortBys.keys();
		while (i.hasMoreElements()) {
			String key = (String) i.nextElement();
			String[] sby = toStringArray( (Vector) sortBys.get(key));
			String[] soder = toStringArray( (Vector) sortOrders.get(key));
			result.put(key, buildSortChain(sby, soder, engine, universe, containerInfo));
		}
		return result;
	}

	/**
	 * Copies a Vector of strings into an array of the same order; an element that is not a String
	 * fails the cast.
	 */
	private static String[] toStringArray(Vector v) {
		int length = v.size();
		String[] ra = new String[length];
		for (int i = 0; i < length; i++) {
			ra[i] = (String) v.elementAt(i);
		}
		return ra;
	}

	/**
	 * Obtain database data type.
	 */
	private static DbColDesc getSortColDesc(String str,
			ContainerInfo containerInfo, JReportEngine engine, String instName) {

		// A name of the form KEY@_@INSTANCE is looked up under KEY, and it counts as a dynamic
		// summary when htDynamicSummary maps the whole name to a BLNode. Example: SALES@_@GROUP1
		// gives key SALES, and as a dynamic summary its descriptor takes SALES's measure type,
		// renamed SALES@_@GROUP1.
		boolean isDymSum = false;
		int index = str.indexOf("@_@");
		String key = str;
		if(index != -1){
			key = str.substring(0, index);
			if(containerInfo.htDynamicSummary != null){
				if(containerInfo.htDynamicSummary.get(str) instanceof BLNode){
					isDymSum = true;
				}
			}
		}
		
		Hashtable usedColDescs = containerInfo.getUsedColDescs();
		
		// The cache key is the full name, suffix included, so one key used under different
		// instances gets separate descriptors.
		DbColDesc desc = (DbColDesc) usedColDescs.get(str);
		if (desc == null) { // add object by alias str
			if(isDymSum){
				desc = engine.getMeasureSQLType(containerInfo, key);
				desc.setColName(str);
			}else{
				desc = engine.getSQLType(containerInfo, key);											
			}
			usedColDescs.put(str, desc); 
		}		
		
		// For a formula that uses dynamic summary, a clone renamed to the engine's runtime column
		// name for this instance is cached under that name and returned, while the full-name entry
		// keeps the unrenamed descriptor.
		if(!isDymSum){
			JetUFormulaInterface uFormula = null;
			JetUResourceEntity uResourceEntity = null;
			Object obj = engine.getResourceEntity(containerInfo, key);
			if(obj instanceof JetUResourceEntity){
				uResourceEntity = (JetUResourceEntity)obj;
			}
			
			if(uResourceEntity != null && uResourceEntity instanceof JetUFormulaInterface){
				uFormula = (JetUFormulaInterface)uResourceEntity;
				if(ReportTools.isUseDynamicSummary(uFormula)){
			    	String columnName = engine.getRuntimeColumnName(key, uFormula, instName);
			    	desc = (DbColDesc)desc.clone();
			    	desc.setColName(columnName);
					usedColDescs.put(columnName, desc); 
				}
			}
		}

		return desc;
	}

	/**
	 * Turns parallel name and order arrays into a chain where each model links to the previous one
	 * and the last is a leaf, then returns the first. Null arrays or an empty name list give null.
	 * Every model has a null sort column, index 0, top N -1 and 3 in the second order slot; for
	 * example, [A,B,C] gives A, then B, then leaf C, and A is returned.
	 */
	private static GroupModel buildSortChain(String[] sortBy, String[] sortOrder,
			JReportEngine engine, JetUUniverse universe, ContainerInfo containerInfo) {
		if (sortBy == null || sortOrder == null)
			return null;

		boolean bParallel = containerInfo.bParallel;
		Hashtable usedColDescs = containerInfo.getUsedColDescs();
		
		GroupModel first = null;
		GroupModel gmodel = null;
		for (int i = 0; i < sortBy.length; i++) {
			int sortField = GroupModel.getOrderForString(sortOrder[i]);
			String grpName = sortBy[i].toUpperCase();
			// A sort name that is a parameter is replaced by its value. If that parameter binds
			// another, that one's value sets the order, ASCENDING giving 0 and anything else 1,
			// overriding sortOrder[i].
			ParamDesc pd = engine.getParameter(grpName);
			if (pd != null) {
				grpName = pd.getValue().toString().toUpperCase();
				String bindingSortOrder = pd.getBinding();
				if(bindingSortOrder != null){
					ParamDesc so_pd = engine.getParameter(bindingSortOrder);
					if(so_pd != null){
						String so = so_pd.getValue().toString().toUpperCase();
						boolean bSO = so.equals("ASCENDING");
						sortField = bSO ? 0 : 1;
					}
				}				
			}
			
			DbColDesc desc = (DbColDesc) usedColDescs.get(grpName);
			if (desc == null) {
				// On a cache miss the type comes from ReportTools, and data resource types 1 and 2
				// ask it to format numbers.
				boolean needToFormatNumber = false;
				if((containerInfo.getDataResourceType() == 1) 
						|| (containerInfo.getDataResourceType() == 2)){
					needToFormatNumber = true;
				}
				
				desc = ReportTools.getSQLType(engine.getUniverse(), containerInfo.getDataSourceName(), 
						containerInfo.getQueryName(), containerInfo.getBLName(),containerInfo.getDataResourceType(), 
						engine.getReport(), grpName, needToFormatNumber, null);
				usedColDescs.put(grpName, desc);
			}

			if (i == sortBy.length - 1) {
				if (!bParallel) {
					gmodel = new LeafGroupModel(desc, null, gmodel, 0, -1,
							sortField, 3, null);
				} else {
					gmodel = new ParaLeafGroupModel(desc, null,
							(ParaGroupModel) gmodel, 0, -1, sortField,
							3, null);
				}
			} else {
				if (!bParallel) {
					gmodel = new GroupModel(desc, null, gmodel, 0, -1,
							sortField, 3, null);
				} else {
					gmodel = new ParaGroupModel(desc, null,
							(ParaGroupModel) gmodel, 0, -1, sortField,
							3, null);
				}
			}
			
			gmodel.setBreaker(new NormalGroupBreaker(gmodel));			
			
			if (i == 0) {
				first = gmodel;
			}
		}
		return first;
	}
	
	/**
	 * Get field name from the group panel.
	 */
	public static String getBasedGroupByInfofromGroupPanel(JetRptGroupPanel groupPanel, JetUUniverse universe,
			String dataSourceName, String queryName, String blName){
		String groupByName = null;
		
		groupByName = groupPanel.groupBy.get();
		JetProperty property = ReportTools.getBLPropertyUseColumnName(groupPanel,"GroupBy");
		// When GroupBy is bound to a business-logic property in use, the name is resolved in the
		// scope of the data set of the panel's bound container. Only a data element replaces the
		// stored name, using its reference mapping name, and the result is upper-cased in every
		// case.
		if(property != null && ReportTools.useProperty(property)){
			String groupByName_BL = property.toString();
			DataContainerLogic dcLogic = ObjectLogicFactory.getDataContainerLogic();
			DataSet ds = dcLogic.getUsedDataSet(dcLogic.getBindDataContainer(groupPanel));
			Scope scope = new Scope(JetRptReport.getReport(groupPanel), ds);
			BLNode node = scope.getBLNodeByBLQualifyName(groupByName_BL);
			if(node != null && node instanceof DataElementInfo){
				groupByName = ((DataElementInfo)node).getRefMappingName();
			}
		}
		return groupByName.toUpperCase();
	}

	public static String getBasedGroupByInfofromMap(JetRptMap groupPanel, JetUUniverse universe,
			String dataSourceName, String queryName, String blName){
		String groupByName = null;
		
		groupByName = groupPanel.groupBy.get();
		JetProperty property = ReportTools.getBLPropertyUseColumnName(groupPanel,"GroupBy");
		// Resolves the name the same way as for group panels, except that the data set is looked
		// up for the map itself.
		if(property != null && ReportTools.useProperty(property)){
			String groupByName_BL = property.toString();
			Scope scope = null;
			{
				DataSet ds = ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(groupPanel);							  	
				scope = new Scope(JetRptReport.getReport(groupPanel), ds);
			}
			BLNode node = scope.getBLNodeByBLQualifyName(groupByName_BL);
			if(node != null && node instanceof DataElementInfo){
				groupByName = ((DataElementInfo)node).getRefMappingName();
			}
		}
		return groupByName.toUpperCase();
	}	

	/**
	 * Parameter values used as column names are normalized to upper case without surrounding
	 * spaces.
	 */
	private static String resolveParamValue( ParamDesc pd){
		return pd.getValue().toString().toUpperCase().trim();		
	}
	
	/**
	 * Build SpecFormulaInfo Object with SpecialFunction
	 */
	public static SpecFormulaInfo buildSpecFormulaInfo(SpecialFunction specialFunction){
		SpecFormulaInfo result = null;
		
		// Only function type 1 yields a formula info, and other types return null, which callers
		// treat as having no special function. The range type then picks the subclass: 1 string, 2
		// numeric, 3 date-time.
		if(specialFunction.getFunctionType() == 1){
			GroupByRange grlRange = (GroupByRange)specialFunction;			
			Number number = grlRange.getInterval();
			int type = grlRange.getGroupByRangeType();
			if(type == 1) {
				StringIntervalGrpBy st_fun = (StringIntervalGrpBy)grlRange;
				
				SpecFormulaString  out = new SpecFormulaString();
				out.setIntervalType(st_fun.getStartLineType());				
				out.setLength(number.intValue());
				out.setConvertGroupName(st_fun.getFormatOfGrpName());
				out.setCaseSensitive(st_fun.getCaseSensitive());
				
				result = out;				
			} else if(type == 2) {
				NumbericIntervalGrpBy num_fun = (NumbericIntervalGrpBy)grlRange;
				// A numeric range that follows value changes becomes a value-change formula whose
				// tolerance is the interval's integer part, so 2.7 gives 2; otherwise the interval
				// and start line pass through unchanged.
				if(num_fun.isValueChangedInterval()){
					SpecFormulaValueChange out = new SpecFormulaValueChange();
					out.setIncrease(num_fun.isIncreasedInterval());
					out.setTolerance(num_fun.getInterval().intValue());
					
					result = out;
				} else {
					SpecFormulaNum out = new SpecFormulaNum();
					out.setInterval(number);
					out.setStartPoint(num_fun.getStartLine());
					result = out;					
				}
			} else if(type == 3) {
				DateTimeIntervalGrpBy dt_fun = (DateTimeIntervalGrpBy)grlRange;
				
				SpecFormulaDateTime out = new SpecFormulaDateTime();
				// The start line is narrowed to long and the interval to int, so an interval of
				// 7.5 becomes 7.
				out.setBenchmarkPoint(dt_fun.getStartLine().longValue());
				out.setInterval(dt_fun.getInterval().intValue());
				out.setZoneOffset(dt_fun.getTimeZoneOffset());
				out.setUnit(dt_fun.getIntervalUnit());
				out.setFirstDayOfWeek(dt_fun.getFirstDayOfWeek());
				
				result = out;
			} else if (JRLog.isError(2)) {
				JRLog.error(2, "Invalidate special function! ", null);
			}			
			
			// The keep-null-group flag and the others group name are copied from the range for
			// each of the three subtypes.
			result.setKeepNullGroup(grlRange.isGroupingToOthers());
			result.setOtherGroupName(grlRange.getOthersGroupingName());			            
		}
		
		return result;
	}
	
	/**
	 * Returns {SpecFormula, SpecFormulaGroupName}, an order callers rely on when casting. The
	 * first computes a key column named after the target plus the function's spec key, and the
	 * second reads that key column to build a name column with the suffix _NAME. Example: target
	 * REGION and spec key K give REGION_K and REGION_K_NAME.
	 */
	static Object[] buildSpecFormulaPair(DbColDesc target, SpecFormulaInfo fInfo){
		Object[] pairValue = new Object[2];
		
		SpecFormula specFormula = new SpecFormula(fInfo);
				
		int keyType = target.getSqlType();
		// A value-change function maps the key's SQL type through getKeyTypeValChan; others keep
		// the target's type, and all keep its precision, scale and nullability.
		if(fInfo instanceof SpecFormulaValueChange){
			keyType = SpecFormula.getKeyTypeValChan(keyType);
		}
		
		specFormula.setTarget(target);		
		DbColDesc specKey = new DbColDesc(target.getColName() + "_" + SumrySpecKeyTool.getSpecKey(fInfo), keyType, target.getPrecision(), target.getScale(), target.getNullable());
		specFormula.setColDesc(specKey);
		
		pairValue[0] = specFormula;
		
		SpecFormulaGroupName plusGName = new SpecFormulaGroupName(fInfo);
		plusGName.setTarget(specKey);
		
		DbColDesc desc = specKey;
		int sqlType = desc.getSqlType();
		int precision = desc.getPrecision();
		int scale = desc.getScale();
		int length = 0;
		
		// A string formula's name column keeps the key column's type and scale with the formula's
		// length; all others get type 12, length 254 and scale 0.
		if (fInfo instanceof SpecFormulaString) {
			length = ((SpecFormulaString) fInfo).getLength();
		} else {
			sqlType = 12;
			length = 254;
			scale = 0;
		}
		desc = new DbColDesc(specKey.getColName() + "_NAME", sqlType,length,  scale, desc.getNullable());
		
		plusGName.setColDesc(desc);
		pairValue[1] = plusGName;
		
		return pairValue;
	}
}
