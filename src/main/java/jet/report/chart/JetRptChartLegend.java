/*
 * Holds a chart legend's editable settings as typed property objects, and converts them to and
 * from the chart library's ChartLegendProperties. The constructor builds every property in
 * initProperties, then applies defaults and the starting enumeration values.
 * getChartLegendProperties reads each property into a new ChartLegendProperties, and
 * setChartLegendProperties writes one back, turning integer codes into enumeration names through
 * lookup tables in JetChartPropertyValues. Two static caches are built on first use and shared by
 * every instance: the name-to-index map from getIndecialMap and the property groups from
 * getPropGrpsDesc. resetDefaultAsDefinition restyles the legend when a data set in the chart
 * definition has primitive type 6.
 */
package jet.report.chart;

import chart.ChartDefinition;
import chart.data.ChartDataSetInfo;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartIcon;
import chart.properties.ChartLabelProperties;
import chart.properties.ChartLegendProperties;
import chart.properties.ChartMessageProperties;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.datastream.JetChartPropertyValues;
import jet.report.JRObjectTemplate;
import jet.report.mode.common.RptMode;
import jet.reportset.JetRptReport;
import jet.util.HashVector;

public class JetRptChartLegend extends JetRptChartComponent
{
	/**
	 * Default position and size, passed through convertSize by both initDefaultValues and
	 * setEditable, so a new or newly editable legend starts at x 405, y 125, width 90 and height
	 * 100 before conversion.
	 */
	public static final int WIDTH_DEF = 90;
	public static final int HEIGHT_DEF = 100;
	public static final int X_DEF = 405;
	public static final int Y_DEF = 125;
	// 边界属性.
	public JetUnitNumber topMargin; //图例边框到内容域的顶边距的距离
	public JetUnitNumber leftMargin;
	public JetUnitNumber rightMargin;
	public JetUnitNumber bottomMargin;
	public JetChartBackground background; //背景样式
	public JetBoolean autoSize; //自动布局
	public JetEnumeration placement; //图例在图表中的位置
	public JetEnumeration labelFilterSource; //图例标签过滤器
	/**
	 * Vector form of the label filter: getChartLegendProperties converts it with
	 * mapChartDataFilter, and setChartLegendProperties rebuilds it with mapFilterString.
	 */
	public JetVector legendFilter;
	public JetUnitNumber labelVSpacing; //纵行图例项间的间距
	public JetUnitNumber labelHSpacing; //横向图例项间的间距
	public JetString iconStyleList; //图例项的图形样式列表
	public JetBoolean reverseLabels; //图例标签的排列从后向前
	public JetChartTextStyle textStyle;
	public JetEnumeration textAlignment;
	public JetUnitNumber iconWidth;
	public JetUnitNumber iconHeight;
	public JetEnumeration iconAlignment;
	public JetChartPenStyle iconBorderPen; //图例项图形的边框笔样式
	public JetChartFillPattern iconFillPattern; //图例项图形的填充样式
	public JetUnitNumber iconTextGap; //图例项图形与文字的间距
	public JetEnumeration subPlacement;
	public JetBoolean showValues; //是否显示数值
	/**
	 * Converted the same way as legendFilter; percentFormat below also follows that path, and it
	 * starts as a one-entry vector holding "10.00%".
	 */
	public JetVector valueFormat;
	public JetBoolean showPercent; //是否显示百分比
	public JetVector percentFormat;
	public JetBoolean showTips;
	/**
	 * Packs two legend flags into one choice: 0 sets neither, 1 shows the line for line charts,
	 * and 2 inherits the shape from the node.
	 */
	public JetNumber markNodeUsage;

