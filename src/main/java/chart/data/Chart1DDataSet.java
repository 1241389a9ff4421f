package chart.data;

/**
 * A data set whose series hold one value per category (bar, line, area, pie charts).
 */
public class Chart1DDataSet extends ChartDataSet
{
	public Chart1DDataSet(ChartDataSetInfo info, int categorySize)
	{
		super(info, categorySize);
	}

	/** The value of the series at the category, null when it has none. */
	public Number getValue(int series, int category)
	{
		// Every series of this set must be a Chart1DDataSeries.
		return ((Chart1DDataSeries) getSeries(series)).getValue(category);
	}

	protected Number getItemValue(int series, int category)
	{
		return getValue(series, category);
	}

	/** The sum of the absolute values of all series at the category. */
	public double getAbsoluteValueSumOfCategory(int category)
	{
		double sum = 0;
		for (int i = 0; i < getSeriesSize(); i++)
		{
			Number n = getValue(i, category);
			if (n != null)
				sum += Math.abs(n.doubleValue());
		}
		return sum;
	}

	/** The sum of the absolute values of the whole set. */
	public double getAbsoluteValueSum()
	{
		double sum = 0;
		// Counts every category of the set, not only those shown.
		for (int j = 0; j < categorySize; j++)
			sum += getAbsoluteValueSumOfCategory(j);
		return sum;
	}

	public double getMinValue()
	{
		// With no values the minimum is 0. Otherwise the first value seeds it, so for 3 and 5 it
		// is 3, not 0.
		double min = 0;
		boolean any = false;
		for (int i = 0; i < getSeriesSize(); i++)
			for (int j = 0; j < categorySize; j++)
			{
				Number n = getValue(i, j);
				if (n != null && (!any || n.doubleValue() < min))
				{
					min = n.doubleValue();
					any = true;
				}
			}
		return min;
	}

	public double getMaxValue()
	{
		// Seeded the same way: for -2 and -4 the maximum is -2, not 0.
		double max = 0;
		boolean any = false;
		for (int i = 0; i < getSeriesSize(); i++)
			for (int j = 0; j < categorySize; j++)
			{
				Number n = getValue(i, j);
				if (n != null && (!any || n.doubleValue() > max))
				{
					max = n.doubleValue();
					any = true;
				}
			}
		return max;
	}
}
