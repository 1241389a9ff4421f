/*
 * Builds the runtime chart result for a chart template during report layout. init() picks the data
 * group: one fetched for the chart itself, the engine's current group for a chart inside a
 * section, or the source layout manager's group. doLayout() then creates a DSChartPlatform, fills
 * its category/series/value data cube from that group, runs page-level formulas into a page
 * record, and attaches child results and show-value fill-color settings. The metadata fields at
 * the end of the class are written by fillChartData and read by addShowValues, so doLayout runs
 * them in that order. init must precede doLayout, and finish resets the state and frees a group
 * that was fetched for the chart.
 */
package jet.rptengine.creator;

import chart.ChartDefinition;
import chart.ChartShowValueInfo;
import chart.util.ChartProprtyManage;

import com.mirevo.util.JRLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JParallelDbBuffer;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.ConditionException;
import jet.datastream.DSChartConditional;
import jet.datastream.DSChartCoordinatePaperChild;
import jet.datastream.DSChartCoordinatepaper;
import jet.datastream.DSChartDataLoader;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSChartPlatformChild;
import jet.datastream.DSChartShowValueFillColorByExpression;
import jet.datastream.DSChartShowValueFillColorByRange;
import jet.datastream.DSChartShowValueInfo;
import jet.datastream.DSSubStream;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.chartConditionFC.cache.CacheChartInfo;
import jet.datastream.chartConditionFC.cache.CacheShowValue_ConditionInfo;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.ireport.conditional.ControlledProperty;
import jet.report.JRObjectTemplate;
import jet.report.JetRptSection;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.chart.JetRptChartPlatform;
import jet.report.chart.JetRptChartShValConditionalCtrl;
import jet.report.chart.JetRptChartShValExpCtrlItem;
import jet.report.chart.JetRptChartShValExpCtrlItems;
import jet.report.chart.JetRptChartShValFillColorFunction;
import jet.report.chart.JetRptChartShValRangeCtrlItem;
import jet.report.chart.JetRptChartShValRangeCtrlItems;
import jet.report.chart.JetRptChartShowValueFunc;
import jet.report.table.JetRptTableCell;
import jet.rptengine.JSubLinkContainer;
import jet.rptengine.RecordWithoutBuffer;
import jet.rptengine.layoutManager.BasicFlowLayoutManager;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.util.RunTimeTools;
import jet.rptservice.api.IConditionControlExpander;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.CharBinaryFormat;

/**
 * The fields env, layoutManager and stateCode used here are inherited from ContainerCreator.
 */
public class ChartCreator extends ContainerCreator {

	/**
	 * Template whose result is built; it is also the key passed to the engine to fetch, register
	 * and free the chart's group.
	 */
	JetRptChartPlatform chartPlatform;

	/**
	 * Layout manager given to init; its current record supplies group-level component property
	 * values, and it is used again for TOC node creation.
	 */
	LayoutManager sourceManager;

	/**
	 * Starts as the source manager's record, is replaced by a new buffer record positioned at the
	 * group's first record in doLayout, and is then switched to pageRecord so component properties
	 * read formula results.
	 */
	JRecord currentRecord;

	/**
	 * True only when the engine can supply both the group query and a query for this chart; then
	 * the chart fetches its own group and finish must free it.
	 */
	boolean canFetchGroup = false;

	/**
	 * Becomes false only for a section-level chart that reuses the current group; data filling,
	 * formulas and component properties are then skipped. enableOnDemand can set it back to true.
	 */
	private boolean needsLoad = true;
	/**
	 * Record the page-level formulas write into, built by buildPageRecord; it is also the lock
	 * object in runPageFormulas.
	 */
	private JRecord pageRecord;

	/**
	 * Group all chart data is read from; when it is still null at layout time, doLayout produces
	 * no chart.
	 */
	Group chartGroup = null;
	/**
	 * Obtained in doLayout just before initFormulas, which needs it for system variables and
	 * formula execution.
	 */
	JavaFormula javaFormula = null;

	// set when column-level security denies the chart
	private boolean denied = false;

	/**
	 * A flow layout manager is created here because doLayout takes the result's position and the
	 * container height from its spaceManager.
	 */
	public ChartCreator(JetRptChartPlatform p_JetChart, ExecuteEnv p_Env) {
		super(p_JetChart);
		this.chartPlatform = p_JetChart;
		this.env = p_Env;

		this.layoutManager = new BasicFlowLayoutManager();

	}

	/**
	 * Requires lm to have a current record; that record becomes the starting currentRecord and is
	 * handed to the sublink initialisation.
	 */
	public void init(LayoutManager lm) throws JRScheduleException,
			JRStopEngineException {
		// The page's available height becomes the upper bound doLayout compares the chart height
		// against.
		setPossibleMaxHeight(this.env.engine.communicator.getCurPage()
				.getAvailableHeight());

		currentRecord = lm.getCurrentRecord();
		sourceManager = lm;

		canFetchGroup = env.engine.canGetGroupQuery(chartPlatform)
				&& env.engine.canGetQueryForSelf(chartPlatform);

		if (canFetchGroup) {
			// Column-level security denial only sets the flag; no group is fetched and doLayout
			// later returns null.
			if (env.isDenyByCLS(chartPlatform, chartPlatform)) {
				denied = true;
			} else {
				// All sublink children share one lazily created container; with no sublinks it
				// stays null, and fetchGroup then passes true as its last argument.
				Vector children = chartPlatform.getChildren();
				int cnt = children.size();
				JSubLinkContainer jSubLinkContainer = null;
				for (int i = 0; i < cnt; i++) {
					Object tmpObj = children.get(i);
					if (tmpObj instanceof JetRptSubLink) {
						JetRptSubLink subLink = (JetRptSubLink) tmpObj;
						if (jSubLinkContainer == null) {
							jSubLinkContainer = new JSubLinkContainer(
									chartPlatform);
						}
						jSubLinkContainer.initialSubLinks(this.env.engine,
								subLink, currentRecord);
					}
				}
				chartGroup = fetchGroup(jSubLinkContainer);
				// The fetched group is added to the communicator's group tree.
				env.engine.communicator.addGroupTree(chartGroup);
			}

		} else {
			// Parent is a section object, table cell or section (see isSectionObject).
			if (isSectionObject((JRObjectTemplate) this.chartPlatform.getParent())) {
				// use current group
				chartGroup = this.env.engine.getCurrentGroup();
				needsLoad = false;
			} else {
				// use the group of the source layout manager
				chartGroup = sourceManager.getGroupTree();
			}
		}
		// Registers the chart's iteration info with the environment on every path, including the
		// denied one.
		env.registerIterateInfo(chartPlatform, isIterateLastTime());
	}

	/**
	 * Only a group fetched by this creator is released; a group taken from the engine or the
	 * source manager is left to its owner.
	 */
	public void finish() {
		stateCode = 0;

		if (canFetchGroup)
			env.notifyFreeGroupFromCreator(this, chartPlatform);
	}