	/**
	 * Creates each property with this legend as owner and a property name; the plain names such as
	 * "TopMargin" or "Placement" are the same strings used as keys in getIndecialMap and
	 * getPropGrpsDesc.
	 */
	private void initProperties()
	{
		topMargin = new JetUnitNumber(this, "TopMargin", JRObjectTemplate.convertSize(5));
		leftMargin = new JetUnitNumber(this, "LeftMargin", JRObjectTemplate.convertSize(5));
		rightMargin = new JetUnitNumber(this, "RightMargin", JRObjectTemplate.convertSize(5));
		bottomMargin = new JetUnitNumber(this, "BottomMargin", JRObjectTemplate.convertSize(5));
		background = new JetChartBackground(this, "Legend");
		autoSize = new JetBoolean(this, "AutoSize", false);
		// The numeric arguments to these enumerations are not the final values: the constructor
		// later sets placement, labelFilterSource, textAlignment, iconAlignment and subPlacement
		// by name.
		placement = new JetEnumeration(this, "Placement", 55);
		labelFilterSource = new JetEnumeration(this, "LabelFilterSource", 51);
		legendFilter = new JetVector(this, "LegendFilter");
		labelVSpacing = new JetUnitNumber(this, "LabelVSpacing", JRObjectTemplate.convertSize(5));
		labelHSpacing = new JetUnitNumber(this, "LabelHSpacing", JRObjectTemplate.convertSize(5));
		iconStyleList = new JetString(this, "IconStyleList");
		reverseLabels = new JetBoolean(this, "ReverseLabels");
		textStyle = new JetChartTextStyle(this, "Label");
		textAlignment = new JetEnumeration(this, "TextAlignment", 1);
		iconWidth = new JetUnitNumber(this, "IconWidth", JRObjectTemplate.convertSize(10));
		iconHeight = new JetUnitNumber(this, "IconHeight", JRObjectTemplate.convertSize(10));
		iconAlignment = new JetEnumeration(this, "IconAlignment", 45);
		iconBorderPen = new JetChartPenStyle(this, "IconBorder");
		iconFillPattern = new JetChartFillPattern(this, "IconFill");
		iconTextGap = new JetUnitNumber(this, "IconTextGap", JRObjectTemplate.convertSize(3));
		subPlacement = new JetEnumeration(this, "SubPlacement", 26);
		showValues = new JetBoolean(this, "ShowValues", false);
		valueFormat = new JetVector(this, "ValueFormat");
		showPercent = new JetBoolean(this, "ShowPercent", false);
		percentFormat = new JetVector(this, "PercentFormat");
		showTips = new JetBoolean(this, "ShowTips", false);
		markNodeUsage = new JetNumber(this, "MarkNodeUsage", 0);
		// The three setCanChange calls pass false, and the choice editor offers only "0", "1" and
		// "2", which match the three cases of the switch in getChartLegendProperties.
		markNodeUsage.setCanChangeByBL(false);
		markNodeUsage.setCanChangeByOthers(false);
		markNodeUsage.setCanChangeByFmtt(false);
		markNodeUsage.setEditorType(JetNumber.CHOICE_EDITOR);
		Vector nodeUsageChoice = new Vector();
		nodeUsageChoice.add(String.valueOf(0));
		nodeUsageChoice.add(String.valueOf(1));
		nodeUsageChoice.add(String.valueOf(2));
		markNodeUsage.setPropertyChoice(nodeUsageChoice);
	}

	/**
	 * Order matters: initProperties must run first, because initDefaultValues and the set calls
	 * below dereference the property fields and would throw NullPointerException if they were
	 * still null. Template index 70 is the same value getObjectType returns.
	 */
	public JetRptChartLegend()
	{
		super();
		initProperties();
		this.setTemplateIndex(70);
		this.initDefaultValues();
		this.placement.set("Right");
		this.labelFilterSource.set("AxisDataFilter");
		this.textAlignment.set("CenterCenter");
		this.iconAlignment.set("Left-Center");
		this.subPlacement.set("Center");
		this.iconStyleList.setEditorType(JetProperty.CHART_ICON_STYLE);
		this.legendFilter.setEditorType(JetProperty.CHART_FILTER_EDITOR);
		this.valueFormat.setEditorType(JetProperty.CHART_FILTER_EDITOR);
		this.percentFormat.setEditorType(JetProperty.CHART_FILTER_EDITOR);
	}

	/**
	 * Sets the starting look: solid black label text, default geometry, a solid background border,
	 * an invisible icon border and a percent format of "10.00%".
	 */
	private void initDefaultValues()
	{
		// 文字
		this.textStyle.pattern.type.set("Color");
		this.textStyle.pattern.color.set(Color.black);
		this.x.setUnitValue(convertSize(X_DEF));
		this.y.setUnitValue(convertSize(Y_DEF));
		this.width.setUnitValue(convertSize(WIDTH_DEF));
		this.height.setUnitValue(convertSize(HEIGHT_DEF));
		this.background.borderStyle.set("Solid");
		this.iconBorderPen.style.set("Invisible");
		Vector v = new Vector();
		v.add("10.00%");
		this.percentFormat.set(v);

	}

