package chart.chart2d;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import chart.ChartObject;
import chart.data.ChartDataSet;
import chart.data.ChartTypeInfo;
import chart.graphics.ChartFillPattern;

/**
 * A graph of a 2D paper, drawing one data set on a layer: init reads its values, locate builds
 * its shapes, paint draws them. The items shown (the scroll window, else all) each have a shape,
 * [series][item], that paint fills and that hit tests find.
 */
public abstract class Graph2D extends ChartObject
{
	protected ChartDataSet dataset;

	protected Chart2DPaper paper;

	protected Chart2DLayer layer;

	/** The number of series and of categories of the data set. */
	protected int row;

	protected int col;

	/** The first category shown and the number shown (the scroll window, else all). */
	protected int itemStart;

	protected int itemCount;

	/** The shape of each item shown, [series][item]; null for an item not drawn. */
	protected Shape[][] itemShapes;

	Graph2D(ChartDataSet dataset, Chart2DPaper paper, Chart2DLayer layer)
	{
		this.dataset = dataset;
		this.paper = paper;
		this.layer = layer;
	}

	public ChartDataSet getDataSet()
	{
		return dataset;
	}

	/** The number of items (categories) shown. */
	public int getItemCount()
	{
		return itemCount;
	}

	protected int subType()
	{
		return ChartTypeInfo.getSubType(dataset.getDataSetInfo().getChartType());
	}

	/** Reads the sizes of the data set and the items shown; the subclass then reads their values. */
	public void init()
	{
		row = dataset.getSeriesSize();
		col = dataset.getCategorySize();
		// This is the same window as the paper's category labels, so item j is category itemStart
		// + j.
		itemStart = paper.isScrollChart() ? paper.scrollBar.showScrollLabelStart() : 0;
		itemCount = paper.isScrollChart()
				? Math.max(0, Math.min(paper.scrollBar.showScrollLabelCount(), col - itemStart)) : col;
	}

	/** Fills each item's shape in its own fill, else in the pattern of patternIndex. */
	public void paint(Graphics2D g2d)
	{
		if (itemShapes == null)
			return;
		Paint old = g2d.getPaint();
		// Patterns are counted from the platform's series offset for this data set.
		int offset = paper.getPlatform().getSeriesOffset(dataset);
		for (int i = 0; i < row; i++)
			for (int j = 0; j < itemCount; j++)
			{
				if (itemShapes[i][j] == null)
					continue;
				ChartFillPattern fill = dataset.getItemFill(i, itemStart + j);
				if (fill == null)
					fill = paper.getPlatform().getPattern(patternIndex(offset, i, j));
				// A fill with no paint for the shape leaves the item unfilled.
				Paint p = fill.getPaint(itemShapes[i][j].getBounds2D());
				if (p == null)
					continue;
				g2d.setPaint(p);
				g2d.fill(itemShapes[i][j]);
			}
		g2d.setPaint(old);
	}

	/** The platform pattern of an item without a fill of its own: its series' one. */
	protected int patternIndex(int seriesOffset, int series, int item)
	{
		// Subclasses may give items their own pattern; here every item of a series shares one.
		return seriesOffset + series;
	}

	public boolean contains(int x, int y)
	{
		return search(x, y) != null;
	}

	public int[] search(int x, int y)
	{
		if (itemShapes == null)
			return null;
		// Series are tried from the last, since it is painted over the earlier ones; the item
		// returned is its index in the whole data set.
		for (int i = row - 1; i >= 0; i--)
			for (int j = 0; j < itemCount; j++)
				if (itemShapes[i][j] != null && itemShapes[i][j].contains(x, y))
					return new int[] { i, itemStart + j };
		return null;
	}

	public Shape getShapeBySeries(int nSeriesIdx)
	{
		if (itemShapes == null || nSeriesIdx < 0 || nSeriesIdx >= row)
			return null;
		return seriesShape(nSeriesIdx);
	}

	/** The shape of a series: the bounds of all its items. */
	protected Shape seriesShape(int series)
	{
		Rectangle2D all = null;
		for (int j = 0; j < itemCount; j++)
			if (itemShapes[series][j] != null)
			{
				if (all == null)
					all = itemShapes[series][j].getBounds2D();
				else
					all.add(itemShapes[series][j].getBounds2D());
			}
		// Null when none of the series' items is drawn.
		return all;
	}

	/** The shape of the series at the category (an index into the whole data set). */
	public Shape getShapeByItem(int nSeriesIdx, int nItemIdx)
	{
		// Items outside the shown window give null.
		int j = nItemIdx - itemStart;
		if (itemShapes == null || nSeriesIdx < 0 || nSeriesIdx >= row || j < 0 || j >= itemCount)
			return null;
		return itemShapes[nSeriesIdx][j];
	}
}
