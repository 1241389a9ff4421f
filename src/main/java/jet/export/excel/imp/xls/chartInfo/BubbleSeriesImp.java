/*
 * A bubble chart series; it adds nothing to SeriesInfoImp, so x values, y values and bubble sizes
 * go through its 3V setters.
 */
package jet.export.excel.imp.xls.chartInfo;

import jet.export.excel.api.chart.BubbleTypeSeriesInfo;
import jet.export.excel.imp.xls.GlobalWorksheet;

/**
 * A series of a bubble chart.
 */
class BubbleSeriesImp extends SeriesInfoImp implements BubbleTypeSeriesInfo
{
	BubbleSeriesImp(String name, GlobalWorksheet worksheet)
	{
		super(name, worksheet);
	}
}
