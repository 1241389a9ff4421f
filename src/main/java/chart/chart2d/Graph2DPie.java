package chart.chart2d;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartFillPattern;

/**
 * A pie graph of a 2D paper: each series is a pie, the pies side by side across the plot area,
 * and each category a slice of its series' pie in proportion to the absolute value, from the
 * top clockwise. The slices take the patterns of their categories, so a category has the same
 * fill in every pie. The donut sub type (256) leaves a hole of half the radius. A missing or zero
 * value has no slice.
 */
public class Graph2DPie extends Graph2D
{
	/** The part of a pie's room left free around it. */
	private static final float GAP = 0.1f;

	/** The radius of the hole of a donut, as a part of the pie's radius. */
	private static final double HOLE = 0.5;

	private ChartDataSet dataset;

	private Chart2DPaper paper;

	private Chart2DLayer layer;

	private int row;

	private int itemStart;

	private int itemCount;

	/** The start and extent (degrees) of each slice, [series][item][2]; null for no slice. */
	private double[][][] angles;

	private Shape[][] itemShapes;

	private Ellipse2D[] pies;

	Graph2DPie(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		this.dataset = dataset;
		this.paper = paper;
		this.layer = layer;
	}

	public ChartDataSet getDataSet()
	{
		return dataset;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	private boolean isDonut()
	{
		return ChartTypeInfo.getSubType(dataset.getDataSetInfo().getChartType()) == ChartTypeInfo.SUB_256;
	}

	public void init()
	{
		row = dataset.getSeriesSize();
		int col = dataset.getCategorySize();
		itemStart = paper.isScrollChart() ? paper.scrollBar.showScrollLabelStart() : 0;
		itemCount = paper.isScrollChart()
				? Math.max(0, Math.min(paper.scrollBar.showScrollLabelCount(), col - itemStart)) : col;
		angles = new double[row][itemCount][];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		for (int i = 0; i < row; i++)
		{
			double sum = 0;
			for (int j = 0; j < itemCount; j++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n != null)
					sum += Math.abs(n.doubleValue());
			}
			double start = 90;
			for (int j = 0; j < itemCount && sum > 0; j++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n == null || n.doubleValue() == 0)
					continue;
				double extent = -360 * Math.abs(n.doubleValue()) / sum;
				angles[i][j] = new double[] { start, extent };
				start += extent;
			}
		}
	}

	public void locate()
	{
		itemShapes = new Shape[row][itemCount];
		pies = new Ellipse2D[row];
		Rectangle2D area = layer.getArea();
		if (row == 0)
			return;
		double room = area.getWidth() / row;
		double diameter = Math.min(room, area.getHeight()) * (1 - GAP);
		for (int i = 0; i < row; i++)
		{
			double cx = area.getX() + room * (i + 0.5);
			double cy = area.getY() + area.getHeight() / 2;
			Rectangle2D.Double box = new Rectangle2D.Double(cx - diameter / 2, cy - diameter / 2, diameter, diameter);
			pies[i] = new Ellipse2D.Double(box.x, box.y, box.width, box.height);
			Area hole = null;
			if (isDonut())
			{
				double d = diameter * HOLE;
				hole = new Area(new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d));
			}
			for (int j = 0; j < itemCount; j++)
			{
				if (angles[i][j] == null)
					continue;
				Shape slice = new Arc2D.Double(box, angles[i][j][0], angles[i][j][1], Arc2D.PIE);
				if (hole != null)
				{
					Area a = new Area(slice);
					a.subtract(hole);
					slice = a;
				}
				itemShapes[i][j] = slice;
			}
		}
	}

	public void paint(Graphics2D g2d)
	{
		if (itemShapes == null)
			return;
		Paint old = g2d.getPaint();
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				if (itemShapes[i][j] == null)
					continue;
				ChartFillPattern fill = dataset.getItemFill(i, itemStart + j);
				if (fill == null)
					fill = paper.getPlatform().getPattern(itemStart + j);
				Paint p = fill.getPaint(itemShapes[i][j].getBounds2D());
				if (p == null)
					continue;
				g2d.setPaint(p);
				g2d.fill(itemShapes[i][j]);
			}
		g2d.setPaint(old);
	}

	public boolean contains(int x, int y)
	{
		return search(x, y) != null;
	}

	public int[] search(int x, int y)
	{
		if (itemShapes == null)
			return null;
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
				if (itemShapes[i][j] != null && itemShapes[i][j].contains(x, y))
					return new int[] { i, itemStart + j };
		return null;
	}

	/** The pie of the series. */
	public Shape getShapeBySeries(int nSeriesIdx)
	{
		if (pies == null || nSeriesIdx < 0 || nSeriesIdx >= row)
			return null;
		return pies[nSeriesIdx];
	}

	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx)
	{
		int j = nItemIdx - itemStart;
		if (itemShapes == null || nSeriesIdx < 0 || nSeriesIdx >= row || j < 0 || j >= itemCount)
			return null;
		return itemShapes[nSeriesIdx][j];
	}
}
