package chart.properties;

/**
 * The settings of a value axis: its range (minimum, maximum, increment; found from the data
 * when not set), how many tick marks it has (0 or less: found from the increment) and the part
 * of the paper it takes, in percent.
 */
public class ChartNumericAxisProperties extends ChartAxisProperties
{
	/**
	 * Boxed so that null can mean "not set", and the bound is then found from the data. Passing
	 * null restores that.
	 */
	private Double minValue;

	private Double maxValue;

	private Double increment;

	/**
	 * Starts at 0, so the tick count comes from the increment until a positive value is set.
	 */
	private int numOfTickMarks;

	/**
	 * 100 by default, meaning the whole paper. Values are stored with no range check.
	 */
	private int displayAreaPercent = 100;

	public Double getMinValue()
	{
		return minValue;
	}

	public void setMinValue(Double minValue)
	{
		this.minValue = minValue;
	}

	public Double getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue(Double maxValue)
	{
		this.maxValue = maxValue;
	}

	public Double getIncrement()
	{
		return increment;
	}

	public void setIncrement(Double increment)
	{
		this.increment = increment;
	}

	public int getNumOfTickMarks()
	{
		return numOfTickMarks;
	}

	public void setNumOfTickMarks(int numOfTickMarks)
	{
		this.numOfTickMarks = numOfTickMarks;
	}

	public int getDisplayAreaPercent()
	{
		return displayAreaPercent;
	}

	public void setDisplayAreaPercent(int displayAreaPercent)
	{
		this.displayAreaPercent = displayAreaPercent;
	}
}
