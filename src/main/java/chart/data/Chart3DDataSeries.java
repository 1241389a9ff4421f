package chart.data;

/**
 * A series of three values (x, y and z, as for bubble charts) per category; a null
 * value is one the series has no value for.
 */
public class Chart3DDataSeries
{
	private Number[] x;

	private Number[] y;

	private Number[] z;

	public Chart3DDataSeries(Number[] x, Number[] y, Number[] z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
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

	public Number getZ(int category)
	{
		return category < z.length ? z[category] : null;
	}

	/** The value of the dimension (0 to 2) at the category. */
	public Number getValue(int dimension, int category)
	{
		switch (dimension)
		{
			case 0:
				return getX(category);
			case 1:
				return getY(category);
			case 2:
				return getZ(category);
			// Any dimension other than 0, 1 or 2 has no value.
			default:
				return null;
		}
	}

	public int getSize()
	{
		// The size is that of the x values; y and z may differ.
		return x.length;
	}
}
