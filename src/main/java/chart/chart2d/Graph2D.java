package chart.chart2d;

import chart.ChartObject;
import chart.data.ChartDataSet;

/**
 * A graph of a 2D paper, drawing one data set on a layer: init reads its values, locate builds
 * its shapes, paint draws them.
 */
public abstract class Graph2D extends ChartObject
{
	public abstract void init();

	public abstract ChartDataSet getDataSet();

	/** The number of items (categories) shown. */
	public abstract int getItemCount();
}