	/**
	 * Returns null when the chart is denied, when there is no group, or when it doesn't fit; only
	 * the last case sets stateCode to 3 without calling finish.
	 */
	public JRVisiableResult doLayout(boolean dynamicStyle)
			throws JRScheduleException, DSException, JRStopEngineException {

		JRLog.indent("new DSChartPlatform"); //$NON-NLS-1$

		if (denied) {
			finish();
			return null;
		}

		if (chartGroup == null) {// no data not to render the chart
			if (JRLog.isTrace(5)) {
				JRLog.trace(5, 5300062, new Object[] { chartPlatform });
			}
			finish();
			return null;
		}

		// Lays out when the parent is a section, the chart fits the container, or it is at least
		// as tall as the page limit. Example: height 300, container 200, limit 250 gives layout
		// since 300 >= 250; with a limit of 400 it is skipped.
		int ht = chartPlatform.height.getUnit();
		if (chartPlatform.getParent() instanceof JetRptSection
				|| ht <= this.layoutManager.spaceManager.getContainerHeight()
				|| ht >= (this.getPossibleMaxHeight())) {

			DSChartPlatform res = new DSChartPlatform();
			JetRptChartPlatform template = chartPlatform;

			res.setTemplate(template);
			res.setTemplateIndex((short) template.getTemplateIndex());

			res.setCategoryAndSeriesDisplayName(template
					.getCategoryAndSeriesDisplayName());

			// Category and series settings are checked against the report parameters before any
			// data is loaded.
			RunTimeTools.checkCategoryAndSeries(env.engine.getParameters(), res);

			RunTimeTools.CheckQualifyValueNames(template.getChartDefinition(),
					res);

			Vector chartChildren = template.getChildren();
			int cnt = chartChildren.size();

			// On-demand mode is considered only for section-level charts in DHTML on-demand
			// output; enableOnDemand may turn needsLoad back on.
			if (isSectionObject((JRObjectTemplate) this.chartPlatform.getParent())
					&& env.engine.isDhtmlOnDemand()) {
				res = enableOnDemand(res);
			}

			// In pipe mode a chart reusing the current group is marked dirty and the group-by name
			// is recorded, since its data isn't loaded here.
			if (env.engine.isPipe() && !needsLoad) {
				res.setDirty(true);

				env.engine.communicator.addDirtyInfo(env.engine
						.getCurrentGroup().getGroupByName());
			}

			// Order matters: the loader is initialised, the cube filled, a record positioned on
			// the group's first available record, formulas run, and only then are component
			// properties read from the page record.
			if (needsLoad) {
				DSChartDataLoader loader = res.getDataLoader();

				loader.init();

				fillChartData(res);

				// With only a parallel buffer, getDbBuffer is null and currentRecord keeps the
				// record from init.
				if (chartGroup.getDbBuffer() != null)
					currentRecord = chartGroup.getDbBuffer().createRecord();

				chartGroup.peekFirstAvailRecord(currentRecord);

				currentRecord.refresh(false);

				javaFormula = env.engine.getJavaFormula(chartPlatform);

				initFormulas();

				// add common component properties
				currentRecord = pageRecord;

				// currentRecord is pageRecord from here on, so child component properties and the
				// TOC node info also read from it.
				addChartComponentProperties(res, chartPlatform);
			}

			// Example: display name "Chart1" with scroll index 3 gives the ID "Chart13". The ID is
			// set before addShowValues, which uses it as the key for the conditional info.
			int scrollInfoIndex = env.engine.communicator
					.getLayoutRunTimeInfo().getScrollInfoIndex();
			// use the chart name + scroll index to generate unique id
			res.setChartID(chartPlatform.getDisplayName() + scrollInfoIndex);

			// Runs after fillChartData so the category, series and value metadata are filled; when
			// needsLoad is false they keep their defaults of 0 and null.
			addShowValues(res, chartPlatform);

			for (int i = 0; i < cnt; i++) {
				Object tmpObj = chartChildren.elementAt(i);
				// Children that are not JRObjectTemplate instances get no result.
				if (!(tmpObj instanceof JRObjectTemplate)) {
					continue;
				}
				JRObjectTemplate child = (JRObjectTemplate) tmpObj;
				addTemplateChild(res, child, needsLoad, res);
			}//for

			// Size comes from the template, and position from the layout manager's current space.
			res.setWidth(this.chartPlatform.width.getUnit());
			res.setHeight(this.chartPlatform.height.getUnit());
			res.setX(this.layoutManager.spaceManager.getX());
			res.setY(this.layoutManager.spaceManager.getY());

			finish();

			JRLog.deIndent("return DSChartPlatform"); //$NON-NLS-1$
			// The TOC node is created after finish, using the source and own layout managers and
			// the record current at this point.
			this.env.createTOCNode(sourceManager, layoutManager,
					this.chartPlatform);
			this.env.setTOCNodeInfo(layoutManager, res, this.currentRecord);

			return res;
		} else {
			// skipped
			stateCode = 3;
			return null;
		}
	}

	/**
	 * Component properties of every child are added to the top-level res, never to the child
	 * result; resContainer only receives type 76 children.
	 */
	private void addTemplateChild(DSChartPlatform res, JRObjectTemplate child,
			boolean needsLoad, JRObjectResult resContainer) {
		JRObjectTemplate template;
		template = child;
		// Type 72 becomes a coordinate paper holding its own children, type 76 an entry of the
		// enclosing coordinate paper, and any other type a plain platform child.
		switch (child.getObjectType()) {
		case 72:
			DSChartCoordinatepaper coordinatePaper = new DSChartCoordinatepaper();
			coordinatePaper.setTemplate(template);
			coordinatePaper.setTemplateIndex((short) template
					.getTemplateIndex());

			Vector tmpChildren = ((JetContainable) child).getChildren();

			int len = tmpChildren.size();
			// Each nested child is handled recursively with this coordinate paper as its
			// container; the paper is added to res only after its children.
			for (int k = 0; k < len; k++) {
				JRObjectTemplate itmpChild = (JRObjectTemplate) tmpChildren
						.elementAt(k);
				addTemplateChild(res, itmpChild, needsLoad, coordinatePaper);

			}

			if (needsLoad) {
				addComponentProperties(res, child);
			}

			res.add(coordinatePaper);

			break;
		case 76:
			DSChartCoordinatePaperChild coordinatePaper2 = new DSChartCoordinatePaperChild();
			coordinatePaper2.setTemplate(template);
			coordinatePaper2.setTemplateIndex((short) template
					.getTemplateIndex());

			if (needsLoad) {
				addComponentProperties(res, child);
			}

			((DSChartCoordinatepaper) resContainer).add(coordinatePaper2);

			break;
		default:

			DSChartPlatformChild dsChild = new DSChartPlatformChild();
			dsChild.setTemplate(template);
			dsChild.setTemplateIndex((short) template.getTemplateIndex());

			if (needsLoad) {
				addComponentProperties(res, child);
			}

			res.add(dsChild);

			break;
		}
	}

	/**
	 * Both group accessors go through setRoot/getRoot, which hold chartGroup.
	 */
	public void setGroup(Group grp) {
		this.setRoot(grp);
	}

