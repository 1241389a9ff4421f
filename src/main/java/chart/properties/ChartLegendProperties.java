/*
 * Stores the legend settings as plain fields, each read and written by a getter and setter pair
 * that does no checking, so any value, including null or a negative spacing, is kept as given.
 * Getters return the stored objects themselves, not copies, so changing a returned background,
 * label style or icon style array changes this legend's settings in place. Only the background and
 * the label style start as objects; every other reference field is null until set.
 */
package chart.properties;

import chart.data.ChartDataFilter;
import chart.graphics.ChartBackground;

/**
 * The settings of the legend of a chart: its margins and background, whether it sizes itself,
 * where it is placed (and where along that side), the spacing of its entries, their icons and
 * label style, which entries it filters (from the categories or the series), whether entries
 * show their values and percents and in which format, tips, how line charts show their line and
 * node in it, and its messages.
 */
public class ChartLegendProperties
{
	private float topMargin;

	private float leftMargin;

	private float rightMargin;

	private float bottomMargin;

	/**
	 * Each legend gets its own ChartBackground, so getBackground returns non-null unless
	 * setBackground is given null.
	 */
	private ChartBackground background = new ChartBackground();

	/**
	 * False by default, like every boolean flag here.
	 */
	private boolean autoSize;

	/**
	 * Placement and subPlacement are int codes that start at 0, and no range is enforced on them.
	 */
	private int placement;

	private int labelFilterSource;

	/**
	 * Null until set, as are valueFormat, percentFormat and legendMessage.
	 */
	private ChartDataFilter legendFilter;

	/**
	 * Both entry spacings start at 0.0f.
	 */
	private float labelVSpacing;

	private float labelHSpacing;

	/**
	 * The array is kept and returned by reference, so writing into it after setIconStyleList
	 * changes what this legend holds; it is null by default.
	 */
	private int[] iconStyleList;

	private boolean reverseLabels;

	/**
	 * Starts as a fresh ChartLabelProperties, so the entry style can be edited through
	 * getLabelStyle without setting one first.
	 */
	private ChartLabelProperties labelStyle = new ChartLabelProperties();

	private int subPlacement;

	private boolean showValues;

	private ChartDataFilter valueFormat;

	private boolean showPercent;

	private ChartDataFilter percentFormat;

	private boolean showTips;

	private boolean showLineForLineChart;

	private boolean inheritShapeFromNode;

	/**
	 * ChartMessageProperties has no setters, so its chart type and message list are fixed when it
	 * is built; replacing the legend messages means passing a new object to setLegendMessage.
	 */
	private ChartMessageProperties legendMessage;

	public float getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin(float topMargin)
	{
		this.topMargin = topMargin;
	}

	public float getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(float leftMargin)
	{
		this.leftMargin = leftMargin;
	}

	public float getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(float rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	public float getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(float bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public ChartBackground getBackground()
	{
		return background;
	}

	public void setBackground(ChartBackground background)
	{
		this.background = background;
	}

	public boolean isAutoSize()
	{
		return autoSize;
	}

	public void setAutoSize(boolean autoSize)
	{
		this.autoSize = autoSize;
	}

	public int getPlacement()
	{
		return placement;
	}

	public void setPlacement(int placement)
	{
		this.placement = placement;
	}

	public int getLabelFilterSource()
	{
		return labelFilterSource;
	}

	public void setLabelFilterSource(int labelFilterSource)
	{
		this.labelFilterSource = labelFilterSource;
	}

	public ChartDataFilter getLegendFilter()
	{
		return legendFilter;
	}

	public void setLegendFilter(ChartDataFilter legendFilter)
	{
		this.legendFilter = legendFilter;
	}

	public float getLabelVSpacing()
	{
		return labelVSpacing;
	}

	public void setLabelVSpacing(float labelVSpacing)
	{
		this.labelVSpacing = labelVSpacing;
	}

	public float getLabelHSpacing()
	{
		return labelHSpacing;
	}

	public void setLabelHSpacing(float labelHSpacing)
	{
		this.labelHSpacing = labelHSpacing;
	}

	public int[] getIconStyleList()
	{
		return iconStyleList;
	}

	public void setIconStyleList(int[] iconStyleList)
	{
		this.iconStyleList = iconStyleList;
	}

	public boolean isReverseLabels()
	{
		return reverseLabels;
	}

	public void setReverseLabels(boolean reverseLabels)
	{
		this.reverseLabels = reverseLabels;
	}

	public ChartLabelProperties getLabelStyle()
	{
		return labelStyle;
	}

	public void setLabelStyle(ChartLabelProperties labelStyle)
	{
		this.labelStyle = labelStyle;
	}

	public int getSubPlacement()
	{
		return subPlacement;
	}

	public void setSubPlacement(int subPlacement)
	{
		this.subPlacement = subPlacement;
	}

	public boolean isShowValues()
	{
		return showValues;
	}

	public void setShowValues(boolean showValues)
	{
		this.showValues = showValues;
	}

	public ChartDataFilter getValueFormat()
	{
		return valueFormat;
	}

	public void setValueFormat(ChartDataFilter valueFormat)
	{
		this.valueFormat = valueFormat;
	}

	public boolean isShowPercent()
	{
		return showPercent;
	}

	public void setShowPercent(boolean showPercent)
	{
		this.showPercent = showPercent;
	}

	public ChartDataFilter getPercentFormat()
	{
		return percentFormat;
	}

	public void setPercentFormat(ChartDataFilter percentFormat)
	{
		this.percentFormat = percentFormat;
	}

	public boolean isShowTips()
	{
		return showTips;
	}

	public void setShowTips(boolean showTips)
	{
		this.showTips = showTips;
	}

	public boolean isShowLineForLineChart()
	{
		return showLineForLineChart;
	}

	public void setShowLineForLineChart(boolean showLineForLineChart)
	{
		this.showLineForLineChart = showLineForLineChart;
	}

	/**
	 * Named with a get prefix, unlike the is-prefixed readers of the other boolean flags.
	 */
	public boolean getInheritShapeFromNode()
	{
		return inheritShapeFromNode;
	}

	public void setInheritShapeFromNode(boolean inheritShapeFromNode)
	{
		this.inheritShapeFromNode = inheritShapeFromNode;
	}

	public ChartMessageProperties getLegendMessage()
	{
		return legendMessage;
	}

	public void setLegendMessage(ChartMessageProperties legendMessage)
	{
		this.legendMessage = legendMessage;
	}
}