	/**
	 * Builds a fresh ChartLegendProperties on every call. Unit numbers go through intValue, vector
	 * and string properties go through JetChartPropertyValues mappers, and label settings go onto
	 * the object returned by getLabelStyle together with a new ChartIcon sized by iconWidth and
	 * iconHeight.
	 */
	public ChartLegendProperties getChartLegendProperties()
	{
		ChartLegendProperties properties = new ChartLegendProperties();
		properties.setTopMargin(topMargin.intValue());
		properties.setLeftMargin(leftMargin.intValue());
		properties.setRightMargin(rightMargin.intValue());
		properties.setBottomMargin(bottomMargin.intValue());
		properties.setBackground(background.getChartBackground());

		properties.setAutoSize(autoSize.booleanValue());
		properties.setPlacement(placement.intValue());
		properties.setLabelFilterSource(labelFilterSource.intValue());
		properties.setLegendFilter(JetChartPropertyValues
				.mapChartDataFilter(legendFilter));
		properties.setLabelVSpacing(labelVSpacing.intValue());
		properties.setLabelHSpacing(labelHSpacing.intValue());
		properties.setIconStyleList(JetChartPropertyValues
				.mapIconStyles(iconStyleList.get()));
		properties.setReverseLabels(reverseLabels.booleanValue());

		ChartLabelProperties labelProp = properties.getLabelStyle();
		labelProp.setTextStyle(this.textStyle.getChartTextStyle());
		labelProp.setTextAlignment(this.textAlignment.intValue());
		labelProp.setIconAlignment(this.iconAlignment.intValue());
		labelProp.setIconTextGap(this.iconTextGap.intValue());

		ChartIcon icon = new ChartIcon();
		icon.setIconWidth(this.iconWidth.intValue());
		icon.setIconHeight(this.iconHeight.intValue());
		icon.setPen(this.iconBorderPen.getChartPenStyle());
		labelProp.setIcon(icon);
		properties.setSubPlacement(this.subPlacement.intValue());
		properties.setShowValues(this.showValues.booleanValue());

		properties.setValueFormat(JetChartPropertyValues
				.mapChartDataFilter(valueFormat));
		properties.setShowPercent(this.showPercent.booleanValue());
		properties.setPercentFormat(JetChartPropertyValues
				.mapChartDataFilter(this.percentFormat));
		properties.setShowTips(this.showTips.get());
		// Any markNodeUsage value other than 0, 1 or 2 matches no case, so neither setter runs and
		// both flags keep whatever value ChartLegendProperties already holds.
		switch (this.markNodeUsage.intValue())
		{
			case 0:
				properties.setShowLineForLineChart(false);
				properties.setInheritShapeFromNode(false);
				break;
			case 1:
				properties.setShowLineForLineChart(true);
				properties.setInheritShapeFromNode(false);
				break;
			// Case 2 is last, so it needs no break.
			case 2:
				properties.setShowLineForLineChart(false);
				properties.setInheritShapeFromNode(true);
		}
		// May be null when there is no report mode or the current render supports no events.
		properties.setLegendMessage(this.getLegendEventToAction());
		return properties;
	}

