package chart.chart2d;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartFillPattern;

/**
 * A bar graph of a 2D paper: each category takes one unit of the category axis, and its series
 * are bars side by side in it (sub type 0), one on another (stack, 256), or one on another as
 * shares of the category's absolute sum (percent, 512). A bar rises from 0 (or the bottom of the
 * range) to its value; a missing value has no bar.
 */
public class Graph2DBar extends Graph2D
{
	/** The part of a category's unit left free beside its bars. */
	private static final float GAP = 0.2f;

	private ChartDataSet dataset;

	private Chart2DPaper paper;

	private Chart2DLayer layer;

	private int row;

	private int itemStart;

	private int itemCount;

	/** The bottom and top of each bar in value units, [series][item][2]; null for no bar. */
	private float[][][] spans;

	private Rectangle2D[][] itemShapes;

	Graph2DBar(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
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

	private int subType()
	{
		return ChartTypeInfo.getSubType(dataset.getDataSetInfo().getChartType());
	}

	public void init()
	{
		row = dataset.getSeriesSize();
		int col = dataset.getCategorySize();
		itemStart = paper.isScrollChart() ? paper.scrollBar.showScrollLabelStart() : 0;
		itemCount = paper.isScrollChart()
				? Math.max(0, Math.min(paper.scrollBar.showScrollLabelCount(), col - itemStart)) : col;
		spans = new float[row][itemCount][];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		boolean stacked = subType() == ChartTypeInfo.SUB_256 || subType() == ChartTypeInfo.SUB_512;
		for (int j = 0; j < itemCount; j++)
		{
			double sum = subType() == ChartTypeInfo.SUB_512 ? set.getAbsoluteValueSumOfCategory(itemStart + j) : 1;
			if (sum == 0)
				sum = 1;
			// stacked bars go up from the positive total and down from the negative one
			float up = 0f;
			float down = 0f;
			for (int i = 0; i < row; i++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n == null)
					continue;
				float v = (float) (n.doubleValue() / sum);
				if (!stacked)
					spans[i][j] = new float[] { 0f, v };
				else if (v >= 0)
				{
					spans[i][j] = new float[] { up, up + v };
					up += v;
				}
				else
				{
					spans[i][j] = new float[] { down, down + v };
					down += v;
				}
			}
		}
	}

	public void locate()
	{
		itemShapes = new Rectangle2D[row][itemCount];
		Rectangle2D area = layer.getArea();
		if (itemCount == 0)
			return;
		float unitX = (float) (area.getWidth() / itemCount);
		float unitY = (float) (area.getHeight() / layer.getRange());
		boolean sideBySide = subType() == ChartTypeInfo.SUB_0;
		float barWidth = unitX * (1 - GAP) / (sideBySide ? Math.max(row, 1) : 1);
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				if (spans[i][j] == null)
					continue;
				float x = unitX * (j + GAP / 2) + (sideBySide ? i * barWidth : 0);
				float[][] ends = { { x, unitY * layer.availableValue(spans[i][j][0]) },
						{ x + barWidth, unitY * layer.availableValue(spans[i][j][1]) } };
				float[][] t = new float[2][2];
				layer.transform(ends, t);
				itemShapes[i][j] = new Rectangle2D.Float(t[0][0], Math.min(t[0][1], t[1][1]), t[1][0] - t[0][0],
						Math.abs(t[1][1] - t[0][1]));
			}
	}

	public void paint(Graphics2D g2d)
	{
		if (itemShapes == null)
			return;
		Paint old = g2d.getPaint();
		int offset = paper.getPlatform().getSeriesOffset(dataset);
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				if (itemShapes[i][j] == null)
					continue;
				ChartFillPattern fill = dataset.getItemFill(i, itemStart + j);
				if (fill == null)
					fill = paper.getPlatform().getPattern(offset + i);
				Paint p = fill.getPaint(itemShapes[i][j]);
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
		for (int i = row - 1; i >= 0; i--)
			for (int j = 0; j < itemCount; j++)
				if (itemShapes[i][j] != null && itemShapes[i][j].contains(x, y))
					return new int[] { i, itemStart + j };
		return null;
	}

	/** The bars of the series, as the bounds of all of them. */
	public Shape getShapeBySeries(int nSeriesIdx)
	{
		if (itemShapes == null || nSeriesIdx < 0 || nSeriesIdx >= row)
			return null;
		Rectangle2D all = null;
		for (int j = 0; j < itemCount; j++)
			if (itemShapes[nSeriesIdx][j] != null)
			{
				if (all == null)
					all = (Rectangle2D) itemShapes[nSeriesIdx][j].clone();
				else
					all.add(itemShapes[nSeriesIdx][j]);
			}
		return all;
	}

	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx)
	{
		int j = nItemIdx - itemStart;
		if (itemShapes == null || nSeriesIdx < 0 || nSeriesIdx >= row || j < 0 || j >= itemCount)
			return null;
		return itemShapes[nSeriesIdx][j];
	}
}
