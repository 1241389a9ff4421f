/*
 * Defines the chart platform element of a report: the outer chart container that holds the chart
 * definition wrapper, margin, background, pattern, sort, filter, hyperlink and grouping
 * properties, and child objects such as the paper, the legend, title labels, special functions and
 * show-value tables. Chart editors read state through getChartPlatformProperties and
 * getChartDefinition and write it back through the matching setters, which rebuild child objects
 * and then rerun applyViewLogic. createFakeData combines the definition, the paper's axis bounds
 * and the platform filters into a ChartDataSetModel for preview. The reloadPaperBounds methods
 * derive the paper rectangle from the platform size, border pen, scroll and motion settings and
 * the legend placement. Special functions are kept as ordered children (series, category, motion),
 * so their position among the children decides which group each one belongs to.
 */
package jet.report.chart;

import chart.ChartDefinition;
import chart.data.ChartDataSetInfo;
import chart.data.ChartDataSetModel;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;
import chart.graphics.ChartLineStyle;
import chart.properties.ChartMessageProperties;
import chart.properties.ChartPlatformProperties;
import chart.properties.control.ChartValProperties;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.JetChartPropertyValues;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptTitleTextField;
import jet.report.mode.common.RptMode;
import jet.report.mode.common.RptRenderer;
import jet.report.onTheFlyFormula.Scope;
import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.HashVector;
import jet.util.ReportFormat;
import jet.util.ValueToUnit;

/**
 * Every JetXxx field below is registered on this object under the name passed to its constructor,
 * and getIndecialMap and getPropGrpsDesc refer to the same names, so renaming one property means
 * updating all three places.
 */
public class JetRptChartPlatform extends JetRptChartComponent {
	/**
	 * Default platform size and origin; setDefaults and setEditable convert WIDTH_DEF and
	 * HEIGHT_DEF with JRObjectTemplate.convertSize before applying them.
	 */
	public final static int WIDTH_DEF = 500;
	public final static int HEIGHT_DEF = 335;
	public final static int X_DEF = 0;
	public final static int Y_DEF = 0;

	public JetChartDefinition definition;
	public JetUnitNumber topMargin;
	public JetUnitNumber leftMargin;
	public JetUnitNumber rightMargin;
	public JetUnitNumber bottomMargin;
	public JetChartBackground background;
	public JetBoolean autoLayout;
	public JetBoolean showLegend;
	public JetVector patternList;
	public JetBoolean antiAliasing;
	public JetBoolean interactive;

	public JetEnumeration sortCategory;
	public JetEnumeration sortSeries;
	public JetBoolean reverseCategory;
	public JetBoolean reverseSeries;
	public JetNumber categoryStartOffset;
	public JetNumber categoryEndOffset;
	public JetNumber seriesStartOffset;
	public JetNumber seriesEndOffset;

	public JetVector categoryFilter;
	public JetVector seriesFilter;
	public JetVector primaryDataFilter;
	public JetVector secondaryDataFilter;
	public JetVector hintFilter;
	public JetString hyperlink;
	public JetString xhyperlink;
	public JetString zhyperlink;
	public JetVector motionFieldFilter;

	public JetStringList hyperlinkTarget;
	public JetStringList xhyperlinkTarget;
	public JetStringList zhyperlinkTarget;

	public JetString section;
	public JetBoolean level;
	
	public JetNumber columnNum;
	public JetNumber rowNum;
	
	public JetStringList grpValueFormat;
	public JetStringList serGrpValueFormat;
	
	public JetVector blCategory;
	public JetVector blSeries;
	public JetVector blValue;	
	public JetBoolean gotoDetail;	
	public JetBoolean cache;
	public JetBoolean needCreateModel;
	public JetVector runtimeCategory;
	public JetVector runtimeSeries;
	public JetVector runtimeValue;	
	public JetBoolean isBVData;
	public JetBoolean swapGroup;

	public JetChartGroupInfo categoryGroupInfo;
	public JetChartGroupInfo seriesGroupInfo;
	public JetVector bindedValues;
	public JetVector bindedPatterns;
	public JetBoolean styleInherit;
	public JetVector styleList;
	public JetString boundDataContainer;
	public JetBoolean haveSeriesSF;
	public JetBoolean haveCategorySF;
	
	public JetString alt;

	public JetString longDesc;
	public JetString externalTitle;
	public JetVector hintPercentFilter;
    
    /**
     * Holds the title text field returned by getTitleObject; clearTitleObject empties it by
     * setting a null string.
     */
    private JetQualifyReference titleReference; //Reference -- Title element
	
	/**
	 * Choice property limited to "1" or "2" by initFields and locked against changes from business
	 * logic, formats and other sources.
	 */
	private JetNumber logicColumn;
	
	/**
	 * Serialized show-value goto-detail fields; getDefinition and getChartDefinition load it back
	 * into the ChartDefinition on every call.
	 */
	private JetString detailFields;
	
	public JetVector bindedLineStyles;
	public JetVector bindedLineValues;	
	
	public JetBoolean runInFlash;
	
	public JetChartGroupInfo motionGroupInfo;
	public JetBoolean haveMotionSF;
	public JetVector runtimeMotion;
	
	/**
	 * Must run before anything else in the main constructor, because the constructor and
	 * setDefaults write to these properties right after it.
	 */
	private void initFields() {
		bindedValues = new JetVector(this, "BindedValues");
		bindedPatterns = new JetVector(this, "BindedPatterns");
		// All four margins start at a converted size of zero; getChartPlatformProperties passes
		// them on as ints.
		topMargin = new JetUnitNumber(this, "TopMargin", JRObjectTemplate
				.convertSize(0));
		leftMargin = new JetUnitNumber(this, "LeftMargin", JRObjectTemplate
				.convertSize(0));
		rightMargin = new JetUnitNumber(this, "RightMargin", JRObjectTemplate
				.convertSize(0));
		bottomMargin = new JetUnitNumber(this, "BottomMargin",
				JRObjectTemplate.convertSize(0));
		background = new JetChartBackground(this, "Platform");
		autoLayout = new JetBoolean(this, "AutoLayout", true);
		showLegend = new JetBoolean(this, "ShowLegend", true);
		patternList = new JetVector(this, "PatternList");

		antiAliasing = new JetBoolean(this, "AntiAliasing", true);

		interactive = new JetBoolean(this, "Interactive", true);

		sortCategory = new JetEnumeration(this, "SortCategory",
				88);
		sortSeries = new JetEnumeration(this, "SortSeries",
				88);
		reverseCategory = new JetBoolean(this, "ReverseCategory",
				false);
		reverseSeries = new JetBoolean(this, "ReverseSeries",
				false);

		// The four offsets start at -1 and are passed unchanged to setDataWindow in
		// createFakeData.
		categoryStartOffset = new JetNumber(this,
				"CategoryStartOffset", -1);

		categoryEndOffset = new JetNumber(this,
				"CategoryEndOffset", -1);

		seriesStartOffset = new JetNumber(this,
				"SeriesStartOffset", -1);

		seriesEndOffset = new JetNumber(this,
				"SeriesEndOffset", -1);
		categoryFilter = new JetVector(this, "CategoryFilter");
		motionFieldFilter = new JetVector(this, "MotionFilter");

		seriesFilter = new JetVector(this, "SeriesFilter");

		primaryDataFilter = new JetVector(this, "PrimaryDataFilter");

		secondaryDataFilter = new JetVector(this,
				"SecondaryDataFilter");
		hintFilter = new JetVector(this, "HintFilter");
		hyperlink = new JetString(this, "HyperLink");
		xhyperlink = new JetString(this, "XHyperLink");
		zhyperlink = new JetString(this, "ZHyperLink");
		hintPercentFilter = new JetVector(this,"HintPercentFilter");

		// Each hyperlink target property gets its own Vector with the empty choice first, followed
		// by the standard HTML frame targets.
		Vector hlst = new Vector();
		hlst.add("");
		hlst.add("_blank");
		hlst.add("_top");
		hlst.add("_self");
		hlst.add("_parent");
		Vector xhlst = new Vector();
		xhlst.add("");
		xhlst.add("_blank");
		xhlst.add("_top");
		xhlst.add("_self");
		xhlst.add("_parent");
		Vector zhlst = new Vector();
		zhlst.add("");
		zhlst.add("_blank");
		zhlst.add("_top");
		zhlst.add("_self");
		zhlst.add("_parent");
		hyperlinkTarget = new JetStringList(this, "HyperLinkTarget");
		xhyperlinkTarget = new JetStringList(this, "XHyperLinkTarget");
		zhyperlinkTarget = new JetStringList(this, "ZHyperLinkTarget");
		hyperlinkTarget.setList(hlst);
		xhyperlinkTarget.setList(xhlst);
		zhyperlinkTarget.setList(zhlst);

		section = new JetString(this, "Section");
		level = new JetBoolean(this, "SameLevel");
		
		columnNum = new JetNumber(this, "ColumnNumber", 0);
		rowNum = new JetNumber(this, "RowNumber", 0);
		
		grpValueFormat = new JetStringList(this, "GroupValueFormat");
		serGrpValueFormat = new JetStringList(this, "SeriesValueEncoding");
		
		blCategory = new JetVector(this, "BLCategory");
		blSeries = new JetVector(this, "BLSeries");
		blValue = new JetVector(this, "BLValue");
		
		gotoDetail = new JetBoolean(this, "GotoDetail", false);
		
		cache = new JetBoolean(this, "Cache", true);
		needCreateModel = new JetBoolean(this, "NeedCreateChartDataSetModel", false);
		runtimeCategory = new JetVector(this, "RuntimeCategory");
		runtimeSeries = new JetVector(this, "RuntimeSeries");
		runtimeValue = new JetVector(this, "RuntimeValue");
		
		isBVData = new JetBoolean(this, "IsBVData", false);
		swapGroup = new JetBoolean(this, "SwapGroup", false);
		
		categoryGroupInfo = new JetChartGroupInfo(this, "Category");
		seriesGroupInfo = new JetChartGroupInfo(this, "Series");
		
		styleInherit = new JetBoolean(this, "StyleInherit", true);
		styleList = new JetVector(this, "StyleList");
		
		haveSeriesSF = new JetBoolean(this, "HaveSeriesSpecialFuncation", false);
		
		haveCategorySF = new JetBoolean(this, "HaveCategorySpecialFuncation", false);
		boundDataContainer = new JetString(this, "BoundDataContainer");
		alt = new JetString(this, "Alt");
		
		longDesc = new JetString(this, "LongDesc");
		externalTitle = new JetString(this, "ExternalTitle");
	
		// Defaults to 1 and is shown with a choice editor offering only "1" and "2".
		logicColumn = new JetNumber(this, "LogicColumn", 1);
    	logicColumn.setEditorType(JetNumber.CHOICE_EDITOR);
    	Vector temp = new Vector();
    	temp.add(String.valueOf(1));
    	temp.add(String.valueOf(2));
    	logicColumn.setPropertyChoice(temp);
    	
		logicColumn.setCanChangeByBL(false);
		logicColumn.setCanChangeByFmtt(false);
		logicColumn.setCanChangeByOthers(false);
    	
    	titleReference = new JetQualifyReference(this, "TitleObject"); //--reference of titleObject 
    	
    	// Set from the definition in the constructor and setDefinition; all change sources are
    	// disabled, so only this class updates it.
    	detailFields = new JetString(this, "DetailFields");
    	detailFields.setCanChangeByBL(false);
    	detailFields.setCanChangeByFmtt(false);
    	detailFields.setCanChangeByOthers(false);
    	
    	bindedLineStyles = new JetVector(this, "BindedLineStyles");
    	bindedLineValues = new JetVector(this, "BindedLineValues");
    	// enableAllChangeBys(false) locks this flag against every change source, as the three
    	// separate calls above do for logicColumn and detailFields.
    	runInFlash = new JetBoolean(this, "RunInFlash", false);
    	runInFlash.enableAllChangeBys(false);
    	
    	haveMotionSF = new JetBoolean(this, "HaveMotionSpecialFuncation", false);
    	motionGroupInfo = new JetChartGroupInfo(this, "Motion");
    	runtimeMotion = new JetVector(this, "RuntimeMotion");
    }