	public Group getGroup() {
		return this.getRoot();
	}

	/**
	 * On-demand is enabled when the group has no parallel buffer or its record model isn't
	 * parallel; it also forces the data to be loaded.
	 */
	private DSChartPlatform enableOnDemand(DSChartPlatform res) {
		JParallelDbBuffer dbBuffer = null;
		if (this.chartGroup != null) {
			dbBuffer = this.chartGroup.getParaDbBuffer();
		}

		boolean isParallelDB = false;
		if (dbBuffer != null) {
			isParallelDB = dbBuffer.getRecordModel().isParallel();
		}

		if (isParallelDB == false) {
			res.setOnDemandAndInherit(true);
			this.needsLoad = true;
		}

		return res;
	}

	/**
	 * Column names come from RunTimeTools; names that are parameter names are skipped, and the
	 * others are read from currentRecord, which is the page record when called from doLayout.
	 */
	private void addComponentProperties(JRVisiableResult res,
			JRObjectTemplate template) {

		ArrayList ar = RunTimeTools.parseComponentProperty(template,
				this.env);

		int arLen = ar.size();
		for (int i = 0; i < arLen; i++) {
			String aString = (String) ar.get(i);
			if(!RunTimeTools.checkParameterName(this.env.engine, aString)){
				res.addCompLevelValue(aString, currentRecord.getCell(aString));
			}
		}
	}

	/**
	 * ar[0] lists group-level columns read from the source manager's current record, and ar[1]
	 * lists detail-level columns read from currentRecord.
	 */
	private void addChartComponentProperties(JRVisiableResult res,
			JRObjectTemplate template) {

		ArrayList[] ar = RunTimeTools.parseChartComponentProperty(template,
				this.env);
		ArrayList arGroup = ar[0];
		ArrayList arDetail = ar[1];

		int size = 0;
		size = arGroup.size();
		for (int i = 0; i < size; i++) {
			String colName = (String) arGroup.get(i);
			if(!RunTimeTools.checkParameterName(this.env.engine, colName)){
				res.addCompLevelValue(colName, this.sourceManager
						.getCurrentRecord().getCell(colName));
			}
		}

		size = arDetail.size();
		for (int i = 0; i < size; i++) {
			String colName = (String) arDetail.get(i);
			if(!RunTimeTools.checkParameterName(this.env.engine, colName)){
				res.addCompLevelValue(colName, this.currentRecord
						.getCell(colName));
			}
		}

	}

	/**
	 * True for a section object, table cell or section parent; these decide both the group source
	 * in init and on-demand eligibility.
	 */
	private boolean isSectionObject(JetObject parent) {

		if (parent instanceof JetRptSectionObject
				|| parent instanceof JetRptTableCell
				|| parent instanceof JetRptSection) {
			return true;
		} else {
			return false;
		}

	}

	private Group fetchGroup(JSubLinkContainer jSubLinkContainer)
			throws JRScheduleException, JRStopEngineException {
		// The last argument is true exactly when the chart has no sublinks.
		return this.env.engine.fetch(chartPlatform, false,
				jSubLinkContainer, false, jSubLinkContainer == null);
	}

