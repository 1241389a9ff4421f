package jet.export.excel;

import jet.export.excel.api.chart.ChartInfo;

/**
 * A chart of the workbook as the export binds it to the cells of its data.
 */
public interface ExcelChartInfo
{
	/** the chart, to which the series are bound */
	ChartInfo getChartInfo();
}
