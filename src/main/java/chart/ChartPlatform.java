package chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.List;
import java.util.Vector;

import chart.chart2d.Chart2DPaper;
import chart.data.ChartDataSet;
import chart.data.ChartDataSetModel;
import chart.graphics.ChartColorPattern;
import chart.graphics.ChartFillPattern;
import chart.properties.ChartPlatformProperties;

/**
 * The whole of a chart: the definition it is drawn for, the data set model it draws, and its
 * parts (the coordinate paper, the legend, the labels), which are located and painted in the
 * order they were added.
 */
public class ChartPlatform extends ChartObject
{
	/** The colors series take when the properties give no patterns. */
	private static final Color[] DEFAULT_COLORS = {
		new Color(0x33, 0x66, 0xCC), new Color(0xDC, 0x39, 0x12), new Color(0xFF, 0x99, 0x00),
		new Color(0x10, 0x96, 0x18), new Color(0x99, 0x00, 0x99), new Color(0x00, 0x99, 0xC6),
		new Color(0xDD, 0x44, 0x77), new Color(0x66, 0xAA, 0x00) };

	private ChartDefinition definition;

	private ChartDataSetModel dataSetModel;

	private ChartPlatformProperties properties;

	private Rectangle bounds = new Rectangle();

	private Vector children = new Vector();

	private ChartCoordinatePaper paper;

	private ChartShowValueConditionControl showValueConditions;

	/** The resolution (dots per inch) the platform was laid out for. */
	private int res = 72;

	public ChartPlatform(ChartDefinition definition, ChartDataSetModel dataSetModel,
			ChartPlatformProperties properties)
	{
		this.definition = definition;
		this.dataSetModel = dataSetModel;
		// Null properties are replaced by defaults, so paint can read them without checking.
		this.properties = properties == null ? new ChartPlatformProperties() : properties;
	}

	public ChartDefinition getDefinition()
	{
		return definition;
	}

	public ChartDataSetModel getDataSetModel()
	{
		return dataSetModel;
	}

	public ChartPlatformProperties getProperties()
	{
		return properties;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public void setBounds(Rectangle bounds)
	{
		this.bounds = bounds == null ? new Rectangle() : new Rectangle(bounds);
	}

	/** Adds a part, painted after those added before it. */
	public void add(ChartObject part)
	{
		add(part, children.size());
	}

	/** Adds a part at the index of the painting order (past the end means last). */
	public void add(ChartObject part, int index)
	{
		// A later coordinate paper replaces the earlier one as the platform's paper, though both
		// stay among the parts.
		if (part instanceof ChartCoordinatePaper)
			paper = (ChartCoordinatePaper) part;
		// The index is clamped, so -1 inserts first and any index past the end appends.
		children.insertElementAt(part, Math.min(Math.max(index, 0), children.size()));
	}

	public ChartCoordinatePaper getChartCoordinatePaper()
	{
		return paper;
	}

	/** The conditional fills of the show values, null when the chart has none. */
	public ChartShowValueConditionControl getShowValueConditions()
	{
		return showValueConditions;
	}

	public void setShowValueConditions(ChartShowValueConditionControl showValueConditions)
	{
		this.showValueConditions = showValueConditions;
	}

	/** The 2D paper of the platform, null when its paper is not a 2D one. */
	public Chart2DPaper getSimplePaper()
	{
		return paper instanceof Chart2DPaper ? (Chart2DPaper) paper : null;
	}

	/**
	 * Shows a window of the categories: info[0] is the first category shown and info[1], where
	 * given and positive, the number shown (else all from the first).
	 */
	public void setScrollbarInfo(float[] info)
	{
		Chart2DPaper p = getSimplePaper();
		// A negative first category, or a platform without a 2D paper, leaves the window
		// unchanged.
		if (p == null || info == null || info.length == 0 || info[0] < 0)
			return;
		// A given count is truncated to an int. Otherwise the window runs to the last category:
		// with 12 categories and a start of 4 it shows 8, and never fewer than 0.
		int count = info.length > 1 && info[1] > 0 ? (int) info[1]
				: Math.max(0, dataSetModel.getCategoryCount() - (int) info[0]);
		p.setScrollBar(new ChartScrollBar((int) info[0], count));
	}

	public boolean isSameRes(int res)
	{
		return this.res == res;
	}

	public void setRes(int res)
	{
		this.res = res;
	}

	/**
	 * The index of the first series of the data set among all series of the model, so that the
	 * series of every data set take patterns of their own.
	 */
	public int getSeriesOffset(ChartDataSet set)
	{
		int offset = 0;
		List sets = dataSetModel == null ? null : dataSetModel.getChartDataSets();
		// Sums the series of the data sets before this one, compared by identity. With sets of 3
		// and 2 series the second starts at 3, and a set not in the model gets the total of all
		// series.
		for (int i = 0; sets != null && i < sets.size() && sets.get(i) != set; i++)
			offset += ((ChartDataSet) sets.get(i)).getSeriesSize();
		return offset;
	}

	/** The fill of the series at the index: the properties' patterns in turn, else the defaults. */
	public ChartFillPattern getPattern(int series)
	{
		ChartFillPattern[] patterns = properties.getPatterns();
		if (patterns != null && patterns.length > 0)
			return patterns[series % patterns.length];
		// Each call makes a new pattern from the eight default colours, which also repeat.
		return new ChartColorPattern(DEFAULT_COLORS[series % DEFAULT_COLORS.length]);
	}

	public void init()
	{
		// Only the paper is built from the data; the other parts are only located.
		if (paper != null)
			paper.init();
	}

	public void locate()
	{
		for (int i = 0; i < children.size(); i++)
			((ChartObject) children.get(i)).locate();
	}

	public void paint(Graphics2D g2d)
	{
		// The hint is set on the caller's graphics and left set after painting.
		if (properties.isAntiAliasing())
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The platform paints in its own coordinates, with its origin at the top left; the x and y
		// of its bounds are not used here.
		Rectangle area = new Rectangle(0, 0, bounds.width, bounds.height);
		ChartFillPattern fill = properties.getBackground().getFillPattern();
		Paint p = fill == null ? null : fill.getPaint(area);
		if (p != null)
		{
			Paint old = g2d.getPaint();
			g2d.setPaint(p);
			g2d.fill(area);
			g2d.setPaint(old);
		}
		for (int i = 0; i < children.size(); i++)
			((ChartObject) children.get(i)).paint(g2d);
		if (properties.getBackground().getBorderStyle() != 0 && properties.getBackground().getPen() != null)
			properties.getBackground().getPen().draw(g2d, new Rectangle(0, 0, bounds.width - 1, bounds.height - 1));
	}

	public boolean contains(int x, int y)
	{
		// The point is tested in the platform's own coordinates, the same ones paint uses.
		return x >= 0 && y >= 0 && x < bounds.width && y < bounds.height;
	}

	/** The series and item at the point, asked of the parts from the top one down. */
	public int[] search(int x, int y)
	{
		// Asks from the last added part down, so the part painted on top answers first.
		for (int i = children.size() - 1; i >= 0; i--)
		{
			int[] hit = ((ChartObject) children.get(i)).search(x, y);
			if (hit != null)
				return hit;
		}
		return null;
	}

	public Shape getShapeBySeries(int nSeriesIdx)
	{
		// Shapes of series and items come from the paper only, never from the legend or labels.
		return paper == null ? null : paper.getShapeBySeries(nSeriesIdx);
	}

	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx)
	{
		return paper == null ? null : paper.getShapeByItem(nSeriesIdx, nItemIdx);
	}
}
