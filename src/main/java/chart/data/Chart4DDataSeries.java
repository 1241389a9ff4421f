package chart.data;

/**
 * A series of four values (as for stock charts: open, high, low and close) per category; a null
 * value is one the series has no value for.
 */
public class Chart4DDataSeries
{
	private Number[] v1;

	private Number[] v2;

	private Number[] v3;

	private Number[] v4;

	public Chart4DDataSeries(Number[] v1, Number[] v2, Number[] v3, Number[] v4)
	{
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
		this.v4 = v4;
	}

	public Number getV1(int category)
	{
		// A category past the end of its array has no value.
		return category < v1.length ? v1[category] : null;
	}

	public Number getV2(int category)
	{
		return category < v2.length ? v2[category] : null;
	}

	public Number getV3(int category)
	{
		return category < v3.length ? v3[category] : null;
	}

	public Number getV4(int category)
	{
		return category < v4.length ? v4[category] : null;
	}

	/** The value of the dimension (0 to 3) at the category. */
	public Number getValue(int dimension, int category)
	{
		switch (dimension)
		{
			case 0:
				return getV1(category);
			case 1:
				return getV2(category);
			case 2:
				return getV3(category);
			case 3:
				return getV4(category);
			// Any dimension other than 0 to 3 has no value.
			default:
				return null;
		}
	}

	public int getSize()
	{
		// The size is that of v1; the other arrays may differ.
		return v1.length;
	}
}
