package chart.properties;

import chart.graphics.ChartPenStyle;
import chart.graphics.ChartTextStyle;

/**
 * The settings of an axis of a chart: its pen, its tick marks (type 0 none, 1 outside, 2
 * inside, 3 cross; length in pixels), its labels (text style, position 0 outside or 1 inside,
 * gap to the axis, one label every n tick marks, how many, whether to skip overlapping ones,
 * whether to turn the font automatically, whether to show tips), its placement and its grid.
 */
public class ChartAxisProperties
{
	/**
	 * Each axis starts with its own pens and text style. Setters keep the object they are given,
	 * so passing one pen to two setters makes them share it.
	 */
	private ChartPenStyle axisPen = new ChartPenStyle();

	private ChartPenStyle tickMarkPen = new ChartPenStyle();

	private ChartPenStyle gridPen = new ChartPenStyle();

	private ChartTextStyle labelTextStyle = new ChartTextStyle();

	private boolean showTickMarkLabels = true;

	/**
	 * A value of 1 labels every tick mark and 2 labels every other one.
	 */
	private int labelEveryNTickMarks = 1;

	private int labelPosition;

	/**
	 * By default, major tick marks point outside and are 4 pixels long, and minor tick marks are
	 * type 0, so they are not drawn.
	 */
	private int tickMarkType = 1;

	private float tickMarkLength = 4;

	private int minorTickMarkType;

	private float minorTickMarkLength = 2;

	private boolean bestEffort = true;

	private int numOfLabels = -1;

	private float labelAxisGap = 2;

	private boolean labelFontAutomaticOrientation;

	private boolean showLabelTips;

	private boolean showGrid;

	private int position;

	private int placement;

	/** Whether the chart scrolls along the axis, showing a part of its data at a time. */
	private boolean scrollableChart;

	public ChartPenStyle getAxisPen()
	{
		return axisPen;
	}

	public void setAxisPen(ChartPenStyle axisPen)
	{
		this.axisPen = axisPen;
	}

	public ChartPenStyle getTickMarkPen()
	{
		return tickMarkPen;
	}

	public void setTickMarkPen(ChartPenStyle tickMarkPen)
	{
		this.tickMarkPen = tickMarkPen;
	}

	public ChartPenStyle getGridPen()
	{
		return gridPen;
	}

	public void setGridPen(ChartPenStyle gridPen)
	{
		this.gridPen = gridPen;
	}

	public ChartTextStyle getLabelTextStyle()
	{
		return labelTextStyle;
	}

	public void setLabelTextStyle(ChartTextStyle labelTextStyle)
	{
		this.labelTextStyle = labelTextStyle;
	}

	public boolean isShowTickMarkLabels()
	{
		return showTickMarkLabels;
	}

	public void setShowTickMarkLabels(boolean showTickMarkLabels)
	{
		this.showTickMarkLabels = showTickMarkLabels;
	}

	public int getLabelEveryNTickMarks()
	{
		return labelEveryNTickMarks;
	}

	public void setLabelEveryNTickMarks(int labelEveryNTickMarks)
	{
		this.labelEveryNTickMarks = labelEveryNTickMarks;
	}

	public int getLabelPosition()
	{
		return labelPosition;
	}

	public void setLabelPosition(int labelPosition)
	{
		this.labelPosition = labelPosition;
	}

	public int getTickMarkType()
	{
		return tickMarkType;
	}

	public void setTickMarkType(int tickMarkType)
	{
		this.tickMarkType = tickMarkType;
	}

	public float getTickMarkLength()
	{
		return tickMarkLength;
	}

	public void setTickMarkLength(float tickMarkLength)
	{
		this.tickMarkLength = tickMarkLength;
	}

	public int getMinorTickMarkType()
	{
		return minorTickMarkType;
	}

	public void setMinorTickMarkType(int minorTickMarkType)
	{
		this.minorTickMarkType = minorTickMarkType;
	}

	public float getMinorTickMarkLength()
	{
		return minorTickMarkLength;
	}

	public void setMinorTickMarkLength(float minorTickMarkLength)
	{
		this.minorTickMarkLength = minorTickMarkLength;
	}

	public boolean isBestEffort()
	{
		return bestEffort;
	}

	public void setBestEffort(boolean bestEffort)
	{
		this.bestEffort = bestEffort;
	}

	/** How many labels to show; -1 shows one per tick mark. */
	public int getNumOfLabels()
	{
		return numOfLabels;
	}

	public void setNumOfLabels(int numOfLabels)
	{
		this.numOfLabels = numOfLabels;
	}

	public float getLabelAxisGap()
	{
		return labelAxisGap;
	}

	public void setLabelAxisGap(float labelAxisGap)
	{
		this.labelAxisGap = labelAxisGap;
	}

	/**
	 * The name starts with a capital "Is", so bean tools that look for isX or getX do not pair it
	 * with its setter; callers must use it as spelled.
	 */
	public boolean IsLabelFontAutomaticOrientation()
	{
		return labelFontAutomaticOrientation;
	}

	public void setLabelFontAutomaticOrientation(boolean labelFontAutomaticOrientation)
	{
		this.labelFontAutomaticOrientation = labelFontAutomaticOrientation;
	}

	/**
	 * Spelled with a capital "Is", like the getter above.
	 */
	public boolean IsShowLabelTips()
	{
		return showLabelTips;
	}

	public void setShowLabelTips(boolean showLabelTips)
	{
		this.showLabelTips = showLabelTips;
	}

	public boolean isShowGrid()
	{
		return showGrid;
	}

	public void setShowGrid(boolean showGrid)
	{
		this.showGrid = showGrid;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPlacement()
	{
		return placement;
	}

	public void setPlacement(int placement)
	{
		this.placement = placement;
	}

	public boolean getScrollableChart()
	{
		return scrollableChart;
	}

	public void setScrollableChart(boolean scrollableChart)
	{
		this.scrollableChart = scrollableChart;
	}
}
