package chart;

import chart.graphics.ChartFillPattern;

/**
 * One choice of a show value condition: the fill of the items it takes and the text the legend
 * shows for it. An expression choice takes the items whose expression (by its index) holds; a
 * range choice takes the values from its start up to its end, where a bound of type 0 is its
 * value and any other type leaves that side open.
 */
public class ChartShowValueSubCondition
{
	private ChartFillPattern fillColor;

	private String legendText;

	private int expressionIndex;

	private boolean isCustomLabel;

	private int startValueType;

	private Float startValue;

	private int endValueType;

	private Float endValue;

	public ChartFillPattern getFillColor()
	{
		return fillColor;
	}

	public void setFillColor(ChartFillPattern fillColor)
	{
		this.fillColor = fillColor;
	}

	public String getLegendText()
	{
		return legendText;
	}

	public void setLegendText(String legendText)
	{
		this.legendText = legendText;
	}

	public int getExpressionIndex()
	{
		return expressionIndex;
	}

	public void setExpressionIndex(int expressionIndex)
	{
		this.expressionIndex = expressionIndex;
	}

	public boolean getIsCustomLabel()
	{
		return isCustomLabel;
	}

	public void setIsCustomLabel(boolean isCustomLabel)
	{
		this.isCustomLabel = isCustomLabel;
	}

	public void setStartValueType(int startValueType)
	{
		this.startValueType = startValueType;
	}

	public void setStartValue(Float startValue)
	{
		this.startValue = startValue;
	}

	public void setEndValueType(int endValueType)
	{
		this.endValueType = endValueType;
	}

	public void setEndValue(Float endValue)
	{
		this.endValue = endValue;
	}

	/** Whether the value falls in the range: from the start (included) to the end (excluded). */
	public boolean inRange(double value)
	{
		// A bound counts only when its type is 0 and its value is set; a null value also leaves
		// that side open.
		if (startValueType == 0 && startValue != null && value < startValue.doubleValue())
			return false;
		// Because the end is excluded, ranges that meet share no value: for 0–10 and 10–20, the
		// value 10 falls only in the second.
		if (endValueType == 0 && endValue != null && value >= endValue.doubleValue())
			return false;
		// NaN fails both comparisons, so it counts as in range.
		return true;
	}
}
