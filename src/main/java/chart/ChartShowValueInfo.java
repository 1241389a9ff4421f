package chart;

/**
 * A value shown by a chart: the kind of value (see ChartDefinition SHOWVALUE_*), the chart type and
 * axis of its data set, the value and the name of the field it came from.
 */
public class ChartShowValueInfo
{
	private int valueType;
	private int chartType;
	private int aixsType;
	private String value;
	/**
	 * The constructor does not set this; it stays null until setValueOrignName is called.
	 */
	private String valueOrignName;

	/**
	 * The value is kept as text and is not parsed here.
	 */
	public ChartShowValueInfo(int valueType, int chartType, int aixsType, String value)
	{
		this.valueType = valueType;
		this.chartType = chartType;
		this.aixsType = aixsType;
		this.value = value;
	}

	public int getValueType()
	{
		return valueType;
	}

	public int getChartType()
	{
		return chartType;
	}

	public int getAixsType()
	{
		return aixsType;
	}

	public String getValue()
	{
		return value;
	}

	public String getValueOrignName()
	{
		return valueOrignName;
	}

	public void setValueOrignName(String valueOrignName)
	{
		this.valueOrignName = valueOrignName;
	}
}