	/**
	 * Produces three outputs on the chart: categories, series and dataCube, indexed
	 * dataCube[value][series][category]. Without series or category there is one "Report"
	 * category. Without series, categories come from detail records, from the group itself or from
	 * its subgroups. With series, categories come from two subgroup levels. Categories and series
	 * are then sorted and formatted.
	 */
	private void fillChartData(DSChartPlatform chart) {
		JRecord flyTmp = null;

		// Waits until the whole group is ready before any record is read.
		chartGroup.waitWholeReady();

		JDbBufferCursor jDbBufferCursor = chartGroup.getDbBuffer();
		JParallelDbBuffer jParallelDbBuffer = null;

		// With a cursor buffer one reusable record is made now; with a parallel buffer a record is
		// created later on the category or series field.
		if (jDbBufferCursor == null) {
			jParallelDbBuffer = chartGroup.getParaDbBuffer();
		} else {
			try {
				flyTmp = jDbBufferCursor.createRecord();
			} catch (DSException e) {
				if (JRLog.isError(2))
					JRLog.error(2, e);
				flyTmp = null;
			}
		}

		// Raw DbValues are kept for sorting. dataCubeCacheList holds one list per series, each
		// entry a category's list of values in runtime-value order.
		List categoryValues = new ArrayList();
		List seriesValues = new ArrayList();
		List dataCube = new ArrayList();

		ArrayList dataCubeCacheList = new ArrayList();
		ChartDefinition chartDef;
		DSChartDataLoader loader = chart.getDataLoader();
		chartDef = loader.getChartDefinition();

		ArrayList cateValues = new ArrayList();
		// A null seseValues marks a chart without a series definition and selects the branches
		// below.
		ArrayList seseValues = (chartDef.getSeries() == null) ? null
				: new ArrayList();

		Vector runtimeValue = null;
		String[] runtimeValueArr = null;
		// Runtime value column names are copied into an array; it stays null when the property is
		// empty.
		runtimeValue = (Vector) chart.getPropertyByName("RuntimeValue") //$NON-NLS-1$
				.getNormalObject();
		if (runtimeValue != null && runtimeValue.size() > 0) {
			runtimeValueArr = new String[runtimeValue.size()];
			for (int i = 0; i < runtimeValue.size(); i++) {
				runtimeValueArr[i] = (String) runtimeValue.get(i);
			}
		}

		if (seseValues == null) {
			if (chartDef.getCategory() == null) {
				// Single-category case: every runtime value becomes cube[i] = [[value]] from the
				// group's first record. Example: two runtime values give [[[v1]],[[v2]]]. The
				// method returns without sorting or setting series.
				cateValues.add("Report"); //$NON-NLS-1$

				chartGroup.peekFirstAvailRecord(flyTmp);
				flyTmp.refresh(false);
				valueMeta = new int[runtimeValueArr.length][3];
				for (int i = 0; i < runtimeValueArr.length; i++) {
					ArrayList seseValues1 = new ArrayList();
					ArrayList dataCubeValues1 = new ArrayList();
					DbValue cellValue = getCellValue(runtimeValueArr[i],
							flyTmp);
					// A missing column leaves that valueMeta row at zeros and puts the chart data
					// of a null value in the cube.
					if (cellValue != null) {
						valueMeta[i][0] = cellValue.getSqlType();
						valueMeta[i][1] = cellValue.getPrecision();
						valueMeta[i][2] = cellValue.getScale();
					}

					Object tmpObj = DSChartDataLoader
							.getChartData(cellValue);
					dataCubeValues1.add(tmpObj);

					seseValues1.add(dataCubeValues1);
					dataCube.add(seseValues1);
				}

				chart.setCategories(cateValues);
				chart.setDataCube(dataCube);
				chart.setDataReady(true);
				return;
			} else {
				boolean isDetail = chartDef.isDetail();
				String categoryCol = ""; //$NON-NLS-1$
				// The category column is the upper-cased first RuntimeCategory name, or the first
				// alias category when the chart has alias names.
				if (isDetail) {
					// category values come from the detail records
					Vector category = (Vector) chart.getPropertyByName(
							"RuntimeCategory").getNormalObject(); //$NON-NLS-1$
					chartDef.getCategory();
					if (chart.hasAliasName())
						category = chart.getAliasCategory();
					String Category;
					if (category != null && category.size() > 0)
						Category = (((String) category.elementAt(0))
								.toUpperCase());
					else
						Category = ""; //$NON-NLS-1$
					categoryCol = Category;
					if (jParallelDbBuffer != null) {
						try {
							flyTmp = jParallelDbBuffer
									.createRecord(jParallelDbBuffer
											.getIndexByField(categoryCol));
						} catch (DSException e) {
							if (JRLog.isError(2))
								JRLog.error(2, e);
						}
					}
					// Each record of the group becomes its own category, duplicates included.
					// Example: 3 records give 3 categories and 3 metric lists.
					if (flyTmp.indexOfCell(categoryCol) != -1) {
						int[] records = chartGroup.allRecords();
						List categoryList = new ArrayList();
						dataCubeCacheList.add(categoryList);
						for (int i = 0; i < records.length; i++) {
							flyTmp.setPosition(records[i]);
							flyTmp.refresh(true);
							categoryValues.add(flyTmp.getCell(
									categoryCol).clone());
							List metric = getCellValues(
									runtimeValueArr, flyTmp);
							categoryList.add(metric);
						}
					} else {
						// The category column is absent, so there are as many null categories as
						// buffer rows, each with metrics read from flyTmp at its current position.
						int valueCnt = 0;
						try {
							valueCnt = jDbBufferCursor.size();
						} catch (DSException e) {
							if (JRLog.isError(2))
								JRLog.error(2, e);
						}

						for (int i = 0; i < valueCnt; i++)
							categoryValues.add(null);

						List categoryList = new ArrayList();
						dataCubeCacheList.add(categoryList);
						for (int i = 0; i < valueCnt; i++) {
							List metric = getCellValues(
									runtimeValueArr, flyTmp);
							categoryList.add(metric);
						}
					}
				} else {
					Vector category = (Vector) chart.getPropertyByName(
							"RuntimeCategory").getNormalObject(); //$NON-NLS-1$
					chartDef.getCategory();
					if (chart.hasAliasName())
						category = chart.getAliasCategory();
					String Category;
					if (category != null && category.size() > 0)
						Category = (((String) category.elementAt(0))
								.toUpperCase());
					else
						Category = ""; //$NON-NLS-1$
					categoryCol = Category;
					// When the category column is the group-by column, the group itself is the
					// only category, with metrics from its first record.
					if (categoryCol.equals(chartGroup.getGroupByName())) {
						List categoryList = new ArrayList();
						dataCubeCacheList.add(categoryList);
						categoryValues.add(chartGroup.getGroupName());
						chartGroup.peekFirstAvailRecord(flyTmp);
						flyTmp.refresh(false);
						List metric = getCellValues(runtimeValueArr,
								flyTmp);
						categoryList.add(metric);
					} else {
						// subgroup is category
						if (jParallelDbBuffer != null) {
							try {
								flyTmp = jParallelDbBuffer
										.createRecord(jParallelDbBuffer
												.getIndexByField(categoryCol));
							} catch (DSException e) {
								if (JRLog.isError(2))
									JRLog.error(2, e);
							}
						}
						// Each available subgroup is one category; motion charts go one level
						// deeper, through the first subgroup's subgroups.
						Vector subgroups = chartGroup.getAvailSubgroups();
						if (chartDef.isMotionChart()) {
							subgroups = subgroups.get(0) != null ? ((Group) subgroups
									.get(0)).getAvailSubgroups()
									: new Vector();
						}
						if (subgroups != null) {
							List categoryList = new ArrayList();
							dataCubeCacheList.add(categoryList);
							for (int i = 0; i < subgroups.size(); i++) {
								Group subgroup = (Group) subgroups.get(i);
								// The first subgroup's spec function name is stored as the
								// category spec function.
								if (i == 0) {
									chart.setCatSpecF(subgroup
											.getGroupModel().specFuncName);
								}
								DbValue categoryValue = subgroup
										.getGroupName();
								categoryValues.add(categoryValue);
								subgroup.peekFirstAvailRecord(flyTmp);
								flyTmp.refresh(false);

								// Metrics are only collected when there are runtime values, so
								// categoryList may stay empty.
								if (runtimeValueArr != null
										&& runtimeValueArr.length > 0) {
									List metric = getCellValues(
											runtimeValueArr, flyTmp);
									categoryList.add(metric);
								}
							}
						}
					}
				}
			}
		} else {
			Vector subgroups = chartGroup.getAvailSubgroups();
			if (chartDef.isMotionChart()) {
				subgroups = subgroups.get(0) != null ? ((Group) subgroups
						.get(0)).getAvailSubgroups() : new Vector();
			}
			// With a parallel buffer the working record is created on the upper-cased first series
			// field, or the alias series when aliases exist.
			if (jParallelDbBuffer != null) {
				Vector series = (Vector) chart.getPropertyByName(
						"RuntimeSeries").getNormalObject(); //$NON-NLS-1$
				chartDef.getSeries();
				if (chart.hasAliasName())
					series = chart.getAliasSeries();
				String Serie;
				if (series != null && series.size() > 0)
					Serie = (((String) series.elementAt(0)).toUpperCase());
				else
					Serie = ""; //$NON-NLS-1$
				try {
					flyTmp = jParallelDbBuffer
							.createRecord(jParallelDbBuffer
									.getIndexByField(Serie.toString()));
				} catch (DSException e) {
					if (JRLog.isError(2))
						JRLog.error(2, e);
				}
			}
			// First pass builds the union of category values over all series in first-seen order.
			// Example: series A with X,Y and series B with Y,Z give X,Y,Z. On a ClassCastException
			// from indexOf the value is appended and the current list size is remembered.
			int cateSize_notRemoveNull = -1;
			for (int i = 0; i < subgroups.size(); i++) {
				Group subgroup = (Group) subgroups.get(i);
				seriesValues.add(subgroup.getGroupName());
				if (i == 0) {
					chart.setSeriSpecF(subgroup.getGroupModel().specFuncName);
				}
				Vector ssubgroups = subgroup.getAvailSubgroups();
				for (int j = 0; j < ssubgroups.size(); j++) {
					Group ssubgroup = (Group) ssubgroups.get(j);
					if (j == 0) {
						chart.setCatSpecF(ssubgroup.getGroupModel().specFuncName);
					}
					DbValue categoryValue = ssubgroup.getGroupName();
					int idx = -1;
					try {
						idx = categoryValues.indexOf(categoryValue);
					} catch (ClassCastException clex) {
						idx = -1;
						cateSize_notRemoveNull = categoryValues.size();
					}
					if (idx == -1) {
						categoryValues.add(categoryValue);
					}
				} // end ssubgroups
			} // end subgroups.size()

			// Second pass gives each series a vector sized to all categories and fills slots by
			// category index, so absent pairs stay null. Example: B gives [null, vY, vZ].
			for (int i = 0; i < subgroups.size(); i++) {
				Group subgroup = (Group) subgroups.get(i);
				Vector serieList = new Vector();
				serieList.setSize(categoryValues.size());
				dataCubeCacheList.add(serieList);
				Vector ssubgroups = subgroup.getAvailSubgroups();
				for (int j = 0; j < ssubgroups.size(); j++) {
					Group ssubgroup = (Group) ssubgroups.get(j);
					DbValue categoryValue = ssubgroup.getGroupName();
					ssubgroup.peekFirstAvailRecord(flyTmp);
					flyTmp.refresh(false);
					int idx = -1;
					try {
						idx = categoryValues.indexOf(categoryValue);
					} catch (ClassCastException clex) {
						idx = cateSize_notRemoveNull;
					}
					if (runtimeValueArr != null && runtimeValueArr.length > 0)
						serieList.setElementAt(getCellValues(
								runtimeValueArr, flyTmp), idx);
				}
			}
		}

		// The sort modes come from the chart properties; cRanks[j] and sRanks[j] give the position
		// in the unsorted lists of the j-th sorted category or series.
		int sortCate = ((Number) chart.getPropertyByName("SortCategory") //$NON-NLS-1$
				.getObject()).intValue();
		int sortSeries = ((Number) chart.getPropertyByName("SortSeries") //$NON-NLS-1$
				.getObject()).intValue();
		int[] cRanks = loader.sort(categoryValues, sortCate);
		int[] sRanks = loader.sort(seriesValues, sortSeries);

		String groupValueFormat = (String) chart.getPropertyByName(
				"GroupValueFormat").getObject(); //$NON-NLS-1$

		String seriesValueEncoding = ChartProprtyManage
				.getStringPropertyByName(chart, "SeriesValueEncoding"); //$NON-NLS-1$

		// Type, precision and scale of the first non-null sorted category are stored for
		// addShowValues.
		boolean isCategoryMeta = false;
		for (int j = 0; j < categoryValues.size(); j++) {
			DbValue category = (DbValue) categoryValues.get(cRanks[j]);

			if (isCategoryMeta == false && category != null) {
				categorySqlType = category.getSqlType();
				categoryPrecision = category.getPrecision();
				categoryScale = category.getScale();

				isCategoryMeta = true;
			}

			// Character categories are reformatted with the GroupValueFormat pattern; other types
			// pass through unchanged.
			if (category != null && category instanceof DbChar) {
				category = format((DbChar) category, groupValueFormat);
			}
			Object tmpObj = DSChartDataLoader.getChartData(category);
			cateValues.add(tmpObj);

		}// for j

		boolean isSeriesMeta = false;
		for (int j = 0; j < seriesValues.size(); j++) {
			DbValue series = (DbValue) seriesValues.get(sRanks[j]);

			if (isSeriesMeta == false && series != null) {
				seriesSqlType = series.getSqlType();
				seriesPrecision = series.getPrecision();
				seriesScale = series.getScale();

				isSeriesMeta = true;
			}

			// Character series values are reformatted with the SeriesValueEncoding pattern.
			if (series != null && series instanceof DbChar) {
				series = format((DbChar) series, seriesValueEncoding);
			}
			Object tmpObj = DSChartDataLoader.getChartData(series);
			seseValues.add(tmpObj);
		} // for j

		// seriesValues must not be empty; use a single null series instead
		if (seriesValues.size() == 0) {
			sRanks = new int[1];
			sRanks[0] = 0;
			seriesValues.add(null);

		}

		// Each cube cell is cache[sRanks[ds]][cRanks[ct]][i]; a NullPointerException from an empty
		// slot, such as a series missing a category, becomes a null value.
		if (runtimeValueArr != null && runtimeValueArr.length > 0) {
			valueMeta = new int[runtimeValueArr.length][3];
			for (int i = 0; i < runtimeValueArr.length; i++) {
				ArrayList seseValues1 = new ArrayList();
				dataCube.add(seseValues1);

				boolean isValueMeta = false;
				for (int ds = 0; ds < seriesValues.size(); ds++) {
					ArrayList dataCubeValues2 = new ArrayList();
					seseValues1.add(dataCubeValues2);

					for (int ct = 0; ct < categoryValues.size(); ct++) {

						DbValue value = null;
						try {
							value = getCubeValue(dataCubeCacheList, i,
									sRanks[ds], cRanks[ct]);
						} catch (NullPointerException nex) {
							value = null;
						}

						// SqlType, Precision, Scale
						if (isValueMeta == false && value != null) {
							valueMeta[i][0] = value.getSqlType();
							valueMeta[i][1] = value.getPrecision();
							valueMeta[i][2] = value.getScale();

							isValueMeta = true;
						}
						Object tmpObj = DSChartDataLoader
								.getChartData(value);
						dataCubeValues2.add(tmpObj);
					}
				}
			}
		}

		chart.setCategories(cateValues);
		chart.setSerieses(seseValues);
		chart.setDataCube(dataCube);
		chart.setDataReady(true);
	}

