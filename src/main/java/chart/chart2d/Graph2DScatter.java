package chart.chart2d;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import chart.data.Chart1DDataSet;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartFillPattern;

/**
 * A scatter graph of a 2D paper: a round mark for each value of a series, at its category's
 * place on the category axis and its value's height. The array sub type (0) puts the marks of a
 * category one over the other at their values, the stack sub type (256) at the running sum of
 * the category's values so far, and the side by side sub type (512) spreads the series across
 * the category's unit. A missing value has no mark.
 */
public class Graph2DScatter extends Graph2D
{
	/** The diameter of a mark. */
	private static final float MARK = 8f;

	private ChartDataSet dataset;

	private Chart2DPaper paper;

	private Chart2DLayer layer;

	private int row;

	private int itemStart;

	private int itemCount;

	/** The value of each mark in value units, [series][item]; null for no mark. */
	private Float[][] value;

	private Ellipse2D[][] itemShapes;

	Graph2DScatter(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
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
		value = new Float[row][itemCount];
		Chart1DDataSet set = (Chart1DDataSet) dataset;
		boolean stacked = subType() == ChartTypeInfo.SUB_256;
		for (int j = 0; j < itemCount; j++)
		{
			float sum = 0f;
			for (int i = 0; i < row; i++)
			{
				Number n = set.getValue(i, itemStart + j);
				if (n == null)
					continue;
				sum = stacked ? sum + n.floatValue() : n.floatValue();
				value[i][j] = new Float(sum);
			}
		}
	}

	public void locate()
	{
		itemShapes = new Ellipse2D[row][itemCount];
		Rectangle2D area = layer.getArea();
		if (itemCount == 0)
			return;
		boolean lineUnit = paper.isLineUnit();
		float unitX = (float) (lineUnit ? (itemCount > 1 ? area.getWidth() / (itemCount - 1) : area.getWidth())
				: area.getWidth() / itemCount);
		float unitY = (float) (area.getHeight() / layer.getRange());
		boolean sideBySide = subType() == ChartTypeInfo.SUB_512;
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				if (value[i][j] == null)
					continue;
				float x;
				if (lineUnit)
					x = itemCount > 1 ? j * unitX : unitX / 2;
				else
					x = unitX * (j + 0.5f);
				if (sideBySide && row > 1)
					x += unitX * 0.8f * ((i + 0.5f) / row - 0.5f);
				float[][] at = { { x, unitY * layer.availableValue(value[i][j].floatValue()) } };
				float[][] t = new float[1][2];
				layer.transform(at, t);
				itemShapes[i][j] = new Ellipse2D.Float(t[0][0] - MARK / 2, t[0][1] - MARK / 2, MARK, MARK);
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
		for (int i = row - 1; i >= 0; i--)
			for (int j = 0; j < itemCount; j++)
				if (itemShapes[i][j] != null && itemShapes[i][j].contains(x, y))
					return new int[] { i, itemStart + j };
		return null;
	}

	/** The marks of the series, as the bounds of all of them. */
	public Shape getShapeBySeries(int nSeriesIdx)
	{
		if (itemShapes == null || nSeriesIdx < 0 || nSeriesIdx >= row)
			return null;
		Rectangle2D all = null;
		for (int j = 0; j < itemCount; j++)
			if (itemShapes[nSeriesIdx][j] != null)
			{
				if (all == null)
					all = itemShapes[nSeriesIdx][j].getBounds2D();
				else
					all.add(itemShapes[nSeriesIdx][j].getBounds2D());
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
