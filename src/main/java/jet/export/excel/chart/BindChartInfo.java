package jet.export.excel.chart;

import jet.export.excel.ExcelChartInfo;
import jet.export.excel.api.chart.ChartInfo;

/**
 * A chart being bound to the cells of its data: the chart and its data, dropped when the data
 * cannot be bound.
 */
public class BindChartInfo implements ExcelChartInfo
{
	/**
	 * It has no setter, so the chart is fixed at construction; only the data can be replaced.
	 */
	private ChartInfo chartInfo;
	private ChartDataInfo chartData;

	public BindChartInfo(ChartInfo chartInfo, ChartDataInfo chartData)
	{
		this.chartInfo = chartInfo;
		this.chartData = chartData;
	}

	public ChartInfo getChartInfo()
	{
		return chartInfo;
	}

	public ChartDataInfo getChartData()
	{
		return chartData;
	}

	/**
	 * Replaces the data after the chart is made; the chart object stays the same.
	 */
	public void setChartData(ChartDataInfo chartData)
	{
		this.chartData = chartData;
	}
}
