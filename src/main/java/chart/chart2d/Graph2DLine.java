package chart.chart2d;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartFillPattern;
import chart.properties.ChartGraphProperties;

/**
 * A line graph of a 2D paper: one line per series through the items (categories) of a data
 * set, with a square marker on each item that has a value. init reads the values and works out
 * the layer points into lines (series i, item j at itemCount * i + j), which the subclass fills;
 * locate transforms them and builds the shapes; paint draws them in the series' patterns.
 * With depth each segment is a band pushed back by (offsetW, offsetH).
 */
public abstract class Graph2DLine extends Graph2D
{
	/** Which value of each item the graph draws (0 for one-value series). */
	protected int dimension;

	/**
	 * The values shown, [series][item]; a missing value is 0. For a stacked type each is the sum
	 * of the series' value and those of the series before it.
	 */
	protected float[][] value;

	/**
	 * The points of each series' line before the layer's transform, [x, y]; series i, item j at
	 * itemCount * i + j. tLines holds the same points transformed.
	 */
	protected float[][] lines;

	protected float[][] tLines;

	/** The zero baseline of the area shapes and its transform, one point per item. */
	protected float[][] lastpoint;

	/**
	 * The baseline points after the layer's transform, one per item.
	 */
	protected float[][] tlastpoint;

	/**
	 * One point per item; tpoint holds them after the layer's transform.
	 */
	protected float[][] point;

	protected float[][] tpoint;

	/**
	 * The x of the first item; unitX is the step between neighbouring items and unitY the height
	 * of one value unit.
	 */
	protected float startX;

	protected float unitX;

	protected float unitY;

	/** Half the side of an item marker. */
	protected float gap;

	/**
	 * How far a depth band is pushed right and up; zero without depth.
	 */
	protected float offsetW;

	protected float offsetH;

	protected float startOffsetW;

	protected float startOffsetH;

	protected GeneralPath depthPath;

	protected GeneralPath noDepthPath;

	protected Shape[] seriesShapes;

	protected Shape[] seriesAreaShapes;

	protected Line2D[][] depthlines;

	Graph2DLine(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		this(dataset, paper, layer, 0);
	}

	Graph2DLine(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer, int dimension)
	{
		super(dataset, paper, layer);
		this.dimension = dimension;
	}

	/**
	 * Reads the values of the items shown and sets up the point arrays, the units (the items
	 * sit on the tick marks, the first at the left edge; in the middle of their units when the
	 * paper has bars) and the marker and depth sizes.
	 */
	public void init()
	{
		super.init();
		value = new float[row][itemCount];
		// a stacked type plots each series on top of those before it
		boolean stacked = subType() == ChartTypeInfo.SUB_256;
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				Number n = ((Chart1DDataSet) dataset).getValue(i, itemStart + j);
				// The stacked sum reads value[i - 1][j], which already holds the running sum, so
				// the series must be read in order. A missing value adds 0 but still carries the
				// sum below it.
				value[i][j] = (n == null ? 0f : n.floatValue()) + (stacked && i > 0 ? value[i - 1][j] : 0f);
			}
		lines = new float[row * itemCount][2];
		tLines = new float[row * itemCount][2];
		lastpoint = new float[itemCount][2];
		tlastpoint = new float[itemCount][2];
		point = new float[itemCount][2];
		tpoint = new float[itemCount][2];

		float width = layer.getArea().width;
		float height = layer.getArea().height;
		if (!paper.isLineUnit())
		{
			// beside bars the points sit in the middle of their category's unit
			unitX = itemCount > 0 ? width / itemCount : 0f;
			startX = unitX / 2;
		}
		else if (itemCount > 1)
		{
			// Width 300, 4 items: unitX 100, points at 0, 100, 200 and 300.
			unitX = width / (itemCount - 1);
			startX = 0f;
		}
		else
		{
			// A single item has no step and sits in the middle.
			unitX = 0f;
			startX = width / 2;
		}
		// Area 200 high, range 50: unitY 4 per value unit.
		unitY = (float) (height / layer.getRange());