	public JRecord getActiveRecord() {
		return currentRecord;
	}

	public void setActiveRecord(JRecord rc) {
		this.currentRecord = rc;
	}

	/**
	 * Page-level formulas are de-duplicated by name, keeping the first, and each column descriptor
	 * is renamed to its formula name. Without page formulas the current record itself is returned,
	 * otherwise a RecordWithoutBuffer over it. Hashtable key order sets the column order.
	 */
	private JRecord buildPageRecord() throws DSException {
		FormulaQueue queue = env.engine.getFormulaQueue(chartPlatform);
		Vector vt = queue == null ? null : queue.getPageLevelFormular();

		JRecord pr;
		Hashtable colhash = new Hashtable();
		DbColDesc colDescs[] = null;
		if (vt != null) {
			Vector nVt = new Vector();
			int size = vt.size();
			for (int i = 0; i < size; i++) {
				JetRptFormula ft = (JetRptFormula) vt.elementAt(i);
				String cName = ft.getName();
				if ((DbColDesc) colhash.get(cName) == null) {
					nVt.addElement(ft);
					DbColDesc cDesc = ft.getColDesc();
					cDesc.setColName(cName);
					colhash.put(cName, cDesc);
				}
			}
			int i = 0;
			DbColDesc[] colDescs1 = new DbColDesc[colhash.size()];
			Enumeration colVE = colhash.keys();
			while (colVE.hasMoreElements()) {
				colDescs1[i++] = (DbColDesc) colhash.get(colVE.nextElement());
			}
			colDescs = colDescs1;
		}

		if (colDescs == null)
			pr = currentRecord;
		else
			pr = new RecordWithoutBuffer(currentRecord, colDescs);

		return pr;
	}

