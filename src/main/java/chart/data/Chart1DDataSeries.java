package chart.data;

/**
 * A series of one value per category; a null value is a category the series has no value for.
 */
public class Chart1DDataSeries
{
	private Number[] values;

	public Chart1DDataSeries(Number[] values)
	{
		this.values = values;
	}

	public Number getValue(int category)
	{
		// A category past the end has no value; a negative one throws.
		return category < values.length ? values[category] : null;
	}

	public int getSize()
	{
		return values.length;
	}
}
