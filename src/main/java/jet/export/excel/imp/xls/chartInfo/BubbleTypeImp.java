/*
 * Describes a bubble chart. It hands out Series3VInfo series through the base type and, on each
 * getChartType call, builds a fresh SCATTER record carrying the bubble-size setting.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.BubbleType;
import jet.export.excel.api.chart.Series3VInfo;
import jet.export.excel.imp.xls.Biff;
import jet.export.excel.imp.xls.GlobalWorksheet;
import jet.export.excel.imp.xls.chart.Scatter;

/**
 * Bubbles at x and y values; their sizes give the area (1) or the width (2) of a bubble.
 */
class BubbleTypeImp extends BaseChartType implements BubbleType
{
	/**
	 * Read only when the record is built, so it may be set at any time before that;
	 * setSizeRepresents stores any byte without a check.
	 */
	private short sizeRepresents = 1;

	BubbleTypeImp(GlobalWorksheet worksheet)
	{
		super(worksheet);
	}

	public byte getType()
	{
		return 14;
	}

	public Biff getChartType()
	{
		Scatter scatter = new Scatter();
		scatter.bubbleSize = sizeRepresents;
		scatter.options = 0x1;
		return scatter;
	}

	public void setSizeRepresents(byte represents)
	{
		sizeRepresents = represents;
	}

	public Series3VInfo getSeries(int index)
	{
		return getSeriesImp(index);
	}

	public void addSeries(Series3VInfo series)
	{
		addSeriesImp((SeriesInfoImp)series);
	}
}
