package chart.properties;

import java.util.Vector;

/**
 * The messages (event to action settings) of one part of a chart: the part they belong to (a
 * chart type for values, or one of the message types below) and the list of messages.
 */
public class ChartMessageProperties
{
	/**
	 * These share the chartType field with chart types, so a chart type must not take -1, -2 or
	 * -3.
	 */
	public static final int MESSAGE_TYPE_LEGNEND = -1;
	public static final int MESSAGE_TYPE_AXISX = -2;
	public static final int MESSAGE_TYPE_AXISZ = -3;

	private int chartType;

	private Vector message;

	/**
	 * No setters: the part and the list are fixed after construction. The Vector is kept as given,
	 * so its contents can still change.
	 */
	public ChartMessageProperties(int chartType, Vector message)
	{
		this.chartType = chartType;
		this.message = message;
	}

	public int getChartType()
	{
		return chartType;
	}

	public Vector getMessage()
	{
		return message;
	}
}
