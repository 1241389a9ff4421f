package chart.data;

/**
 * A series of two values (x and y, as for scatter charts) per category; a null
 * value is one the series has no value for.
 */
public class Chart2DDataSeries
{
	private Number[] x;

	private Number[] y;

	public Chart2DDataSeries(Number[] x, Number[] y)
	{
		this.x = x;
		this.y = y;
	}

	public Number getX(int category)
	{
		// A category past the end of its array has no value.
		return category < x.length ? x[category] : null;
	}

	public Number getY(int category)
	{
		return category < y.length ? y[category] : null;
	}

	/** The value of the dimension (0 to 1) at the category. */
	public Number getValue(int dimension, int category)
	{
		switch (dimension)
		{
			case 0:
				return getX(category);
			case 1:
				return getY(category);
			// Any dimension other than 0 or 1 has no value.
			default:
				return null;
		}
	}

	public int getSize()
	{
		// The size is that of the x values; the y array may differ.
		return x.length;
	}
}
