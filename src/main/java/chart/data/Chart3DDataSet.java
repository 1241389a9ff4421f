package chart.data;

/**
 * A data set whose series hold three values (x, y and z, as for bubble charts).
 */
public class Chart3DDataSet extends ChartDataSet
{
	public Chart3DDataSet(ChartDataSetInfo info, int categorySize)
	{
		super(info, categorySize);
	}

	protected Number getItemValue(int series, int category)
	{
		// The item value of a category is its x.
		return ((Chart3DDataSeries) getSeries(series)).getX(category);
	}

	public double getMinValue()
	{
		return extreme(false);
	}

	public double getMaxValue()
	{
		return extreme(true);
	}

	/** The largest or smallest value of all dimensions, 0 when there is none. */
	private double extreme(boolean max)
	{
		double result = 0;
		boolean any = false;
		for (int i = 0; i < getSeriesSize(); i++)
		{
			Chart3DDataSeries s = (Chart3DDataSeries) getSeries(i);
			for (int d = 0; d < 3; d++)
				for (int j = 0; j < categorySize; j++)
				{
					Number n = s.getValue(d, j);
					// The first value found in any of the three dimensions seeds the result; with
					// no values it is 0.
					if (n != null && (!any || (max ? n.doubleValue() > result : n.doubleValue() < result)))
					{
						result = n.doubleValue();
						any = true;
					}
				}
		}
		return result;
	}
}