	/**
	 * Reverse of getChartLegendProperties. Each enumeration is looked up by an Integer key in the
	 * matching JetChartPropertyValues table, so a code that is missing from the table gives a null
	 * name to set.
	 */
	public void setChartLegendProperties(ChartLegendProperties properties)
	{
		// The (int) casts narrow the getter results to fit the int overload of set.
		this.topMargin.set((int)properties.getTopMargin());
		this.leftMargin.set((int)properties.getLeftMargin());
		this.rightMargin.set((int)properties.getRightMargin());
		this.bottomMargin.set((int)properties.getBottomMargin());
		background.setChartBackground(properties.getBackground());
		this.autoSize.set(properties.isAutoSize());
		this.placement.set((String)JetChartPropertyValues.LEGEND_PLACEMENT_INTEGERS
				.get(new Integer(properties.getPlacement())));
		this.labelFilterSource
				.set((String)JetChartPropertyValues.LEGEND_FILTERSOURCE_INTEGERS
						.get(new Integer(properties.getLabelFilterSource())));
		this.legendFilter.set(JetChartPropertyValues.mapFilterString(properties
				.getLegendFilter()));
		this.labelVSpacing.set((int)properties.getLabelVSpacing());
		this.labelHSpacing.set((int)properties.getLabelHSpacing());
		this.iconStyleList.set(JetChartPropertyValues
				.mapIconStyleList(properties.getIconStyleList()));
		this.reverseLabels.set(properties.isReverseLabels());

		ChartLabelProperties labelProp = properties.getLabelStyle();
		this.textStyle.setChartTextStyle(labelProp.getTextStyle());
		this.textAlignment
				.set((String)JetChartPropertyValues.ALIGNMENT_9_POSITION_INTEGERS
						.get(new Integer(labelProp.getTextAlignment())));
		this.iconAlignment
				.set((String)JetChartPropertyValues.ALIGNMENT_8_POSITION_INTEGERS
						.get(new Integer(labelProp.getIconAlignment())));
		this.iconTextGap.set((int)labelProp.getIconTextGap());

		ChartIcon icon = labelProp.getIcon();
		this.iconWidth.set(icon.getIconWidth());
		this.iconHeight.set(icon.getIconHeight());
		this.iconBorderPen.setChartPenStyle(icon.getPen());
		this.subPlacement
				.set((String)JetChartPropertyValues.LEGEND_SUBPLACEMENT_INTEGERS
						.get(new Integer(properties.getSubPlacement())));
		this.showValues.set(properties.isShowValues());
		this.valueFormat.set(JetChartPropertyValues
						.mapFilterString(properties.getValueFormat()));
		this.showPercent.set(properties.isShowPercent());
		this.percentFormat.set(JetChartPropertyValues
				.mapFilterString(properties.getPercentFormat()));
		this.showTips.set(properties.isShowTips());
		// Decodes the two flags into markNodeUsage: both false gives 0, only the line flag gives
		// 1, and the inherit flag gives 2 whether or not the line flag is set. So a pair of true
		// and true is stored as 2 and comes back from getChartLegendProperties as false and true.
		int markNodeUsageValue = 0;
		if (properties.isShowLineForLineChart()||properties.getInheritShapeFromNode())
		{
			markNodeUsageValue = properties.getInheritShapeFromNode() ? 2 : 1 ;
		}
		this.markNodeUsage.set(markNodeUsageValue);
		// Runs after every property has been assigned, so the message and view-logic steps see the
		// final values.
		this.applyMessageProperties(properties.getLegendMessage());
		JetRptChartPlatform.applyViewLogic(this);
	}

	/**
	 * Returns null in two cases: there is no report mode, or the current render's event vector is
	 * empty. Otherwise it wraps that vector in legend-type message properties.
	 */
	public ChartMessageProperties getLegendEventToAction()
	{
		RptMode jetRptMode = this.getJetRptMode();
		if (jetRptMode == null)
			return null;
		Vector allEvents = jetRptMode.getCurrentRender().getSupportEvents();
		// 当没有可以关联的事件时，不读取属性
		if (allEvents.size() == 0)
			return null;
		return new ChartMessageProperties(ChartMessageProperties.MESSAGE_TYPE_LEGNEND,allEvents);
	}

	/**
	 * 将图例的消息属性应用到当前报表模式。
	 * 
	 * @param messageProp
	 */
	private void applyMessageProperties(ChartMessageProperties messageProp)
	{
		JetRptChartPlatform.setMessageProperties(refMode, this, messageProp);
	}

	/**
	 * Matches the template index set in the constructor.
	 */
	public int getObjectType()
	{
		return 70;
	}

	public String getInstancePrefix()
	{
		return "ChartLegendObject";
	}

	/**
	 * After the parent's setup, resets the geometry to the defaults, so any position or size set
	 * before this call is overwritten.
	 */
	public void setEditable()
	{
		super.setEditable();
		this.x.setUnitValue(convertSize(X_DEF));
		this.y.setUnitValue(convertSize(Y_DEF));
		this.width.setUnitValue(convertSize(WIDTH_DEF));
		this.height.setUnitValue(convertSize(HEIGHT_DEF));

	}

