package chart.data;

/**
 * A data set whose series hold two values (x and y, as for scatter charts).
 */
public class Chart2DDataSet extends ChartDataSet
{
	public Chart2DDataSet(ChartDataSetInfo info, int categorySize)
	{
		super(info, categorySize);
	}

	protected Number getItemValue(int series, int category)
	{
		// The item value of a category is its x.
		return ((Chart2DDataSeries) getSeries(series)).getX(category);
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
			Chart2DDataSeries s = (Chart2DDataSeries) getSeries(i);
			for (int d = 0; d < 2; d++)
				for (int j = 0; j < categorySize; j++)
				{
					Number n = s.getValue(d, j);
					// The first value found seeds the result, so x values of 1 to 3 with a y of -5
					// give a minimum of -5; with no values the result is 0.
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