	/**
	 * Builds a platform around a fresh, empty ChartDefinition.
	 */
	public JetRptChartPlatform() {
		this(new ChartDefinition());
	}

	/**
	 * Beyond the definition, it binds the creation data set, adds a title label for each supplied
	 * title and hands the expression to the data container logic.
	 */
	public JetRptChartPlatform(JetChartCreateInfos container) {
		this(container.getChartDefinition());

		dataSet.setObject(container.getDataset());
		this.setTitles(container.getTitles());
		ObjectLogicFactory.getDataContainerLogic().setIExpression(this,container.getExpression());
	}
	/**
	 * Keys are Integer 1 to 4, and each present key adds a label whose titleType is that number,
	 * in key order; a missing or null title adds nothing.
	 */
	private void setTitles(Hashtable titles){
		String cTitle = (String) titles.get(new Integer(1));
		String cXTitle = (String) titles.get(new Integer(2));
		String cYTitle = (String) titles.get(new Integer(3));
		String cZTitle = (String) titles.get(new Integer(4));
		if(cTitle != null) {
			addTitle(1, cTitle);
		}	
		if(cXTitle != null) {
			addTitle(2, cXTitle);
		}
		if(cYTitle != null) {
			addTitle(3, cYTitle);
		}
		if(cZTitle != null) {
			addTitle(4, cZTitle);
		}
	}
	/**
	 * initFields must come first, since every line after it writes to fields it creates.
	 */
	public JetRptChartPlatform(ChartDefinition model) {
		initFields();
		setTemplateIndex(71);

		definition = new JetChartDefinition(this, model);
		isBVData.set(model.isBVData());
		// The first entry of the format list is the default for both category and series value
		// formats, so the list must not be empty.
		Vector formats = ReportFormat.getMoreFormat(
				12, 0);

		grpValueFormat.setList(formats);
		grpValueFormat.set((String) formats.elementAt(0));
		serGrpValueFormat.setList(formats);
		serGrpValueFormat.set((String) formats.elementAt(0));

		// setDefaults runs after the format lists are set and before the sort defaults and editor
		// types are applied.
		setDefaults();

		sortCategory.set("None");
		sortSeries.set("None");
		
		// Category, motion and series filters get the full filter editor, while value and hint
		// filters get the variant without date handling.
		categoryFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
		motionFieldFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
		seriesFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
		primaryDataFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
		secondaryDataFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
		hintFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);
		hintPercentFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR_NO_DATE);

		patternList.setEditorType(JetProperty.CHART_PATTERN_LIST_EDITOR);
		// Only the "others" change source is disabled for cache; business logic and formats can
		// still change it.
		cache.setCanChangeByOthers(false);
		
		detailFields.set(model.toShowValuesGotoDetailFieldsString());
	}

	/**
	 * Applies the 500 x 335 default size, the default pattern string, a solid border and a single
	 * "10.00%" hint percent filter.
	 */
	private void setDefaults() {

		height.setUnitValue(JRObjectTemplate.convertSize(HEIGHT_DEF));
		width.setUnitValue(JRObjectTemplate.convertSize(WIDTH_DEF));
		patternList.set(JetChartPropertyValues.getDefaultPatternString());
		background.borderStyle.set("Solid");
		Vector filterValues = new Vector();
		filterValues.add("10.00%");
		hintPercentFilter.set(filterValues);
	}

	/**
	 * Reapplies the default width and height after the superclass has made the object editable.
	 */
	@Override
	public void setEditable() {
		super.setEditable();
		height.setUnitValue(JRObjectTemplate.convertSize(HEIGHT_DEF));
		width.setUnitValue(JRObjectTemplate.convertSize(WIDTH_DEF));
	}

	/**
	 * The paper is made editable and builds its own children before both objects are added, paper
	 * first and legend second.
	 */
	public void createChildren() {
		JetRptChartPaper paper = new JetRptChartPaper();
		JetRptChartLegend legend = new JetRptChartLegend();
		// show paper and legend
		paper.setEditable();

		legend.setEditable();

		paper.createChildren();

		// insert paper and legend
		add(paper);
		add(legend);
	}

	/**
	 * Unlike getDefinition, also copies the isBVData flag into the returned definition before
	 * loading the detail field string.
	 */
	public ChartDefinition getChartDefinition() {
		ChartDefinition chartDef = definition.getChartDefinition();
		chartDef.setBVData(isBVData.get());
		chartDef.loadFromShowValuesGotoDetailFieldsString(detailFields.get());
		return chartDef;
	}

	/**
	 * Holds the model built by the most recent createFakeData call.
	 */
	ChartDataSetModel dataSetModel = null;

	/**
	 * Builds a preview model; setting calls come first and init() is called last, after all
	 * definition data, names, filters, reverse flags, data window and swap flag are in place.
	 */
	public ChartDataSetModel createFakeData() {
		dataSetModel = new ChartDataSetModel();
		// Order is X min, X max, Y min, Y max, Y2 min, Y2 max; without a paper all six stay 0.0.
		double[] outerAxisBounds = new double[6];

		JetRptChartPaper paper = this.getPaper();
		if (paper != null) {
			outerAxisBounds[0] = paper.axisX.minValue.doubleValue();
			outerAxisBounds[1] = paper.axisX.maxValue.doubleValue();
			outerAxisBounds[2] = paper.axisY.minValue.doubleValue();
			outerAxisBounds[3] = paper.axisY.maxValue.doubleValue();
			outerAxisBounds[4] = paper.axisY2.minValue.doubleValue();
			outerAxisBounds[5] = paper.axisY2.maxValue.doubleValue();
		}

		// create fake data
		ChartDefinition chartdef = definition.getChartDefinition();
		// chartdef comes from the wrapper without the BV flag or detail fields, while
		// createFakeData below uses this.getChartDefinition(), which applies both.
		dataSetModel.setBulletDataSize(chartdef.getDataSplitSize());
		
		
		dataSetModel.createFakeData(this.getChartDefinition(), outerAxisBounds);
		
		// For BV data the value names are replaced by display names resolved through the data set
		// scope.
		if (chartdef.isBVData()) {
			dataSetModel.setValuesName(getQualifyValueNames(this.getChartDefinition()));
		}
		// Show-value handling only runs when the static ChartDefinition.version is at least 257;
		// names are added before they are replaced for BV data.
		if(ChartDefinition.version >= 257){
			dataSetModel.setAllShowValue(chartdef.getAllShowValues());
			dataSetModel.addValueNames(); //add for show value tooltip_name
			dataSetModel.setOrignValuesName(chartdef.getAllShowValues());
			if(chartdef.isBVData()){
				dataSetModel.replaceShowValueNames();
			}
		}

		// Each filter property is converted with mapChartDataFilter before being handed to the
		// model.
		dataSetModel.setCategoryFilter(JetChartPropertyValues.mapChartDataFilter(this.categoryFilter));
		dataSetModel.setSeriesFilter(JetChartPropertyValues.mapChartDataFilter(this.seriesFilter));
		dataSetModel.setPrimFilter(JetChartPropertyValues.mapChartDataFilter(this.primaryDataFilter));
		dataSetModel.setSecFilter(JetChartPropertyValues.mapChartDataFilter(this.secondaryDataFilter));
		dataSetModel.setHintFilter(JetChartPropertyValues.mapChartDataFilter(this.hintFilter));
		dataSetModel.setHintPercentFilter(JetChartPropertyValues.mapChartDataFilter(this.hintPercentFilter));
		dataSetModel.setReverseCategory(this.reverseCategory.booleanValue());
		dataSetModel.setReverseSeries(this.reverseSeries.booleanValue());

		// Argument order is category start, series start, category end, series end, not the order
		// the fields are declared in.
		dataSetModel.setDataWindow(categoryStartOffset.intValue(),
				seriesStartOffset.intValue(), categoryEndOffset.intValue(),
				seriesEndOffset.intValue());
		
		dataSetModel.setSwapGroup(swapGroup.booleanValue());

		dataSetModel.init();
		
		return dataSetModel;
	}

	/**
	 * Change two value array(String[], ChartFillPatterns[]) to a map
	 * 
	 * @return map the map should contain the two value array
	 */
	private Map buildBindedPatternMap() {
		// bindedValues and bindedPatterns are parallel lists, and a null pattern at index i
		// becomes a ChartColorPattern with no fill, so every value gets a map entry; the patterns
		// array must be at least as long as values.
		Map map = new Hashtable();
		Vector values = this.bindedValues.get();
		ChartFillPattern[] patterns = JetChartPropertyValues
				.mapPatterns(this.bindedPatterns);
		
		for (int i = 0; i != values.size(); i++) {
			if(patterns[i]!=null){
				map.put((String)values.get(i), patterns[i]);
			}
			else{
				ChartColorPattern pattern = new ChartColorPattern();
				pattern.setNoFill(true);
				map.put((String)values.get(i),pattern);
			}
		}			
		
		return map;
	}

	/**
	 * Set the two value array contained by the map
	 * 
	 * @param map
	 *            the map contains the two value array
	 */
	private void setBindedPatternMap(Map map) {
		// An empty map leaves the current bindings unchanged; otherwise the keys become the new
		// bindedValues, in the map's iteration order.
		if(!(map.isEmpty())){
			Iterator keySet = map.keySet().iterator();
			ChartFillPattern[] patterns = new ChartFillPattern[map.size()];		
			
			bindedValues.clear();
			int i = 0;
			while (keySet.hasNext()) {
				String key = (String) keySet.next();
				bindedValues.add(key);
				patterns[i] = (ChartFillPattern) map.get(key);
				// Reverses buildBindedPatternMap: a no-fill color pattern is written back as null,
				// so a round trip keeps "no pattern" entries as nulls.
				if(patterns[i] instanceof ChartColorPattern && ((ChartColorPattern)patterns[i]).getNoFill()){
					patterns[i] = null;
				}
				i++;
			}
			bindedPatterns.set(JetChartPropertyValues.mapPatternList(patterns));
		}
	}

	/**
	 * Reads platform state into a new properties object; bound patterns, line styles, value
	 * messages and show-value properties are rebuilt from fields and child objects on each call.
	 */
	public ChartPlatformProperties getChartPlatformProperties() {
		ChartPlatformProperties properties = new ChartPlatformProperties();
		properties.setTopMargin(topMargin.intValue());
		properties.setLeftMargin(leftMargin.intValue());
		properties.setRightMargin(rightMargin.intValue());
		properties.setBottomMargin(bottomMargin.intValue());
		properties.setBackground(background.getChartBackground());
		properties.setAutoLayout(autoLayout.booleanValue());
		properties.setShowLegend(showLegend.booleanValue());
		properties.setPatterns(JetChartPropertyValues
				.mapPatterns(this.patternList));
		properties.setAntiAliasing(antiAliasing.booleanValue());
		
		properties.setBindedPatterns(buildBindedPatternMap());
		properties.setBindedLineStyles(buildLineStyleMap());
		properties.setValueMessage(getValuesEventToActionAsList());
		properties.setChartValProperties(this.getChartValueProperties());
		return properties;
	}

	/**
	 * Writes every platform property back; after the child tables and show-value container have
	 * been rebuilt, applyViewLogic refreshes property visibility.
	 */
	public void setChartPlatformProperties(ChartPlatformProperties properties) {
		topMargin.set(properties.getTopMargin());
		leftMargin.set(properties.getLeftMargin());
		rightMargin.set(properties.getRightMargin());
		bottomMargin.set(properties.getBottomMargin());
		background.setChartBackground(properties.getBackground());
		autoLayout.set(properties.isAutoLayout());
		showLegend.set(properties.isShowLegend());
		patternList.set(JetChartPropertyValues.mapPatternList(properties
				.getPatterns()));	
		
		setBindedPatternMap(properties.getBindedPatterns());
		antiAliasing.set(properties.isAntiAliasing());
		setLineStyleMap(properties.getBindedLineStyles());
		setValuesEventToActionAsList(properties.getValueMessage());
		this.setChartValueProperties(properties.getChartValProperties());
		//hide those invalid property.
		JetRptChartPlatform.applyViewLogic(this);
	}
	
	/**
	 * Gathers messages from every show-value event table among the children and concatenates them
	 * in child order.
	 */
	public Vector getValuesEventToActionAsList(){
    	Vector children = this.getChildren();
    	Vector temp = new Vector();
    	Iterator it = children.iterator();
    	while(it.hasNext()){
    		Object obj = it.next();
    		if(obj instanceof JetRptChartShowValueEToATable){
    			temp.add(obj);
    		}
    	}

    	Iterator handler = temp.iterator();
    	Vector ret = new Vector();
    	while(handler.hasNext()){
    		ret.addAll(((JetRptChartShowValueEToATable)handler.next()).getValuesEventToActionAsList());
    	}
    	return ret;
	}
	
	/**
	 * Groups the messages by chart type, gives each existing table the group for its chart type,
	 * removes tables with no group, and creates tables for the remaining groups. Example: messages
	 * for types 3, 3 and 5 with tables for 5 and 7 leave table 5 with one message, remove table 7
	 * and add a table for 3 holding two.
	 */
	protected void setValuesEventToActionAsList(Vector v){
    	Vector children = this.getChildren();
    	Vector temp = new Vector();
    	Iterator it = children.iterator();
    	while(it.hasNext()){
    		Object obj = it.next();
    		if(obj instanceof JetRptChartShowValueEToATable){
    			temp.add(obj);
    		}
    	}
    	
    	// The int chart type is autoboxed to an Integer key, which is why entries are later
    	// unboxed with intValue when new tables are made.
    	if(v!=null && v.size()!=0){
    		Hashtable map = new Hashtable();
    		
    		it = v.iterator();
    		while(it.hasNext()){
    			ChartMessageProperties prop = (ChartMessageProperties)it.next();
    			int key = prop.getChartType();
    			Vector val = (Vector)map.get(key);
    			if(val == null){
    				val = new Vector();
    				map.put(key, val);
    			}
    			val.add(prop);
    		}
    		
    		// map.remove consumes each matched group so the loop after it only sees chart types
    		// that have no table yet.
    		while(!temp.isEmpty()){
    			JetRptChartShowValueEToATable it2 = (JetRptChartShowValueEToATable)temp.remove(0);
    			Vector value= (Vector)map.remove(it2.getForChartType());
    			if (value==null) {
    				ObjectLogicFactory.getBasicComponentLogic().remove(it2);
    				continue;
    			}

    			it2.setValuesEventToActionAsList(value);
    		}
    		
    		it = map.entrySet().iterator();
    		while(it.hasNext()){
    			Map.Entry entry = (Map.Entry)it.next();
    			JetRptChartShowValueEToATable table = new JetRptChartShowValueEToATable(((Integer)entry.getKey()).intValue());
    			table.setValuesEventToActionAsList((Vector)entry.getValue());
    			ObjectLogicFactory.getBasicComponentLogic().add(this, table);
    		}
    	}else{
    		// A null or empty list removes every show-value event table.
    		while(!temp.isEmpty()){
    			ObjectLogicFactory.getBasicComponentLogic().remove((JetObject)(temp.remove(0)));
    		}
    	}

	}
	
	/**
	 * Returns the first template child whose object type is 72, cast to the paper class.
	 */
	public JetRptChartPaper getPaper() {
		Vector children = getChildren();
		JRObjectTemplate object = null;
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JRObjectTemplate) {
				object = (JRObjectTemplate) child;
				if (object.getObjectType() == 72) {
					break;
				}
			}
		}
		return (JetRptChartPaper) object;
	}

	/**
	 * Same scan as getPaper, stopping at object type 70 and casting to the legend class.
	 */
	public JetRptChartLegend getLegend() {
		Vector children = getChildren();
		JRObjectTemplate object = null;
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JRObjectTemplate) {
				object = (JRObjectTemplate) child;

				if (object.getObjectType() == 70) {
					break;
				}
			}
		}
		return (JetRptChartLegend) object;
	}

	/**
	 * Collects every template child of object type 69, in child order; searchChartTitle casts
	 * these to JetRptChartLabel.
	 */
	public List getLabels() {
		Vector children = getChildren();
		List retList = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.elementAt(i);
			if (child instanceof JRObjectTemplate) {
				JRObjectTemplate object = (JRObjectTemplate) child;

				if (object.getObjectType() == 69) {
					retList.add(object);
				}
			}
		}
		return retList;
	}

	@Override
	public String getInstancePrefix() {
		return "ChartObject";
	}

	/**
	 * Loads the detail field string into the definition without setting its BV flag.
	 */
	public ChartDefinition getDefinition() {
		ChartDefinition returnDef = definition.getChartDefinition();
		returnDef.loadFromShowValuesGotoDetailFieldsString(detailFields.get());
		return returnDef;
	}



	/**
	 * Needs an existing paper, because the data split size is pushed to its bulletChartData; view
	 * logic is rerun afterwards so visibility follows the new definition.
	 */
	public void setDefinition(ChartDefinition def) {
		definition = new JetChartDefinition(this, def);
		isBVData.set(def.isBVData());
		this.getPaper().bulletChartData.set(def.getDataSplitSize());
		this.detailFields.set(def.toShowValuesGotoDetailFieldsString());
		applyViewLogic(this);
	}
	
	/**
	 * Only replaces the definition wrapper and BV flag; paper, detail fields and view logic are
	 * left as they are.
	 */
	public void setCreateInfos(JetChartCreateInfos info) {
		definition = new JetChartDefinition(this, info.getChartDefinition());
		isBVData.set(info.getChartDefinition().isBVData());
	}
	
	public Vector getUserDefinedSummary() {
		return new Vector();
	}

	/**
	 * Returns the category name, the series name and all indexed field names
	 * of the chart definition.
	 * 
	 * @return the mapping names
	 */
	public String[] getMappingNames() {
		// Category first, then series, each only when not null, then all indexed fields. Example:
		// category "Region", no series, fields "Sales" and "Cost" give Region, Sales, Cost.
		ChartDefinition defintion = definition.getChartDefinition();
		String series = defintion.getSeries();
		String catagory = defintion.getCategory();
		String[] allValues = defintion.getIndexedFieldNames();

		List mappingNames = new ArrayList();

		// add category name
		if (catagory != null)
			mappingNames.add(catagory);
		// add series name
		if (series != null)
			mappingNames.add(series);
		// add all indexed field names
		for (int i = 0; i < allValues.length; i++) {
			mappingNames.add(allValues[i]);
		}
		return (String[]) mappingNames.toArray(new String[0]);
	}

	/**
	 * Matches the template index set in the constructor.
	 */
	@Override
	public int getObjectType() {
		return 71;
	}

	/**
	 * setChartTitleDefaults runs after type and text are set and before the label is added as a
	 * child.
	 */
	private void addTitle(int type, String title) {
		JetRptChartLabel label = new JetRptChartLabel();
		label.titleType.set(new Integer(type));
		label.text.set(title);
		label.setChartTitleDefaults(type);
		add(label);
	}
	
	/**
	 * Returns the first label whose titleType equals type, or null when none matches.
	 */
	public JetRptChartLabel searchChartTitle(int type){
		JetRptChartLabel ret = null;
		List labels = this.getLabels();
		JetRptChartLabel label = null;
		int n = labels.size();
		for(int i = 0;i<n;i++){
			label = (JetRptChartLabel)labels.get(i);
			if(label.titleType.intValue() == type){
				ret = label;
				break;
			}
		}
		
		return ret;
	}
	/**
	 * Pushes every property of the element through the view logic except the runtime, goto-detail
	 * and bullet data properties, which are skipped by name regardless of case.
	 */
	public final static void applyViewLogic(JetRptObject element){
		String[] props = element.getPropNames();
		int n = props.length;
		String currName = null;
    	for(int i = 0;i<n;i++){
    		currName = props[i];
    		if(currName.equalsIgnoreCase("RuntimeSeries") ||
    				currName.equalsIgnoreCase("RuntimeCategory") ||
    				currName.equalsIgnoreCase("RuntimeValue") ||
    				currName.equalsIgnoreCase("GotoDetail") ||
					currName.equalsIgnoreCase("BulletData") ||
					currName.equalsIgnoreCase("RuntimeMotion")) {
				continue;
			}
    		JetProperty prop = element.nameToProperty(currName);
    		ObjectLogicFactory.getViewLogic().setProperty(element, prop);
    	}
	}

	/**
	 * Does nothing unless the paper's X axis is scrollable; the trim equals displayAreaPercent of
	 * the size. Example: 50 percent on a 500-wide bench chart moves x right by 250 and leaves
	 * width 250, while other charts lose the trim from the bottom of the height.
	 */
	private void applyScrollableClip(java.awt.Rectangle bound) {
		int trimW = 0;
		int trimH = 0;
		JetRptChartPaper paper = getPaper();
		if (paper != null && paper.axisX != null) {
			if (!paper.axisX.scrollableChart.booleanValue())
				return;
			float visibleP = (100 - paper.axisX.displayAreaPercent.intValue())
					/ 100.0f;
			if (definition.getChartDefinition().isBenchCoordinateType()) {
				trimW = (int) (bound.width * (1 - visibleP));
				bound.x += trimW;
				bound.width -= trimW;
				// Width and height are clamped at zero in case the trim exceeds them.
				bound.width = bound.width < 0 ? 0 : bound.width;
			} else {
				trimH = (int) (bound.height * (1 - visibleP));
				bound.height -= trimH;
				bound.height = bound.height < 0 ? 0 : bound.height;
			}
		}

	}

	/**
	 * Reads the first data set info's chart type before any check, so the definition must have at
	 * least one data set.
	 */
	private void applyMotionInset(java.awt.Rectangle bound) {
		int primType = ChartTypeInfo.getPrimType(definition.getChartDefinition()
				.getChartDataSetInfos()[0].getChartType());
		// Only non-combo motion charts whose primary type is 0, 9 or 1 lose 57 units of height;
		// every other chart keeps the rectangle unchanged.
		if (definition.getChartDefinition().isComboChart())
			return;
		if (!definition.getChartDefinition().isMotionChart())
			return;
		if (primType != 0
				&& primType != 9
				&& primType != 1)
			return;

		bound.height -= 57;
	}

	/**
	 * True only when a paper with an X axis exists, its axis is scrollable and the coordinate type
	 * is bench.
	 */
	boolean isScrollableBench() {
		boolean ret = false;
		JetRptChartPaper paper = getPaper();
		if (paper != null && paper.axisX != null
				&& definition.getChartDefinition() != null) {
			ret = paper.axisX.scrollableChart.booleanValue()
					&& definition.getChartDefinition()
							.isBenchCoordinateType();
		}
		return ret;
	}

	/**
	 * Builds the full area inside the border, clips it for scrolling and motion, then lays out the
	 * paper for the legend placement. Example: 500 x 335 with a 2-wide pen gives (2, 2, 496, 331)
	 * before clipping.
	 */
	public java.awt.Rectangle reloadPaperBoundsByLegendPlacement(
			int legendPlacement) {
		java.awt.Rectangle retBounds = null;
		ChartPlatformProperties chartPlatformProperties=this.getChartPlatformProperties();	
		// A border style of 0 means no border edge; any other style subtracts the pen width on
		// each side.
		int borderEdge = chartPlatformProperties.getBackground().getBorderStyle()==0?0:(int)chartPlatformProperties.getBackground().getPen().getPenWidth();
		
		int wholeWidth = width.intValue()-borderEdge*2;
		int wholeHeight = height.intValue()-borderEdge*2;
		retBounds = new java.awt.Rectangle(borderEdge, borderEdge,
				wholeWidth, wholeHeight);
		// clip more area on scrollable chart
		applyScrollableClip(retBounds);
		applyMotionInset(retBounds);
		retBounds = this.layoutPaperBounds(getPaper(),retBounds,legendPlacement);

		return retBounds;
	}

	/**
	 * With a legend, a placement of 0 is treated as 2; without one, the clipped area is inset by
	 * 10 on every side, so (2, 2, 496, 331) becomes (12, 12, 476, 311).
	 */
	public java.awt.Rectangle reloadPaperBoundsByShowLegend(boolean isShowLegend) {
		java.awt.Rectangle retBounds = null;
		ChartPlatformProperties chartPlatformProperties=this.getChartPlatformProperties();
		if (isShowLegend) {
			int legendPlacement = this.getLegend().placement.intValue();
			return this
					.reloadPaperBoundsByLegendPlacement(legendPlacement == 0 ? 2
							: legendPlacement);

		} else {
			int borderEdge = chartPlatformProperties.getBackground().getBorderStyle()==0?0:(int)chartPlatformProperties.getBackground().getPen().getPenWidth();
			int wholeWidth = width.intValue()-borderEdge*2;
			int wholeHeight = height.intValue()-borderEdge*2;
			retBounds = new java.awt.Rectangle( borderEdge, borderEdge,
					wholeWidth, wholeHeight);
			// clip more area on scrollable chart
			applyScrollableClip(retBounds);
			applyMotionInset(retBounds);
			
			return new java.awt.Rectangle(retBounds.x + 10, retBounds.y + 10,
					retBounds.width - 20, retBounds.height - 20);
		}
	}
	/**
	 * Placements 1 and 3 take 15/16 of the width and 12/16 of the height, 2 and 4 take 12/16 of
	 * the width and 15/16 of the height, and any other value returns an empty rectangle at the
	 * origin.
	 */
	private java.awt.Rectangle layoutPaperBounds(JetRptChartPaper pager,java.awt.Rectangle containerBounds,int legendPlacement){
		java.awt.Rectangle retBounds = new java.awt.Rectangle();
		switch(legendPlacement){
		case 1:
		case 3:
			retBounds.setSize((int)	( (float) containerBounds.width * 15f / 16f),
					(int) ( (float) containerBounds.height * 12f / 16f));
			break;
		case 2:
		case 4:
			retBounds.setSize((int) (  (float) containerBounds.width * 12f / 16f),
			(int) (  (float) containerBounds.height * 15f / 16f));
			break;
		default:break;
		}
		
		int SizeWidth =(int) retBounds.getSize().getWidth();
		int SizeHeight =(int) retBounds.getSize().getHeight();
		// Placement 1 centres the paper in the lower 12/16 of the height, 3 in the upper 12/16,
		// and 4 in the right 12/16 of the width.
		switch(legendPlacement){
		
		case 1:
			retBounds.setLocation(containerBounds.x + (containerBounds.width  - SizeWidth) / 2,
					containerBounds.y + (containerBounds.height * 4 / 16 + (containerBounds.height * 12 / 16 - SizeHeight) / 2));
			break;
		case 2:
		{
			 int borderWidth=0;
			 if (this.getPaper()!=null&&this.getPaper().axisX != null&& definition.getChartDefinition() != null) {
			 }
			// Scrollable bench charts keep the paper against the left edge of the container and
			// centre it only vertically.
			if (isScrollableBench()) {
				retBounds.setLocation(containerBounds.x, containerBounds.y
						+ (containerBounds.height - SizeHeight) / 2);
			}
			else{
			// The container x is added before the sum is halved. Example: x 0, width 496 gives
			// size 372 and x (0 + 372 - 372) / 2 = 0, leaving the right quarter free.
			retBounds.setLocation((containerBounds.x
					+ containerBounds.width * 12 / 16 - SizeWidth ) / 2,
					containerBounds.y + (containerBounds.height - SizeHeight)
							/ 2);
			}
		}
			break;
		case 3:
			retBounds.setLocation(containerBounds.x + (containerBounds.width - SizeWidth) / 2,
					containerBounds.y + (containerBounds.height * 12 / 16 - SizeHeight) / 2);
			break;
		// Example: container (0, 0, 496, 331) gives size 372 x 310 placed at x 124 + (372 - 372) /
		// 2 = 124 and y (331 - 310) / 2 = 10.
		case 4:
			retBounds.setLocation(
					containerBounds.x + containerBounds.width * 4 / 16
							+ (containerBounds.width * 12 / 16 - SizeWidth)
							/ 2, containerBounds.y + (containerBounds.height - SizeHeight) / 2);
			break;
		default:break;
		}
		return retBounds;
		
	}


	/**
	 * After normal initialisation, points the background image file at the report's resource path
	 * so relative image files resolve against it; nothing changes when no report is found.
	 */
	@Override
	public void afterInit() {
		super.afterInit();

		JetRptReport report = JetRptReport.getReport(this);
		if (report != null) {
			String resPath = report.getResourcePath();
			background.fillPattern.imageFile.setPath(resPath);
		}
	}

	/**
	 * Relinking runs before the flag is updated, because relinkGroupFunctions finds the existing
	 * special functions through the old have*SF flags; reversing the two calls would find the
	 * wrong children.
	 */
	public void setCagegoryGroupInfo(GroupInfo ginfo) {
		categoryGroupInfo.setGroupInfo(ginfo);
		relinkGroupFunctions(ginfo.getSpecialFunction(),
				1);
		haveCategorySF.set(ginfo.getSpecialFunction() != null);
	}

	public void setSeriesGroupInfo(GroupInfo ginfo) {
		seriesGroupInfo.setGroupInfo(ginfo);
		relinkGroupFunctions(ginfo.getSpecialFunction(),
				0);
		haveSeriesSF.set(ginfo.getSpecialFunction() != null);
	}
	
	public void setMotionGroupInfo(GroupInfo ginfo) {
		motionGroupInfo.setGroupInfo(ginfo);
		relinkGroupFunctions(ginfo.getSpecialFunction(),
				2);
		haveMotionSF.set(ginfo.getSpecialFunction() != null);
	}

	/**
	 * Attaches the special function currently stored for the level to the group info from the
	 * wrapper before returning it.
	 */
	public GroupInfo getCategoryGropInfo() {
		GroupInfo catGInfo = categoryGroupInfo.getGroupInfo();
		catGInfo.setSpecialFunction(getSpecialFunctionByLevel(1));
		return catGInfo;
	}

	public GroupInfo getSeriesGropInfo() {
		GroupInfo serGInfo = seriesGroupInfo.getGroupInfo();
		serGInfo.setSpecialFunction(getSpecialFunctionByLevel(0));
		return serGInfo;
	}
	
	public GroupInfo getMotionGropInfo() {
		GroupInfo serGInfo = motionGroupInfo.getGroupInfo();
		serGInfo.setSpecialFunction(getSpecialFunctionByLevel(2));
		return serGInfo;
	}
	
	/**
	 * Shared across all instances and built once under a lock on the runtime class.
	 */
	private static HashMap propIndexMap=null;
	@Override
	public HashMap getIndecialMap() {
		if(propIndexMap!=null)
			return propIndexMap;
		if(propIndexMap==null)
			synchronized (this.getClass()) {
				if(propIndexMap==null){
					HashMap<String,Integer> ret = new HashMap<String,Integer>();
					HashMap<String,Integer> temp = super.getIndecialMap();
					ret.putAll(temp);
					// Indices continue after the superclass map, and each name takes the next
					// number by position, so inserting a name in the middle shifts every later
					// index; new names belong at the end.
					int index = temp.size();
			       	ret.put("PlatformBackgroundBorderPenTransparency",new Integer(index++));
			       	ret.put("CategorySpecialOperators",new Integer(index++));
			       	ret.put("AntiAliasing",new Integer(index++));
			       	ret.put("BLValue",new Integer(index++));
			       	ret.put("Section",new Integer(index++));
			       	ret.put("ColumnNumber",new Integer(index++));
			       	ret.put("CategorySpecialNames",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternImageFile",new Integer(index++));
			       	ret.put("StyleList",new Integer(index++));
			       	ret.put("BLSeries",new Integer(index++));
			       	ret.put("CategoryEndOffset",new Integer(index++));
			       	ret.put("Cache",new Integer(index++));
			       	ret.put("SeriesValueEncoding",new Integer(index++));
			       	ret.put("SeriesFilter",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternImageX",new Integer(index++));
			       	ret.put("CategoryOthersName",new Integer(index++));
			       	ret.put("GroupValueFormat",new Integer(index++));
			       	ret.put("SeriesSelectN",new Integer(index++));
			       	ret.put("HaveCategorySpecialFuncation",new Integer(index++));
			       	ret.put("RuntimeSeries",new Integer(index++));
			       	ret.put("PrimaryDataFilter",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternGradientStyle",new Integer(index++));
			       	ret.put("CategorySelectType",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternImageY",new Integer(index++));
			       	ret.put("PlatformBackgroundRight",new Integer(index++));
			       	ret.put("CategorySpecialOpNum",new Integer(index++));	
			       	ret.put("GotoDetail",new Integer(index++));
			       	ret.put("SeriesSortOrder",new Integer(index++));
			       	ret.put("ZHyperLinkTarget",new Integer(index++));
			       	ret.put("PlatformBackgroundLeft",new Integer(index++));
			       	ret.put("HyperLinkTarget",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderPenStyle",new Integer(index++));
			       	ret.put("SeriesSelectType",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternGradientStartY",new Integer(index++));			       	
			       	ret.put("PlatformBackgroundBorderPenEndCaps",new Integer(index++));	
			       	ret.put("HintPercentFilter",new Integer(index++));
			       	ret.put("BLCategory",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternGradientStartX",new Integer(index++));
			       	ret.put("ExternalTitle",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternTextureBackColor",new Integer(index++));
			       	ret.put("CategorySelectStartPosition",new Integer(index++));
			       	ret.put("CategoryKeepOthers",new Integer(index++));
			       	ret.put("SeriesStartOffset",new Integer(index++));			       
			       	ret.put("PlatformBackgroundFillPatternGradientEndX",new Integer(index++));
			       	ret.put("SeriesSpecialOpNum",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderPenOutlined",new Integer(index++));
			       	ret.put("RowNumber",new Integer(index++));
			       	ret.put("SortCategory",new Integer(index++));
			       	ret.put("SeriesEndOffset",new Integer(index++));
			       	ret.put("SeriesGroupType",new Integer(index++));
			       	ret.put("CategorySortBy",new Integer(index++));
			       	ret.put("PatternList",new Integer(index++));
			       	ret.put("CategorySpecialOperands",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternImageLayout",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderPenThickness",new Integer(index++));
			       	ret.put("ChartDefinition",new Integer(index++));
			       	ret.put("LeftMargin",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternImageWidth",new Integer(index++));
			       	ret.put("Alt",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderPenLineJoint",new Integer(index++));
			       	ret.put("BindedPatterns",new Integer(index++));
			       	ret.put("NeedCreateChartDataSetModel",new Integer(index++));
			       	ret.put("SeriesKeepOthers",new Integer(index++));
			       	ret.put("CategorySelectN",new Integer(index++));
			       	ret.put("PlatformBackgroundTop",new Integer(index++));
			       	ret.put("StyleInherit",new Integer(index++));
			       	ret.put("TopMargin",new Integer(index++));
			       	ret.put("ReverseSeries",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderPenVariabledDash",new Integer(index++));
			       	ret.put("SeriesSpecialOperators",new Integer(index++));
			       	ret.put("AutoLayout",new Integer(index++));
			       	ret.put("SeriesOthersName",new Integer(index++));
			       	ret.put("XHyperLinkTarget",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternImageHeight",new Integer(index++));
			       	ret.put("CategoryStartOffset",new Integer(index++));
			       	ret.put("CategoryFilter",new Integer(index++));
			       	ret.put("MotionFilter",new Integer(index++));
			       	ret.put("SecondaryDataFilter",new Integer(index++));
			       	ret.put("RuntimeCategory",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternGradientEndY",new Integer(index++));
			       	ret.put("IsBVData",new Integer(index++));
			       	ret.put("RightMargin",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternTextureForeColor",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternTransparency",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternTextureStyle",new Integer(index++));
			       	ret.put("LongDesc",new Integer(index++));
			       	ret.put("SwapGroup",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternType",new Integer(index++));
			       	ret.put("SeriesSpecialOperands",new Integer(index++));
			       	ret.put("BindedValues",new Integer(index++));
			       	ret.put("ZHyperLink",new Integer(index++));
			       	ret.put("PlatformBackgroundBottom",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternGradientStartColor",new Integer(index++));
			       	ret.put("SeriesSortBy",new Integer(index++));
			       	ret.put("PlatformBackgroundFillPatternColor",new Integer(index++));
			       	ret.put("BottomMargin",new Integer(index++));			         	
			       	ret.put("SortSeries",new Integer(index++));
			       	ret.put("SeriesGroupOrder",new Integer(index++));
			       	ret.put("HintFilter",new Integer(index++));
			       	ret.put("CategoryGroupOrder",new Integer(index++));
			       	ret.put("ShowLegend",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderStyle",new Integer(index++));			       	
			       	ret.put("PlatformBackgroundFillPatternGradientEndColor",new Integer(index++));
			       	ret.put("HyperLink",new Integer(index++));
			       	ret.put("HaveSeriesSpecialFuncation",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderPenColor",new Integer(index++));
			       	ret.put("Interactive",new Integer(index++));
			       	ret.put("SeriesSpecialNames",new Integer(index++));			       	
			       	ret.put("CategorySortOrder",new Integer(index++));
			       	ret.put("BoundDataContainer",new Integer(index++));
			       	ret.put("SeriesSelectStartPosition",new Integer(index++));
			       	ret.put("ReverseCategory",new Integer(index++));
			       	ret.put("RuntimeValue",new Integer(index++));
			       	ret.put("SameLevel",new Integer(index++));
			       	ret.put("XHyperLink",new Integer(index++));
			       	ret.put("CategoryGroupType",new Integer(index++));			       
			       	ret.put("TitleObject",new Integer(index++));
			       	ret.put("LogicColumn",new Integer(index++));
			       	ret.put("DetailFields",new Integer(index++));
			       	ret.put("PlatformBackgroundBorderPenLineJointRadius",new Integer(index++));
			       	ret.put("SeriesSkip",new Integer(index++));
			       	ret.put("CategorySkip",new Integer(index++));
			       	ret.put("BindedLineStyles",new Integer(index++));
			       	ret.put("BindedLineValues",new Integer(index++));
			       	ret.put("RunInFlash",new Integer(index++));

			       	ret.put("RuntimeMotion",new Integer(index++));
			       	ret.put("HaveMotionSpecialFuncation", new Integer(index++));
			       	ret.put("MotionSortOrder",new Integer(index++));
			       	ret.put("MotionGroupType",new Integer(index++));
			       	ret.put("MotionSelectN",new Integer(index++));
			       	ret.put("MotionSpecialOpNum",new Integer(index++));
			       	ret.put("MotionSelectStartPosition",new Integer(index++));
			       	ret.put("MotionSelectType",new Integer(index++));
			       	ret.put("MotionKeepOthers",new Integer(index++));
			       	ret.put("MotionSpecialNames",new Integer(index++));
			       	ret.put("MotionSpecialOperands",new Integer(index++));
			       	ret.put("MotionGroupOrder",new Integer(index++));
			       	ret.put("MotionSortBy",new Integer(index++));
			       	ret.put("MotionSkip",new Integer(index++));
			       	ret.put("MotionSpecialOperators",new Integer(index++));
			       	ret.put("MotionOthersName",new Integer(index++));

					propIndexMap=ret;
				}
			}
	       	return propIndexMap;
		}
	
	/**
	 * Built by the first editable instance and then shared by every instance through this static
	 * field.
	 */
	private static HashVector propGroups = null;

	@Override
	public HashVector getPropGrpsDesc() {
		// Non-editable objects return no property groups at all.
		if (!this.bEditable) {
			return null;
		}
		if (propGroups != null)
			return propGroups;

		// The superclass groups are duplicated before they are edited; the code relies on Others,
		// Excel and Accessibility groups existing, since a missing one gives a null list and the
		// next add throws.
		propGroups = super.getPropGrpsDesc();
		propGroups = duplicatePropGrpsDesc(propGroups);

		if (propGroups == null)
			propGroups = new HashVector();

		// remove some Component property
		propGroups.remove("Color");
		propGroups.remove("Border");
		List otherGroup = (List) propGroups.get("Others");
		otherGroup.remove("RecordLocation");
		otherGroup.add("Cache");
		otherGroup.add("Alt");
		otherGroup.add("LogicColumn");
		otherGroup.add("RunInFlash");

		// add excel goup
		List grpExcel = (List) propGroups.get("Excel");
		grpExcel.add("ColumnNumber");
		grpExcel.add("RowNumber");

		String nm;
		List grp;

		nm = "TOC";
		grp = new Vector();
		propGroups.put(nm, grp);
		grp.add("TOCAnchor");
		grp.add("AnchorDispValue");
		
		nm = "Platform";
		grp = new Vector(3);
		propGroups.put(nm, grp);
		grp.add("ShowLegend");
		grp.add("AntiAliasing");
		grp.add("PatternList");

		nm = "Background";
		grp = new Vector(32);
		propGroups.put(nm, grp);
		grp.add("PlatformBackgroundBorderStyle");
		grp.add("PlatformBackgroundBorderPenStyle");
		grp.add("PlatformBackgroundBorderPenColor");
		grp.add("PlatformBackgroundBorderPenTransparency");
		grp.add("PlatformBackgroundBorderPenThickness");
		grp.add("PlatformBackgroundBorderPenEndCaps");
		grp.add("PlatformBackgroundBorderPenLineJoint");
		grp.add("PlatformBackgroundBorderPenOutlined");
		grp.add("PlatformBackgroundBorderPenLineJointRadius");
		grp.add("PlatformBackgroundBorderPenVariabledDash");

		grp.add("PlatformBackgroundFillPatternType");
		grp.add("PlatformBackgroundFillPatternTransparency");
		grp.add("PlatformBackgroundFillPatternColor");
		grp.add("PlatformBackgroundFillPatternTextureStyle");
		grp.add("PlatformBackgroundFillPatternTextureForeColor");
		grp.add("PlatformBackgroundFillPatternTextureBackColor");
		grp.add("PlatformBackgroundFillPatternGradientStyle");
		grp.add("PlatformBackgroundFillPatternGradientStartColor");
		grp.add("PlatformBackgroundFillPatternGradientEndColor");
		grp.add("PlatformBackgroundFillPatternGradientStartX");
		grp.add("PlatformBackgroundFillPatternGradientStartY");
		grp.add("PlatformBackgroundFillPatternGradientEndX");
		grp.add("PlatformBackgroundFillPatternGradientEndY");
		grp.add("PlatformBackgroundFillPatternImageFile");
		grp.add("PlatformBackgroundFillPatternImageLayout");
		grp.add("PlatformBackgroundFillPatternImageX");
		grp.add("PlatformBackgroundFillPatternImageY");
		grp.add("PlatformBackgroundFillPatternImageWidth");
		grp.add("PlatformBackgroundFillPatternImageHeight");
		grp.add("PlatformBackgroundTop");
		grp.add("PlatformBackgroundLeft");
		grp.add("PlatformBackgroundRight");
		grp.add("PlatformBackgroundBottom");

		// The Data group is only put into the table after all names have been added.
		nm = "Data";
		grp = new Vector(24);
		grp.add("SortCategory");
		grp.add("SortSeries");
		grp.add("ReverseCategory");
		grp.add("ReverseSeries");
		grp.add("CategoryStartOffset");
		grp.add("CategoryEndOffset");
		grp.add("SeriesStartOffset");
		grp.add("SeriesEndOffset");
		grp.add("CategoryFilter");
		grp.add("MotionFilter");
		grp.add("SeriesFilter");
		grp.add("PrimaryDataFilter");
		grp.add("SecondaryDataFilter");
		grp.add("HintFilter");
		grp.add("GotoDetail");
		grp.add("HyperLink");
		grp.add("XHyperLink");
		grp.add("ZHyperLink");
		grp.add("GroupValueFormat");
		grp.add("SeriesValueEncoding");
		grp.add("SwapGroup");
		grp.add("HyperLinkTarget");
		grp.add("XHyperLinkTarget");
		grp.add("ZHyperLinkTarget");
		grp.add("HintPercentFilter");
		propGroups.put(nm, grp);

		// Accessibility is removed and put back after its names are appended.
		nm = "Accessibility";
		grp = (List) propGroups.get(nm);
		grp.add("LongDesc");
		grp.add("ExternalTitle");
		grp.add("ExternalID");
		propGroups.remove(nm);
		propGroups.put(nm, grp);

		return propGroups;
	}

	// ///////////////special function method//////////////////////
	public SpecialFunction getCategorySpecialFunction() {
		// Each accessor maps to a fixed level: 1 category, 0 series, 2 motion.
		return getSpecialFunctionByLevel(1);
	}

	public SpecialFunction getSeriesSpecialFunction() {
		return getSpecialFunctionByLevel(0);
	}
	
	public SpecialFunction getMotionFieldSpecialFunction() {
		return getSpecialFunctionByLevel(2);
	}

	// level: 0 series, 1 category, 2 motion
	private SpecialFunction getSpecialFunctionByLevel(int level) {

		// Special-function children are counted by position: the first is bound to the series
		// level, the second to category and the third to motion, with missing levels skipped, so
		// the local variable names do not match what each slot holds.
		Vector children = this.getChildren();
		int count = 0;
		SpecialFunction categorySF = null;
		SpecialFunction seriesSF = null;
		SpecialFunction motionSF = null;
		for (int i = 0; i < children.size(); i++) {
			if (!(children.elementAt(i) instanceof SpecialFunction))
				continue;
			if (count == 0)
				categorySF = (SpecialFunction) children.elementAt(i);
			else if (count == 1)
				seriesSF = (SpecialFunction) children.elementAt(i);
			else if (count == 2) {
				motionSF = (SpecialFunction) children.elementAt(i);
			}
			count++;
		}

		// Series owns the first slot whenever its flag is set.
		if (level == 0 && haveSeriesSF.get())
			return categorySF;
		// Without a series function, the category function is the only one ahead of it and sits in
		// the first slot.
		if (level == 1
				&& haveCategorySF.get()) {
			if (seriesSF == null)
				return categorySF;
			return seriesSF;
		}
		
		// Falls back through the earlier slots in the same way when fewer than three functions
		// exist.
		if (level == 2
				&& haveMotionSF.get()) {
			if(motionSF != null)
				return motionSF;
			if (seriesSF == null)
				return categorySF;
			return seriesSF;
		}
		return null;
	}

	/**
	 * Two-level form of getSpecialFunctionByLevel: with isSeries true it returns the first
	 * special-function child if haveSeriesSF is set, otherwise the second one (or the first when
	 * there is only one) if haveCategorySF is set.
	 */
	private SpecialFunction pickSpecialFunction(boolean isSeries) {
		Vector children = this.getChildren();
		int count = 0;
		SpecialFunction categorySF = null;
		SpecialFunction seriesSF = null;
		for (int i = 0; i < children.size(); i++) {
			if (!(children.elementAt(i) instanceof SpecialFunction))
				continue;
			if (count == 0)
				categorySF = (SpecialFunction) children.elementAt(i);
			else if (count == 1)
				seriesSF = (SpecialFunction) children.elementAt(i);
			count++;
		}

		if (isSeries && haveSeriesSF.get())
			return categorySF;
		if (!isSeries && haveCategorySF.get()) {
			if (seriesSF == null)
				return categorySF;
			return seriesSF;
		}
		return null;
	}

	/**
	 * Removes both current functions and re-adds them with newSF in place of one: with isBefore
	 * true newSF replaces the series function and goes first, otherwise it replaces the category
	 * function and goes after the series one.
	 */
	private void relinkSpecialFunctions(SpecialFunction newSF,
			boolean isBefore) {
		SpecialFunction currentSeriesSF = pickSpecialFunction(true);
		SpecialFunction currentCategorySF = pickSpecialFunction(false);

		if (isBefore) {
			if (currentSeriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) currentSeriesSF);
			if (currentCategorySF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) currentCategorySF);
			if (newSF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) newSF);
			if (currentCategorySF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) currentCategorySF);
		} else {
			if (currentSeriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) currentSeriesSF);
			if (currentCategorySF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) currentCategorySF);
			if (currentSeriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) currentSeriesSF);
			if (newSF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) newSF);
		}
	}
	/**
	 * Removes all three current functions and re-adds them in series, category, motion order,
	 * putting sf in the slot for the given level; a null sf leaves that slot out. Example: only
	 * category C exists and series S is set, so the children become S then C.
	 */
	private void relinkGroupFunctions(SpecialFunction sf, int level) {
		SpecialFunction seriesSF = getSpecialFunctionByLevel(0);
		SpecialFunction categorySF = getSpecialFunctionByLevel(1);
		SpecialFunction motionSF = getSpecialFunctionByLevel(2);
		
		if (level == 0) {
			if (seriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) seriesSF);
			if (categorySF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) categorySF);
			if (motionSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) motionSF);
			if (sf != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) sf);
			if (categorySF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) categorySF);
			if (motionSF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) motionSF);
		} else if (level == 1) {
			if (seriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) seriesSF);
			if (categorySF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) categorySF);
			if (motionSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) motionSF);
			if (seriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) seriesSF);
			if (sf != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) sf);
			if (motionSF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) motionSF);
		} else if (level == 2) {
			if (seriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) seriesSF);
			if (categorySF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) categorySF);
			if (motionSF != null)
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject) motionSF);
			if (seriesSF != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) seriesSF);
			if (categorySF != null) 
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) categorySF);
			if (sf != null)
				ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject) sf);
		}
	}
	
	/**
	 * Returns a table whose key 0 holds summary descriptions for the first Y1-dataset-count
	 * indexed fields and key 1 for the rest; fields that are not JetUSummary resources are
	 * skipped.
	 */
	public Hashtable getSumInfo(){
		
		Hashtable ret=new Hashtable();
		Vector lineInfo=new Vector();
		Vector valueInfo=new Vector();
		int lineCount=getDefinition().getY1Datasets().size();
		String[] names=getDefinition().getIndexedFieldNames();
		int nlen=names.length;
		DataSet tmpDataSet;
		Object obj;
		for(int i=0;i<nlen;i++){
		    // With inherited data, the data set comes from the data container and falls back to
		    // the platform's own data set when the container has none.
		    if (dataInherit.booleanValue()) {
			    tmpDataSet= ObjectLogicFactory.getDataContainerLogic()
			    			.getUsedDataSet(ObjectLogicFactory.getDataContainerLogic()
							.getDataContainer(this, true));
			    if (tmpDataSet == null) {
                    tmpDataSet = (DataSet) dataSet.getObject();
                }		    
		    } else {
                tmpDataSet = (DataSet) dataSet.getObject();
            }
		    if(i<lineCount){	    
			    obj=tmpDataSet.getResourceByName(names[i]);
			    if(obj instanceof JetUSummary){
			        String sumon=((JetUSummary)obj).fldName.get();
			        String function=((JetUSummary)obj).getFunction();
			        String groupby=((JetUSummary)obj).getGroupByFld();
			        String specialFunctionKey=((JetUSummary)obj).getSpecFuncKey();
			        // Hashtable rejects null values, so each of the four summary attributes must
			        // be non-null here.
			        Hashtable tmp=new Hashtable();
			        tmp.put("sum_on", sumon);
			        tmp.put("function", function);
			        tmp.put("groupby", groupby);
			        tmp.put("specialfunction_Key", specialFunctionKey);
			        lineInfo.add(tmp);
			    }
		    }else{
				obj=tmpDataSet.getResourceByName(names[i]);
				if(obj instanceof JetUSummary){
				    String sumon=((JetUSummary)obj).fldName.get();
				    String function=((JetUSummary)obj).getFunction();
			        String groupby=((JetUSummary)obj).getGroupByFld();
			        String specialFunctionKey=((JetUSummary)obj).getSpecFuncKey();
				    Hashtable tmp=new Hashtable();
				    tmp.put("sum_on", sumon);
				    tmp.put("function", function);
				    tmp.put("groupby", groupby);
				    tmp.put("specialfunction_Key", specialFunctionKey);
				    valueInfo.add(tmp);
				    
				}
	        }
		    
		}
		ret.put(new Short((short)0), lineInfo);
		ret.put(new Short((short)1), valueInfo);
		return ret;
		
	}
	
	/**
	 * Replaces the definition wrapper and BV flag, then binds the creation data set.
	 */
	public void setCreateInfoAndDataSet(JetChartCreateInfos cci) {
		setCreateInfos(cci);
		dataSet.setObject(cci.getDataset());
	}

	/**
	 * Returns null unless the chart uses BV data; otherwise a two-slot array of category then
	 * series display names, where a slot stays null when the field is absent or cannot be
	 * resolved.
	 */
	public String[] getCategoryAndSeriesDisplayName() {
		String categorySeriesName[] = null;
		ChartDefinition chartDefinition = this.definition.getChartDefinition();
    	if (isBVData.booleanValue()) {
    		categorySeriesName = new String[2];
    		String category = chartDefinition.getCategory();
    		if (category != null) {
	    		categorySeriesName[0] = this.resolveDisplayName(category, this);
    		}
    		String series = chartDefinition.getSeries();
    		if (series != null) {
	    		categorySeriesName[1] = this.resolveDisplayName(series, this);
    		}
    	}
    	return categorySeriesName;
	}
	
	/**
	 * Returns an empty string for non-BV charts or a missing motion field; an unresolved field
	 * name yields null from resolveDisplayName.
	 */
	public String getMotionDisplayName() {
		String motionField = "";
		ChartDefinition chartDefinition = this.definition.getChartDefinition();
    	if (isBVData.booleanValue()) {
    		motionField = chartDefinition.getMotionField();
    		if (motionField != null) {
	    		motionField = this.resolveDisplayName(motionField, this);
    		}else{
    			motionField = "";
    		}
    	}
    	return motionField;
	}
	
	@Override
	public JetRptTitleTextField getTitleObject() {
		return (JetRptTitleTextField) titleReference.getObject();
	}
	
	@Override
	public void setTitleObject(JetRptTitleTextField title) {
		titleReference.setObject(title);
	}
	
	@Override
	public void clearTitleObject() {
		titleReference.set((String) null);
	}
	
	/**
	 * For BV data each indexed value name is replaced by its display name, and a missing list
	 * returns null; for other data the names are returned unchanged.
	 */
	public String[] getQualifyValueNames(ChartDefinition def) {
		String values[] = def.getIndexedValueNames();
		
		if (def.isBVData()) {
			if (values == null) {
				return null;
			}
			int valueCnt = (values == null) ? 0 : values.length;
			String realValue[] = new String[valueCnt];
			for (int i = 0; i < valueCnt; i++) {
				realValue[i] = this.resolveDisplayName(values[i], this);	
			}
			return realValue;
		} else {
			return values;
		}
	}
	
    /**
     * A null name gives null, no data set gives the name back unchanged, and a name that the data
     * set scope cannot find gives null.
     */
    private String resolveDisplayName(String name, JetRptChartPlatform chartPlatform) {
        if (name == null) return null;

        DataSet dataSet = ReportTools.getDataSet(chartPlatform);
        if(dataSet == null) return name;
        
        Scope fScope = new Scope(
                ObjectLogicFactory.getBasicComponentLogic().getIReportOf(chartPlatform),
                dataSet.getCurrentUniverse(), dataSet.getDataSourceName(),
                dataSet.getQueryName(), dataSet.getBlName(),
                dataSet.getDataResourceType());

        DataElementInfo ele = (DataElementInfo) fScope.getBLNodeByBLQualifyName(name);
        if(ele == null) return null;
        return ele.getDisplayName();
    }
	
    
    /**
     * Applies the default style once for each data set whose primary type is 6, then resets the
     * paper and legend from the definition, so both children must exist.
     */
    public void afterWholeBuild() {

		ChartDefinition definition = getChartDefinition();
		ChartDataSetInfo[] chartInfos = definition.getChartDataSetInfos();

		int chartInfoCount = chartInfos.length;
		for (int i = 0; i < chartInfoCount; i++) {
			int primType = ChartTypeInfo.getPrimType(chartInfos[i]
					.getChartType());
			switch (primType) {
			case 6:
				applyDefaultStyle();
				break;
			default:
				break;
			}
		}

		this.getPaper().resetDefaultAsDefinition(definition);
		this.getLegend().resetDefaultAsDefinition(definition);

	}
    /**
     * Replaces the pattern list with sixteen fixed pattern strings, gives the border a light gray
     * (221, 221, 221) pen with border style 4 and pen style 0, fills the background solid white
     * with fill type 1, and sets the group value format.
     */
    private void applyDefaultStyle(){
    	Vector patList = new Vector();
    	patList.add("c0x333333000");
    	patList.add("c0x14648c000");
    	patList.add("c0xa8b9c6000");
    	patList.add("c0xd5d9dc000");
    	patList.add("c0xa9976f000");
    	patList.add("c0xb7b0cb000");
    	patList.add("c0xaf7171000");
    	patList.add("c0x757a89000");
    	patList.add("c0xf4d287000");
    	patList.add("c0x7287bd000");
    	patList.add("c0xa8d1c6000");
    	patList.add("c0x9ba1a5000");
    	patList.add("c0xffffcd000");
    	patList.add("c0x9cb584000");
    	patList.add("c0xa17a7a000");
    	patList.add("c0xd9c7ae000");
    	this.patternList.set(patList);
    	this.background.borderPen.color.set(new Color(221,221,221));
    	this.background.fillPattern.color.set(Color.WHITE);
    	this.background.fillPattern.type.set(new Integer(1));
    	
    	this.background.borderStyle.set(new Integer(4));
    	this.background.borderPen.style.set(new Integer(0));
    	grpValueFormat.set("XXXXXXXXX...");
    }
    
	/**
	 * Pairs bindedLineValues with bindedLineStyles by index; no values gives an empty map, and
	 * values must not outnumber styles.
	 */
	private Map buildLineStyleMap() {
		Map map = new Hashtable();
		Vector values = this.bindedLineValues.get();
		Vector styles = this.bindedLineStyles.get();
		ChartLineStyle[] ls = new ChartLineStyle[styles.size()];

		if (values!=null&&values.size()>0) {
			for (int i = 0; i < styles.size(); i++) {
				int penType = 1;
				int penStyle = 9;
				int width = 2;
				// each style is stored as "curveType,penStyle[,penWidth]"
				String[] styleVal = styles.get(i).toString().split(",");
				if (styleVal != null) {
					
					// Example: "1,0,180" gives pen type 1, pen style 0 and a width of
					// convertUnitToPixel(180); without a third part the width stays 2.
					penType = Integer.parseInt(styleVal[0]);
					penStyle = Integer.parseInt(styleVal[1]);
					if(styleVal.length > 2){
						width = ValueToUnit.
							convertUnitToPixel((int)Double.parseDouble(styleVal[2]));
					}
				} else {
					penType = 1;
					penStyle = 0;
					width = ValueToUnit.convertUnitToPixel(180);
				}
				ls[i] = new ChartLineStyle(penType, penStyle, width);
			}
			for (int i = 0; i != values.size(); i++) {
				map.put(values.get(i), ls[i]);
			}
		}

		return map;
	}

	/**
	 * Reverses buildLineStyleMap: an empty map leaves both lists unchanged, otherwise each key and
	 * its style are written back as "curveType,penStyle,width" with the pixel width converted to
	 * units.
	 */
	private void setLineStyleMap(Map map) {
		if(!(map.isEmpty())){
			Iterator keySet = map.keySet().iterator();
			ChartLineStyle[] styles = new ChartLineStyle[map.size()];
			bindedLineValues.clear();
			bindedLineStyles.clear();
			int i = 0;
			while (keySet.hasNext()) {
				String key = (String) keySet.next();
				bindedLineValues.add(key);
				styles[i] = (ChartLineStyle) map.get(key);
				bindedLineStyles.add(styles[i].getCureType() + ","
						+ styles[i].getPenStyleType() + ","
						+ ValueToUnit.convertPixelToUnit(styles[i].getPenWidth()));
				i++;
			}
		}
	}

	/**
	 * An empty or missing message list clears the renderer's actions if a mode exists; otherwise
	 * the messages go to the resolved renderer, and a mode created by this call is added to the
	 * object's container.
	 */
	protected static void setMessageProperties(JetQualifyReference ref,
			JetRptObject thisObject, ChartMessageProperties prop) {
		RptMode thisMode = (RptMode) ref.getObject();
		Vector eventToActions = 
			prop==null?null:prop.getMessage();
		if (eventToActions == null || eventToActions.size() == 0) {
			if (thisMode != null) {
				RptRenderer thisRenderer = resolveRenderer(ref, thisMode);
				ObjectLogicFactory.getModeRendererLogic().
				resetEventActionListOfRender(thisRenderer, null);
			}
			return;
		}
		// Must be read before resolveRenderer, which stores a new mode in ref when none exists.
		boolean bIsNewRender = (thisMode == null);
		RptRenderer thisRenderer = resolveRenderer(ref, thisMode);
		ObjectLogicFactory.getModeRendererLogic().resetEventActionListOfRender(thisRenderer, eventToActions);
		if (bIsNewRender) {
			ObjectLogicFactory.getModeRendererLogic().addModeToContainer(thisObject);
		}
	}

	/**
	 * Creates a mode of type 16 when none is referenced; a mode with exactly one referrer is
	 * edited in place.
	 */
	private static RptRenderer resolveRenderer(JetQualifyReference ref,
			RptMode thisMode) {
		RptMode realModeContainer = null;
		RptRenderer ret_val=null;
		if (thisMode == null) {
			thisMode = ObjectLogicFactory.getModeRendererLogic().createMode(
					16);
			ref.setObject(thisMode);
			ret_val=thisMode.getCurrentRender();
		} else {
			if (((JetObject) thisMode).getRefObjects().size() == 1) {
				ret_val=thisMode.getCurrentRender();
			} else {
				// the mode is shared with other objects, so work on a copy
				realModeContainer = (RptMode) ((JetObject) thisMode).deepDup();
				ref.setObject(realModeContainer);
				ObjectLogicFactory.getBasicComponentLogic().add(((JetObject)thisMode).getParent(),(JetObject)	realModeContainer);
				ret_val=realModeContainer.getCurrentRender();
			}
		}
		return ret_val;
	}

    /**
     * When several show-value function containers are children, the scan keeps the last one;
     * without a container the result is null.
     */
    public JetRptChartShowValueFunc getShowValueFunction(int ser,int cat,String colName,int showValueType){
    	Vector children = this.getChildren();
    	JetRptChartShowValueFuncContainer temp = null;
    	Iterator iterator = children.iterator();
    	while(iterator.hasNext()){
    		JetObject next = (JetObject)iterator.next();
    		if(next instanceof JetRptChartShowValueFuncContainer){
    			temp = (JetRptChartShowValueFuncContainer)next;
    		}
    	}
    	
    	if(temp == null){
    		return null;
    	}
    	else{
    		return temp.getShowValueFunction(ser,cat,colName,showValueType);
    	}
    }
 
    /**
     * Uses the same last-container scan and returns null when no container exists.
     */
    public List getAllShowValueFunction(){
       	Vector children = this.getChildren();
    	JetRptChartShowValueFuncContainer temp = null;
    	Iterator iterator = children.iterator();
    	while(iterator.hasNext()){
    		JetObject next = (JetObject)iterator.next();
    		if(next instanceof JetRptChartShowValueFuncContainer){
    			temp = (JetRptChartShowValueFuncContainer)next;
    		}
    	}
    	
    	if(temp == null){
    		return null;
    	}
    	else{
    		return temp.getAllShowValueFunction();
    	}
    	
    }

    /**
     * Uses the same last-container scan and returns null when there is no container.
     */
    public ChartValProperties getChartValueProperties(){
    	Vector children = this.getChildren();
    	JetRptChartShowValueFuncContainer temp = null;
    	Iterator iterator = children.iterator();
    	while(iterator.hasNext()){
    		JetObject next = (JetObject)iterator.next();
    		if(next instanceof JetRptChartShowValueFuncContainer){
    			temp = (JetRptChartShowValueFuncContainer)next;
    		}
    	}
    	
    	if(temp == null ){
    		return null;
    	}else{
    		return temp.getChartValProperties();
    	}
    }
    
    /**
     * A null value removes the existing container, a value with no container creates, adds and
     * fills a new one, and otherwise the existing container is updated.
     */
    public void setChartValueProperties(ChartValProperties val){
    	Vector children = this.getChildren();
    	JetRptChartShowValueFuncContainer temp = null;
    	Iterator iterator = children.iterator();
    	while(iterator.hasNext()){
    		JetObject next = (JetObject)iterator.next();
    		if(next instanceof JetRptChartShowValueFuncContainer){
    			temp = (JetRptChartShowValueFuncContainer)next;
    		}
    	}
    	
    	if(temp == null){
    		if(val!=null){
    			// The container is added as a child before its properties are set.
    			JetRptChartShowValueFuncContainer container = new JetRptChartShowValueFuncContainer();
        		container.setEditable();
        		ObjectLogicFactory.getBasicComponentLogic().add(this, container);
        		container.setChartValProperties(val);
    		}
    	}else{
    		if(val == null){
    			ObjectLogicFactory.getBasicComponentLogic().remove(temp);
    		}else{
    			temp.setChartValProperties(val);
    		}
    	}
    	
    }
}