	/**
	 * Points the background image path at the report's resource path; when no report is found for
	 * this legend, the path is left unchanged.
	 */
	public void afterInit()
	{
		super.afterInit();
		//取报表资源路径作为背景图片路径
		JetRptReport rep = JetRptReport.getReport(this);
		if(rep != null){
			String path = rep.getResourcePath();
			background.fillPattern.imageFile.setPath(path);
		}
	}

	/**
	 * Static, so one map is shared by all instances; getIndecialMap fills it lazily.
	 */
	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap()
	{
		if(indecialMapCache==null)
		{
			// The second null check inside the lock keeps two threads that pass the first check
			// from each building a map.
			synchronized(this.getClass())
			{
				if(indecialMapCache==null)
				{
					HashMap hmIndecialMap = new HashMap();
					// Starts from every parent entry and numbers the legend keys from the parent
					// map's size upward, in the order listed. For example, if the parent has 40
					// entries, "LegendBackgroundFillPatternType" gets 40 and
					// "LegendBackgroundBorderStyle" gets 41. Inserting or reordering a line shifts
					// the index of every key after it.
					HashMap superMap = super.getIndecialMap();
					hmIndecialMap.putAll(superMap);
					int iIdn = superMap.size();
		hmIndecialMap.put("LegendBackgroundFillPatternType", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderStyle", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternGradientEndY", iIdn++);
		hmIndecialMap.put("IconBorderPenEndCaps", iIdn++);
		hmIndecialMap.put("LabelVSpacing", iIdn++);
		hmIndecialMap.put("LabelTextPatternTextureForeColor", iIdn++);
		hmIndecialMap.put("LabelTextPatternGradientStyle", iIdn++);
		hmIndecialMap.put("IconWidth", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternGradientEndX", iIdn++);
		hmIndecialMap.put("LegendFilter", iIdn++);
		hmIndecialMap.put("IconFillPatternColor", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternImageHeight", iIdn++);
		hmIndecialMap.put("LegendBackgroundRight", iIdn++);
		hmIndecialMap.put("IconBorderPenColor", iIdn++);
		hmIndecialMap.put("LabelTextPatternGradientEndY", iIdn++);
		hmIndecialMap.put("Placement", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenVariabledDash", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternGradientEndColor", iIdn++);
		hmIndecialMap.put("IconFillPatternTextureStyle", iIdn++);
		hmIndecialMap.put("LabelTextPatternGradientStartColor", iIdn++);
		hmIndecialMap.put("LabelTextPenThickness", iIdn++);
		hmIndecialMap.put("IconFillPatternTransparency", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenColor", iIdn++);
		hmIndecialMap.put("LabelTextSpecialEffect2", iIdn++);
		hmIndecialMap.put("LabelTextPenTransparency", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternImageX", iIdn++);
		hmIndecialMap.put("LabelTextPenOutlined", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternTextureBackColor", iIdn++);
		hmIndecialMap.put("IconFillPatternGradientStyle", iIdn++);
		hmIndecialMap.put("LabelTextRotation", iIdn++);
		hmIndecialMap.put("LabelTextPatternGradientEndX", iIdn++);
		hmIndecialMap.put("IconBorderPenLineJoint", iIdn++);
		hmIndecialMap.put("LabelTextPenEndCaps", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternColor", iIdn++);
		hmIndecialMap.put("IconFillPatternTextureBackColor", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternImageFile", iIdn++);
		hmIndecialMap.put("LegendBackgroundTop", iIdn++);
		hmIndecialMap.put("LabelTextFontStyle", iIdn++);
		hmIndecialMap.put("IconFillPatternGradientStartColor", iIdn++);
		hmIndecialMap.put("LabelTextPenStyle", iIdn++);
		hmIndecialMap.put("IconFillPatternGradientStartX", iIdn++);
		hmIndecialMap.put("LabelTextSpecialEffect1", iIdn++);
		hmIndecialMap.put("LegendBackgroundLeft", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternGradientStyle", iIdn++);
		hmIndecialMap.put("IconFillPatternGradientEndColor", iIdn++);
		hmIndecialMap.put("IconBorderPenThickness", iIdn++);
		hmIndecialMap.put("IconFillPatternGradientEndX", iIdn++);
		hmIndecialMap.put("IconFillPatternImageWidth", iIdn++);
		hmIndecialMap.put("IconFillPatternGradientStartY", iIdn++);
		hmIndecialMap.put("LabelTextPatternType", iIdn++);
		hmIndecialMap.put("IconTextGap", iIdn++);
		hmIndecialMap.put("LeftMargin", iIdn++);
		hmIndecialMap.put("ShowTips", iIdn++);
		hmIndecialMap.put("PercentFormat", iIdn++);
		hmIndecialMap.put("IconFillPatternTextureForeColor", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternTextureForeColor", iIdn++);
		hmIndecialMap.put("LabelTextFontName", iIdn++);
		hmIndecialMap.put("LabelFilterSource", iIdn++);
		hmIndecialMap.put("LabelTextPatternGradientStartY", iIdn++);
		hmIndecialMap.put("TopMargin", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternImageWidth", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenEndCaps", iIdn++);
		hmIndecialMap.put("IconFillPatternImageHeight", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenLineJoint", iIdn++);
		hmIndecialMap.put("ShowPercent", iIdn++);
		hmIndecialMap.put("IconBorderPenVariabledDash", iIdn++);
		hmIndecialMap.put("LabelTextPatternColor", iIdn++);
		hmIndecialMap.put("IconAlignment", iIdn++);
		hmIndecialMap.put("IconHeight", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternImageLayout", iIdn++);
		hmIndecialMap.put("IconStyleList", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternTransparency", iIdn++);
		hmIndecialMap.put("LabelTextPenLineJoint", iIdn++);
		hmIndecialMap.put("IconBorderPenOutlined", iIdn++);
		hmIndecialMap.put("LabelTextPatternGradientEndColor", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternGradientStartX", iIdn++);
		hmIndecialMap.put("AutoSize", iIdn++);
		hmIndecialMap.put("IconFillPatternGradientEndY", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternTextureStyle", iIdn++);
		hmIndecialMap.put("LabelTextPenVariabledDash", iIdn++);
		hmIndecialMap.put("RightMargin", iIdn++);
		hmIndecialMap.put("LabelTextWordWrap", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenTransparency", iIdn++);
		hmIndecialMap.put("LabelHSpacing", iIdn++);
		hmIndecialMap.put("IconBorderPenStyle", iIdn++);
		hmIndecialMap.put("ShowValues", iIdn++);
		hmIndecialMap.put("IconFillPatternType", iIdn++);
		hmIndecialMap.put("LabelTextStrikethrough", iIdn++);
		hmIndecialMap.put("ValueFormat", iIdn++);
		hmIndecialMap.put("LegendBackgroundBottom", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternGradientStartColor", iIdn++);
		hmIndecialMap.put("LabelTextPatternTextureStyle", iIdn++);
		hmIndecialMap.put("LabelTextFontSize", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenThickness", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternImageY", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenOutlined", iIdn++);
		hmIndecialMap.put("IconFillPatternImageX", iIdn++);
		hmIndecialMap.put("IconBorderPenTransparency", iIdn++);
		hmIndecialMap.put("IconFillPatternImageY", iIdn++);
		hmIndecialMap.put("BottomMargin", iIdn++);
		hmIndecialMap.put("LabelTextPenColor", iIdn++);
		hmIndecialMap.put("LabelTextPatternTransparency", iIdn++);
		hmIndecialMap.put("LabelTextShearing", iIdn++);
		hmIndecialMap.put("LabelTextPatternGradientStartX", iIdn++);
		hmIndecialMap.put("IconFillPatternImageLayout", iIdn++);
		hmIndecialMap.put("LegendBackgroundBorderPenStyle", iIdn++);
		hmIndecialMap.put("LabelTextUnderline", iIdn++);
		hmIndecialMap.put("LabelTextPatternTextureBackColor", iIdn++);
		hmIndecialMap.put("IconFillPatternImageFile", iIdn++);
		hmIndecialMap.put("SubPlacement", iIdn++);
		hmIndecialMap.put("TextAlignment", iIdn++);
		hmIndecialMap.put("ReverseLabels", iIdn++);
		hmIndecialMap.put("LegendBackgroundFillPatternGradientStartY", iIdn++);
		// Last key, so MarkNodeUsage has the highest index, the parent size plus the number of
		// keys before it.
		hmIndecialMap.put("MarkNodeUsage", iIdn++);
		indecialMapCache = hmIndecialMap;
				}
			}
		}

		return indecialMapCache;
	}
	
	/**
	 * Static group description shared by all instances; it is built on the first call from an
	 * editable legend and returned unchanged after that.
	 */
	private static HashVector propGrpsDescCache=null;
	public HashVector getPropGrpsDesc()
	{
		// A non-editable legend gets null and leaves the cache untouched.
		if (!bEditable)
			return null;
		if(propGrpsDescCache!=null)return propGrpsDescCache;
		HashVector tmpPropGrpsDesc =super.getPropGrpsDesc();
		// Starts from the result of duplicatePropGrpsDesc on the parent's groups, or from an empty
		// HashVector when that result is null. It then drops the Color, Others, Border and Excel
		// groups before adding the legend's own groups.
		propGrpsDescCache = duplicatePropGrpsDesc(tmpPropGrpsDesc);
		if(propGrpsDescCache==null)propGrpsDescCache = new HashVector();
		propGrpsDescCache.remove("Color");
		propGrpsDescCache.remove("Others");
		propGrpsDescCache.remove("Border");
		propGrpsDescCache.remove("Excel");
		// Each group maps a name to a list of property keys, and those keys are entries of
		// getIndecialMap.
		String grpType="Legend";
		java.util.List propNames = new java.util.Vector(12);
		propNames.add("AutoSize");
		propNames.add("Placement");
		propNames.add("SubPlacement");
		propNames.add("LabelFilterSource");
		propNames.add("LegendFilter");
		propNames.add("LabelVSpacing");
		propNames.add("LabelHSpacing");
		propNames.add("TopMargin");
		propNames.add("LeftMargin");
		propNames.add("RightMargin");
		propNames.add("BottomMargin");
		propNames.add("ShowTips");

		propGrpsDescCache.put(grpType,propNames);
		
		grpType="Background";
		propNames = new java.util.Vector(32);
		// The list is put into the cache before it is filled; the add calls below go into that
		// same Vector object.
		propGrpsDescCache.put(grpType,propNames);
		
		propNames.add("LegendBackgroundBorderStyle");
		propNames.add("LegendBackgroundBorderPenStyle");
		propNames.add("LegendBackgroundBorderPenColor");
		propNames.add("LegendBackgroundBorderPenTransparency");
		propNames.add("LegendBackgroundBorderPenThickness");
		propNames.add("LegendBackgroundBorderPenEndCaps");
		propNames.add("LegendBackgroundBorderPenLineJoint");
		propNames.add("LegendBackgroundBorderPenOutlined");
		propNames.add("LegendBackgroundBorderPenVariabledDash");
		propNames.add("LegendBackgroundFillPatternType");
		propNames.add("LegendBackgroundFillPatternTransparency");
		propNames.add("LegendBackgroundFillPatternColor");
		propNames.add("LegendBackgroundFillPatternTextureStyle");
		propNames.add("LegendBackgroundFillPatternTextureForeColor");
		propNames.add("LegendBackgroundFillPatternTextureBackColor");
		propNames.add("LegendBackgroundFillPatternGradientStyle");
		propNames.add("LegendBackgroundFillPatternGradientStartColor");
		propNames.add("LegendBackgroundFillPatternGradientEndColor");
		propNames.add("LegendBackgroundFillPatternGradientStartX");
		propNames.add("LegendBackgroundFillPatternGradientStartY");
		propNames.add("LegendBackgroundFillPatternGradientEndX");
		propNames.add("LegendBackgroundFillPatternGradientEndY");
		propNames.add("LegendBackgroundFillPatternImageFile");
		propNames.add("LegendBackgroundFillPatternImageLayout");
		propNames.add("LegendBackgroundFillPatternImageX");
		propNames.add("LegendBackgroundFillPatternImageY");
		propNames.add("LegendBackgroundFillPatternImageWidth");
		propNames.add("LegendBackgroundFillPatternImageHeight");
		propNames.add("LegendBackgroundTop");
		propNames.add("LegendBackgroundLeft");
		propNames.add("LegendBackgroundRight");
		propNames.add("LegendBackgroundBottom");
		
		grpType="Label";
		propNames = new java.util.Vector(36);
		propGrpsDescCache.put(grpType,propNames);

		propNames.add("ReverseLabels");
		propNames.add("LabelTextFontName");
		propNames.add("LabelTextFontSize");
		propNames.add("LabelTextFontStyle");
		propNames.add("LabelTextRotation");
		propNames.add("LabelTextShearing");
		propNames.add("LabelTextUnderline");
		propNames.add("LabelTextStrikethrough");
		propNames.add("LabelTextSpecialEffect1");
		propNames.add("LabelTextSpecialEffect2");
		propNames.add("LabelTextWordWrap");
		propNames.add("LabelTextPenStyle");
		propNames.add("LabelTextPenColor");
		propNames.add("LabelTextPenTransparency");
		propNames.add("LabelTextPenThickness");
		propNames.add("LabelTextPenEndCaps");
		propNames.add("LabelTextPenLineJoint");
		propNames.add("LabelTextPenOutlined");
		propNames.add("LabelTextPenVariabledDash");
		propNames.add("LabelTextPatternType");
		propNames.add("LabelTextPatternTransparency");
		propNames.add("LabelTextPatternColor");
		propNames.add("LabelTextPatternTextureStyle");
		propNames.add("LabelTextPatternTextureForeColor");
		propNames.add("LabelTextPatternTextureBackColor");
		propNames.add("LabelTextPatternGradientStyle");
		propNames.add("LabelTextPatternGradientStartColor");
		propNames.add("LabelTextPatternGradientEndColor");
		propNames.add("LabelTextPatternGradientStartX");
		propNames.add("LabelTextPatternGradientStartY");
		propNames.add("LabelTextPatternGradientEndX");
		propNames.add("LabelTextPatternGradientEndY");
		propNames.add("ShowValues");
		propNames.add("ValueFormat");
		propNames.add("ShowPercent");
		propNames.add("PercentFormat");

		
		// The icon group covers size, alignment, the border pen and the icon-text gap.
		grpType="Icon";
		propNames = new java.util.Vector(13);
		propGrpsDescCache.put(grpType,propNames);
		propNames.add("IconWidth");
		propNames.add("IconHeight");
		propNames.add("IconAlignment");
		propNames.add("IconBorderPenStyle");
		propNames.add("IconBorderPenColor");
		propNames.add("IconBorderPenTransparency");
		propNames.add("IconBorderPenThickness");
		propNames.add("IconBorderPenEndCaps");
		propNames.add("IconBorderPenLineJoint");
		propNames.add("IconBorderPenOutlined");
		propNames.add("IconBorderPenVariabledDash");
		
		propNames.add("IconTextGap");
		
		
		return propGrpsDescCache;
	}
	
	  /**
	   * Checks every data set in the definition and calls resetDefaults once for each one whose
	   * primitive chart type is 6. Several such data sets repeat the same assignments, and an
	   * empty array leaves the legend unchanged.
	   */
	  protected void resetDefaultAsDefinition(ChartDefinition chartDef)
	  {
	    ChartDataSetInfo[] dataSets = chartDef.getChartDataSetInfos();
	    int seriesCount = dataSets.length;
	    for (int i = 0; i < seriesCount; ++ i)
	    {
	      ChartDataSetInfo csi = dataSets[i];
	      int chartType = csi.getChartType();
	      int primType = ChartTypeInfo.getPrimType(chartType);
	      switch (primType)
	      {
	        case 6:
	          resetDefaults();
	          break;
	        default:
	          break;
	      }
	    }
	  }
	  
	  /**
	   * Overwrites background and label styling: border and fill colours from integer RGB values,
	   * a font style of 0 with size 11 through convertSize, a pattern type of 1 and black text
	   * pen. Border pen style 0, border style 4 and a fill type of "None" are set last.
	   */
	  private void resetDefaults()
	  {
	    this.background.borderPen.color.set(new Color(14540253));
	    this.background.fillPattern.color.set(new Color(11949510));

	    this.textStyle.fontStyle.set(new Integer(0));
	    this.textStyle.fontSize.setUnitValue(JRObjectTemplate.convertSize(11));
	    this.textStyle.pattern.type.set(new Integer(1));
	    this.textStyle.pen.color.set(Color.BLACK);

	    this.background.borderPen.style.set(new Integer(0));
	    this.background.borderStyle.set(new Integer(4));
	    this.background.fillPattern.type.set("None");
	  }
}
