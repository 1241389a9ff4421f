package chart.data;

/**
 * One data set of a chart: its chart type code (see ChartTypeInfo) and the axis it is drawn on,
 * 0 for the primary and 1 for the secondary axis.
 */
public class ChartDataSetInfo
{
	private int chartType;
	/**
	 * A new set is on the primary axis until setAxisInfo changes it.
	 */
	private int axisInfo = 0;

	public ChartDataSetInfo(int chartType)
	{
		this.chartType = chartType;
	}

	public int getChartType()
	{
		return chartType;
	}

	public void setChartType(int chartType)
	{
		this.chartType = chartType;
	}

	public int getAxisInfo()
	{
		return axisInfo;
	}

	public void setAxisInfo(int axisInfo)
	{
		this.axisInfo = axisInfo;
	}
}