	/**
	 * Must run after javaFormula is set. The page record is built, then the system variables are
	 * set, then the page formulas run only when some exist.
	 */
	public void initFormulas() throws DSException, JRStopEngineException {

		pageRecord = buildPageRecord();

		// Set system variables
		setSystemVariables();

		// Run the page level formulas
		FormulaQueue queue = env.engine.getFormulaQueue(chartPlatform);

		if (queue != null) {
			Vector formulas = queue.getPageLevelFormular();
			if (formulas != null && formulas.size() > 0) {
				if (pageRecord != null) {
					runPageFormulas(0, false, formulas);
				}
			}
		}
	}

	/**
	 * Each variable is set and then passed back to its setter. Fetch and modified values are set
	 * only when those dates exist, the print date comes from data stream 0, and the page number is
	 * always 1.
	 */
	private final void setSystemVariables() throws JRStopEngineException {

		String userName = env.engine.getSystemVariable().getUserName();

		javaFormula.__sys__USERNAME().set(userName);
		javaFormula.__sys__USERNAME(javaFormula.__sys__USERNAME());

		if (env.engine.getSystemVariable().getFetchDate() != null) {
			long fetchDate = env.engine.getSystemVariable().getFetchDate()
					.getTime();
			javaFormula.__sys__FETCHDATE().set(fetchDate);
			javaFormula.__sys__FETCHDATE(javaFormula.__sys__FETCHDATE());

			javaFormula.__sys__FETCHTIME().set(env.engine.getSystemVariable().getFetchDate().getTime());
			javaFormula.__sys__FETCHTIME(javaFormula.__sys__FETCHTIME());
		}
		if (env.engine.getSystemVariable().getModifiedDate() != null) {
			long modifiedDate = env.engine.getSystemVariable()
					.getModifiedDate().getTime();
			javaFormula.__sys__MODIFIEDDATE().set(modifiedDate);
			javaFormula.__sys__MODIFIEDDATE(javaFormula.__sys__MODIFIEDDATE());

			javaFormula.__sys__MODIFIEDTIME().set(env.engine.getSystemVariable().getModifiedDate().getTime());
			javaFormula.__sys__MODIFIEDTIME(javaFormula.__sys__MODIFIEDTIME());
		}

		DSSubStream ds = (DSSubStream) env.engine.getCommunicator()
				.getDataStream(0);

		javaFormula.__sys__PRINTDATE().set(ds.getPrintDate().getTime());
		javaFormula.__sys__PRINTDATE(javaFormula.__sys__PRINTDATE());

		javaFormula.__sys__PRINTTIME().set(ds.getPrintDate().getTime());
		javaFormula.__sys__PRINTTIME(javaFormula.__sys__PRINTTIME());

		javaFormula.__sys__PAGENUMBER().set(1L);
		javaFormula.__sys__PAGENUMBER(javaFormula.__sys__PAGENUMBER());
	}

	/**
	 * Holds the pageRecord lock while formulas write into it, and returns that same record.
	 */
	JRecord runPageFormulas(int pageNo, boolean withUBCount, List formulas) {
		synchronized (pageRecord) {
			runFormulas(formulas, pageNo);
		}

		return pageRecord;
	}

	/**
	 * Under the javaFormula lock the page record becomes the formula target, and RECORDNUMBER is
	 * set to the chart group's record index count; formulas flagged isNextPrev are not executed.
	 */
	private void runFormulas(List formulas, int pageNo) {
		if (formulas != null) {
			int size = formulas.size();
			synchronized (javaFormula) {
				javaFormula.setRecord(pageRecord);
				javaFormula.__sys__RECORDNUMBER().set(
						chartGroup.getRecordIndexs().size());
				javaFormula.__sys__RECORDNUMBER(javaFormula
						.__sys__RECORDNUMBER());

				for (int i = 0; i < size; i++) {
					JetRptFormula formula = (JetRptFormula) formulas.get(i);
					if (!formula.isNextPrev())
						formula.exec(javaFormula);
				}
			}
		}
	}

	/**
	 * The cell is cloned so that repositioning the shared record later doesn't change stored
	 * values; a missing column yields null.
	 */
	private DbValue getCellValue(String qualifySerie, JRecord record) {
		DbValue cellValue = null;
		DbValue seValue = null;

		if (record.indexOfCell(qualifySerie) != -1) {
			cellValue = record.getCell(qualifySerie);
			seValue = (DbValue) cellValue.clone();
		}
		return seValue;
	}

	/**
	 * The list order follows runtimeValue, so index i matches valueMeta row i and cube index i.
	 */
	private List getCellValues(String[] runtimeValue, JRecord record) {
		List metric = new ArrayList();
		for (int i = 0; i < runtimeValue.length; i++) {
			metric.add(getCellValue(runtimeValue[i], record));
		}
		return metric;
	}

	/**
	 * Walks the cache as series, then category, then value index, the layout fillChartData builds.
	 */
	private DbValue getCubeValue(List dataCubeCacheList, int qualifyValueIndex,
			int seriesIndex, int categoryIndex) {
		// data cube
		List series = (List) dataCubeCacheList.get(seriesIndex);
		List metriclist = (List) series.get(categoryIndex);
		// measure
		return (DbValue) metriclist.get(qualifyValueIndex);
	}

	/**
	 * Returns a new DbChar holding the pattern-formatted text of the value.
	 */
	public static DbValue format(DbChar value,String pattern) {
		CharBinaryFormat format = new CharBinaryFormat(pattern);
		return new DbChar(format.format(value.toString()));
	}

	public Group getRoot() {
		return chartGroup;
	}

	public void setRoot(Group root) {
		this.chartGroup = root;
	}