		ChartGraphProperties gp = paper.getProperties().getGraphProperties();
		// A node width of 0 or less falls back to a half side of 3, a marker 6 across.
		gap = gp.getLineNodeWidth() > 0 ? gp.getLineNodeWidth() / 2f : 3f;
		startOffsetW = 0f;
		startOffsetH = 0f;
		if (layer.isDepth())
		{
			// The depth goes back at 45 degrees: a depth of 10 gives offsets of about 7.07 each.
			float depth = gp.getDepth() > 0 ? gp.getDepth() : 10;
			offsetW = (float) (depth * Math.cos(Math.PI / 4));
			offsetH = (float) (depth * Math.sin(Math.PI / 4));
		}
		else
		{
			offsetW = 0f;
			offsetH = 0f;
		}
	}

	/** Starts the shapes anew; the subclass then fills them from the transformed points. */
	public void locate()
	{
		// Every call starts empty shapes, so the subclass must append to them after each locate.
		depthPath = new GeneralPath();
		noDepthPath = new GeneralPath();
		seriesShapes = new Shape[row];
		seriesAreaShapes = new Shape[row];
		itemShapes = new Shape[row][itemCount];
		depthlines = new Line2D[row][itemCount];
		for (int i = 0; i < row; i++)
		{
			seriesShapes[i] = new GeneralPath();
			seriesAreaShapes[i] = new GeneralPath();
			for (int j = 0; j < itemCount; j++)
				itemShapes[i][j] = new GeneralPath();
		}
	}

	/**
	 * Draws each series' line (a filled band with depth) and its item markers in its pattern; for
	 * an area or surface type, the series' areas instead (a surface as seen from the front).
	 */
	public void paint(Graphics2D g2d)
	{
		// Nothing is drawn before locate has run.
		if (seriesShapes == null)
			return;
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();
		int thickness = paper.getProperties().getGraphProperties().getLineThickness();
		Stroke lineStroke = new BasicStroke(thickness > 0 ? thickness : 1);
		int offset = paper.getPlatform().getSeriesOffset(dataset);
		int type = dataset.getDataSetInfo().getChartType();
		if (ChartTypeInfo.getPrimType(type) == 3 || ChartTypeInfo.getPrimType(type) == 7)
		{
			// an area type fills each series' area down to the baseline, stacked ones from the
			// top series down so that the lower ones stay in sight
			boolean stacked = ChartTypeInfo.getSubType(type) == ChartTypeInfo.SUB_256;
			for (int k = 0; k < row; k++)
			{
				int i = stacked ? row - 1 - k : k;
				Paint p = paper.getPlatform().getPattern(offset + i).getPaint(seriesAreaShapes[i].getBounds2D());
				// A pattern with no paint leaves its series' area undrawn.
				if (p != null)
				{
					g2d.setPaint(p);
					g2d.fill(seriesAreaShapes[i]);
				}
			}
			g2d.setPaint(oldPaint);
			return;
		}
		for (int i = 0; i < row; i++)
		{
			ChartFillPattern pattern = paper.getPlatform().getPattern(offset + i);
			Paint p = pattern.getPaint(seriesShapes[i].getBounds2D());
			if (p == null)
				continue;
			g2d.setPaint(p);
			// With depth the series shape is a band and is filled; without it the shape is a line
			// and is stroked.
			if (layer.isDepth())
				g2d.fill(seriesShapes[i]);
			else
			{
				g2d.setStroke(lineStroke);
				g2d.draw(seriesShapes[i]);
			}
			// The markers and depth lines use the graphics' own stroke, not the line's.
			g2d.setStroke(oldStroke);
			for (int j = 0; j < itemCount; j++)
			{
				// a show value condition may fill the marker in its own pattern
				ChartFillPattern itemFill = dataset.getItemFill(i, itemStart + j);
				// Without an item fill the marker takes the series' paint.
				Paint ip = itemFill == null ? p : itemFill.getPaint(itemShapes[i][j].getBounds2D());
				if (ip == null)
					continue;
				g2d.setPaint(ip);
				g2d.fill(itemShapes[i][j]);
				if (depthlines[i][j] != null)
					g2d.draw(depthlines[i][j]);
			}
		}
		g2d.setStroke(oldStroke);
		g2d.setPaint(oldPaint);
	}

	/**
	 * The series and category at the point: an item marker gives both, a line gives its series
	 * and -1.
	 */
	public int[] search(int x, int y)
	{
		// A marker hit from the superclass wins over a line hit.
		int[] found = super.search(x, y);
		if (found != null || seriesShapes == null)
			return found;
		// The line is widened to at least 2 for the hit test, so a thin line can still be picked.
		Stroke hit = new BasicStroke(Math.max(gap, 2f));
		// The last series is drawn on top, so it is tested first.
		for (int i = row - 1; i >= 0; i--)
		{
			Shape s = layer.isDepth() ? seriesShapes[i] : hit.createStrokedShape(seriesShapes[i]);
			if (s.contains(x, y))
				return new int[] { i, -1 };
		}
		return null;
	}

	protected Shape seriesShape(int series)
	{
		return seriesShapes[series];
	}
}