	/**
	 * Builds the show value fill color settings of the chart and registers
	 * them as its conditional info.
	 * 
	 * @param res
	 * @param template
	 */
	private void addShowValues(DSChartPlatform res, JRObjectTemplate template) {
		// The definition is parsed again from the result's ChartDefinition property string to get
		// its show value entries.
		ChartDefinition chartDefinition = new ChartDefinition();
		chartDefinition.readFromString((String) res.getPropertyByName(
				"ChartDefinition").getObject()); //$NON-NLS-1$
		List showValueInfoList = chartDefinition.getShowValueInfoList();
		DSChartShowValueInfo showValueInfo;
		DSChartConditional conditional = new DSChartConditional();

		// These come from fillChartData and stay 0 when the chart data was not loaded.
		conditional.setCategoryPrecision(categoryPrecision);
		conditional.setCategorySqlType(categorySqlType);
		conditional.setCategoryScale(categoryScale);

		conditional.setSeriesSqlType(seriesSqlType);
		conditional.setSeriesPrecision(seriesPrecision);
		conditional.setSeriesScale(seriesScale);

		// valueIndex counts entries whose value type isn't 1, giving their row in valueMeta.
		// Example: types [0,1,0] use rows 0 and 1.
		int valueIndex = 0;

		// Once an entry of value type 1 is seen, this and every later type 1 or 5 entry gets SQL
		// type 3 with precision and scale 0 instead of valueMeta.
		boolean hasSpecialType = false;

		for (int i = 0; i < showValueInfoList.size(); i++) {

			if (((ChartShowValueInfo) showValueInfoList.get(i)).getValueType() == 1)
				hasSpecialType = true;

			showValueInfo = new DSChartShowValueInfo();
			// The show value function is looked up by axis type, chart type, origin name and value
			// type.
			JetRptChartShowValueFunc JetRptChartShowValueFunc = ((JetRptChartPlatform) template)
					.getShowValueFunction(
							((ChartShowValueInfo) showValueInfoList.get(i))
									.getAixsType(),
							((ChartShowValueInfo) showValueInfoList.get(i))
									.getChartType(),
							((ChartShowValueInfo) showValueInfoList.get(i))
									.getValueOrignName(),
							((ChartShowValueInfo) showValueInfoList.get(i))
									.getValueType());

			int type = 0;

			Vector children = null;
			int size = 0;

			if (JetRptChartShowValueFunc != null) {
				children = JetRptChartShowValueFunc.getChildren();
				size = children.size();
			}

			JetRptChartShValFillColorFunction fillCFunc = null;
			// If several children are fill-color functions, the last one decides the type.
			for (int fc = 0; fc < size; fc++) {
				if (children.get(fc) instanceof JetRptChartShValFillColorFunction) {
					fillCFunc = (JetRptChartShValFillColorFunction) children
							.get(fc);
					type = fillCFunc.getFillColorType();
				}
			}

			JetRptChartShValConditionalCtrl FillColorFunctionSetting = null;
			if (fillCFunc != null)
				FillColorFunctionSetting = fillCFunc
						.getFillColorFunctionSetting();

			// Without a function setting the fill type is forced to 0, meaning no fill entries.
			if (FillColorFunctionSetting == null)
				type = 0;

			showValueInfo.setFillType(type);

			showValueInfo
					.setShowValueInfo((ChartShowValueInfo) showValueInfoList
							.get(i));
			List items = null;
			List pros = null;
			int itemSize = 0;

			if (FillColorFunctionSetting != null) {
				items = FillColorFunctionSetting.getConditionalControlItems();
				pros = FillColorFunctionSetting.getDefaultControlledProperties();
				itemSize = items.size();
			}

			JetRptChartShValRangeCtrlItem item = null;

			Float startF = null;
			Float endF = null;
			String fillColor = "No Fill"; //$NON-NLS-1$

			String value = "0"; //$NON-NLS-1$
			String customizedLabel = ""; //$NON-NLS-1$

			// Types 1 and 5 register a control object in the export cache, type 2 builds numeric
			// ranges, and any other type adds only the base info.
			switch (type) {
			case 0:

				break;
			case 1:
				String inst = FillColorFunctionSetting.getInstName();
				CacheChartInfo chartInfo = env.engine.communicator
						.getExportTimeInfo().getCacheChartInfo(
								res.getTemplate());
				CacheShowValue_ConditionInfo cacheCondition = chartInfo
						.getConditionInfo(inst);
				// The cache entry is created once per instance name and its control object set
				// only if empty, so later charts with the same name reuse the first one.
				if (cacheCondition == null) {
					chartInfo.addShowValue_ConditionInfo(inst,
							new CacheShowValue_ConditionInfo(inst));
					cacheCondition = chartInfo.getConditionInfo(inst);
				}
				if (null == cacheCondition.getControlObj()) {
					cacheCondition
							.setControlObj(FillColorFunctionSetting);
				}
				showValueInfo.setControlObjKey(FillColorFunctionSetting
						.getInstName());

				if (hasSpecialType == false) {
					if (valueMeta != null) {
						// add valueType meta
						showValueInfo.setSqlType(valueMeta[valueIndex][0]);
						showValueInfo.setPrecision(valueMeta[valueIndex][1]);
						showValueInfo.setScale(valueMeta[valueIndex][2]);
					}
				}
				else{
					showValueInfo.setSqlType(3);
					showValueInfo.setPrecision(0);
					showValueInfo.setScale(0);
				}

				// Each item becomes an expression entry with index j; a controlled property named
				// 0 supplies its color and one named 1 a value.
				for (int j = 0; j < itemSize; j++) {
					DSChartShowValueFillColorByExpression fd = new DSChartShowValueFillColorByExpression();
					item = (JetRptChartShValRangeCtrlItem) items.get(j);
					customizedLabel = item.getCustomizedLabel();

					List controlledPros = item.getControlledProperties();

					// fillColor

					fillColor = "No Fill"; //$NON-NLS-1$
					value = "0"; //$NON-NLS-1$
					for (int p = 0; p < controlledPros.size(); p++) {
						if (((ControlledProperty) controlledPros.get(p))
								.getPropertyName() == 0) {
							fillColor = ((ControlledProperty) controlledPros
									.get(p)).getUnitStringValue();
						}
						if (((ControlledProperty) controlledPros.get(p))
								.getPropertyName() == 1) {
							value = ((ControlledProperty) controlledPros
									.get(p)).getUnitStringValue();
						}
					}

					fd.setColor(fillColor);
					fd.setExpressionLabel(customizedLabel);
					fd.setExpressionIndex(j);

					showValueInfo.setShowValueFillColorByExpression(fd);
				}

				// The default controlled properties give the color used for values matching no
				// item.
				fillColor = "No Fill"; //$NON-NLS-1$
				value = "0"; //$NON-NLS-1$
				for (int k = 0; k < pros.size(); k++) {
					if (((ControlledProperty) pros.get(k)).getPropertyName() == 0) {
						fillColor = ((ControlledProperty) pros.get(k))
								.getUnitStringValue();
					}
					if (((ControlledProperty) pros.get(k)).getPropertyName() == 1) {
						value = ((ControlledProperty) pros.get(k))
								.getUnitStringValue();
					}
				}

				boolean isPercent = ((JetRptChartShValRangeCtrlItems) FillColorFunctionSetting)
						.isEnableBasedOnFunction();
				showValueInfo.setIsUsePercent(isPercent);

				String customizedDefaultLabel = "Other"; //$NON-NLS-1$
				if (((JetRptChartShValRangeCtrlItems) FillColorFunctionSetting)
						.isCustomizedDefaultLabel()) {
					customizedDefaultLabel = ((JetRptChartShValRangeCtrlItems) FillColorFunctionSetting)
							.getCustomizedDefaultLabel();
				}

				showValueInfo.setOtherColor(fillColor);
				showValueInfo.setCustomizedOtherLabel(customizedDefaultLabel);
				break;
			case 2:

				// Start and end values go through Float.parseFloat, so a non-numeric bound such as
				// "abc" throws NumberFormatException out of this method; "10" and "20.5" give
				// ranges 10.0 to 20.5.
				for (int j = 0; j < itemSize; j++) {
					item = (JetRptChartShValRangeCtrlItem) items.get(j);

					startF = 0f;
					endF = 0f;
					boolean startError = false;
					boolean endError = false;

					customizedLabel = item.getCustomizedLabel();
					if (!startError)
						startF = Float.parseFloat(item.getStartValue());
					if (!endError)
						endF = Float.parseFloat(item.getEndValue());

					if (item.isCustomizedLabel())
						customizedLabel = item
								.getCustomizedLabel();
					else
						customizedLabel = item
								.getCustomizedLabel();

					List controlledPros = ((JetRptChartShValRangeCtrlItem) items
							.get(j)).getControlledProperties();

					// fillColor

					fillColor = "No Fill"; //$NON-NLS-1$
					value = "0"; //$NON-NLS-1$
					for (int p = 0; p < controlledPros.size(); p++) {
						if (((ControlledProperty) controlledPros.get(p))
								.getPropertyName() == 0) {
							fillColor = ((ControlledProperty) controlledPros
									.get(p)).getUnitStringValue();
						}
						if (((ControlledProperty) controlledPros.get(p))
								.getPropertyName() == 1) {
							value = ((ControlledProperty) controlledPros
									.get(p)).getUnitStringValue();
						}
					}

					DSChartShowValueFillColorByRange rangeItem = new DSChartShowValueFillColorByRange();
					rangeItem.setStartV(startF);
					rangeItem.setEndV(endF);
					rangeItem.setFillColor(fillColor);
					rangeItem.setShowLabel(customizedLabel);
					showValueInfo.setShowValueFillColorByRange(rangeItem);
				}

				fillColor = "No Fill"; //$NON-NLS-1$
				value = "0"; //$NON-NLS-1$
				for (int k = 0; k < pros.size(); k++) {
					if (((ControlledProperty) pros.get(k)).getPropertyName() == 0) {
						fillColor = ((ControlledProperty) pros.get(k))
								.getUnitStringValue();
					}
					if (((ControlledProperty) pros.get(k)).getPropertyName() == 1) {
						value = ((ControlledProperty) pros.get(k))
								.getUnitStringValue();
					}
				}

				customizedDefaultLabel = "Other"; //$NON-NLS-1$
				if (((JetRptChartShValRangeCtrlItems) FillColorFunctionSetting)
						.isCustomizedDefaultLabel()) {
					customizedDefaultLabel = ((JetRptChartShValRangeCtrlItems) FillColorFunctionSetting)
							.getCustomizedDefaultLabel();
				}

				showValueInfo.setOtherColor(fillColor);
				showValueInfo.setCustomizedOtherLabel(customizedDefaultLabel);
				break;
			case 5: // by condition
				// For condition-based fill the control object is expanded from the template
				// instance name on first use; any exception is logged and the item loop below
				// still runs.
				IConditionControlExpander conditionCtrlExpander = env.engine
						.getMainReportEngine().getConditionCtrlExpander();

				String fillColorItemsKey = FillColorFunctionSetting
						.getInstName();

				int sizeC = itemSize;
				try {

					chartInfo = env.engine.communicator.getExportTimeInfo()
							.getCacheChartInfo(res.getTemplate());
					cacheCondition = chartInfo
							.getConditionInfo(fillColorItemsKey);
					if (cacheCondition == null) {
						chartInfo
								.addShowValue_ConditionInfo(fillColorItemsKey,
										new CacheShowValue_ConditionInfo(
												fillColorItemsKey));
						cacheCondition = chartInfo
								.getConditionInfo(fillColorItemsKey);
					}
					if (null == cacheCondition.getControlObj()) {
						cacheCondition.setControlObj(conditionCtrlExpander
								.expand(template.getInstName(),
										fillColorItemsKey));
					}

					showValueInfo.setControlObjKey(fillColorItemsKey);
				} catch (DSException e) {
					if (JRLog.isError(2))
						JRLog.error(2, e);

				} catch (JRScheduleException e) {
					if (JRLog.isError(2))
						JRLog.error(2, e);

				} catch (JRStopEngineException e) {
					if (JRLog.isError(2))
						JRLog.error(2, e);

				} catch (SQLException e) {
					if (JRLog.isError(2))
						JRLog.error(2, e);

				} catch (ConditionException e) {
					if (JRLog.isError(2))
						JRLog.error(2, e);

				}
				// Expression entries carry only labels and "No Fill"; the custom-label flag is set
				// if any item has a customized label.
				for (int ci = 0; ci < sizeC; ci++) {
					DSChartShowValueFillColorByExpression fd = new DSChartShowValueFillColorByExpression();
					customizedLabel = ((JetRptChartShValExpCtrlItem) items
							.get(ci)).getCustomizedLabel();
					fd.setExpressionLabel(customizedLabel);
					fd.setColor("No Fill"); //$NON-NLS-1$

					if (((JetRptChartShValExpCtrlItem) items.get(ci))
							.isCustomizedLabel())
						showValueInfo.setIsCustomLabel(true);
					showValueInfo.setShowValueFillColorByExpression(fd);
				}

				if (hasSpecialType == false) {
					if (valueMeta != null) {
						// add valueType meta
						showValueInfo.setSqlType(valueMeta[valueIndex][0]);
						showValueInfo.setPrecision(valueMeta[valueIndex][1]);
						showValueInfo.setScale(valueMeta[valueIndex][2]);
					}
				}
				else{
					showValueInfo.setSqlType(3);
					showValueInfo.setPrecision(0);
					showValueInfo.setScale(0);
				}
				fillColor = "No Fill"; //$NON-NLS-1$
				value = "0"; //$NON-NLS-1$
				for (int k = 0; k < pros.size(); k++) {
					if (((ControlledProperty) pros.get(k)).getPropertyName() == 0) {
						fillColor = ((ControlledProperty) pros.get(k))
								.getUnitStringValue();
					}
					if (((ControlledProperty) pros.get(k)).getPropertyName() == 1) {
						value = ((ControlledProperty) pros.get(k))
								.getUnitStringValue();
					}
				}

				customizedDefaultLabel = "Other"; //$NON-NLS-1$
				if (((JetRptChartShValExpCtrlItems) FillColorFunctionSetting)
						.isCustomizedDefaultLabel()) {
					customizedDefaultLabel = ((JetRptChartShValExpCtrlItems) FillColorFunctionSetting)
							.getCustomizedDefaultLabel();
				}

				showValueInfo.setCustomizedOtherLabel(customizedDefaultLabel);
				showValueInfo.setOtherColor(fillColor);
				break;
			default:
				break;
			}
			// Every show value entry is added to the conditional, including those with no fill
			// type.
			conditional.setShowValueInfo(showValueInfo);

			if (((ChartShowValueInfo) showValueInfoList.get(i)).getValueType() != 1)
				valueIndex++;

		}

		// The conditional is stored both in the export-time info under the chart ID and on the
		// result.
		env.engine.communicator.getExportTimeInfo()
				.setDSChartConditionalInfo(res.getChartID(), conditional);
		res.setDSChartConditional(conditional);
	}

	/**
	 * Metadata of the first non-null category and series, written by fillChartData and copied into
	 * the conditional by addShowValues.
	 */
	int categorySqlType = 0;
	int seriesSqlType = 0;

	int categoryPrecision = 0;
	int seriesPrecision = 0;

	int categoryScale = 0;
	int seriesScale = 0;

	/**
	 * One row per runtime value holding SQL type, precision and scale; it stays null until
	 * fillChartData finds runtime values, and addShowValues checks for that.
	 */
	int[][] valueMeta;

}
