package chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one chart type of a chart: its series in order, each over the same categories,
 * and the names the legend shows for them. The series kind (one value per item, or two, three or
 * four) is that of the subclass.
 */
public abstract class ChartDataSet
{
	protected ChartDataSetInfo info;

	protected List series = new ArrayList();

	protected List seriesLabels = new ArrayList();

	protected int categorySize;

	protected ChartDataSet(ChartDataSetInfo info, int categorySize)
	{
		this.info = info;
		this.categorySize = categorySize;
	}

	public ChartDataSetInfo getDataSetInfo()
	{
		return info;
	}

	/** Adds a series under the name the legend shows for it. */
	public void addSeries(Object aSeries, String label)
	{
		series.add(aSeries);
		seriesLabels.add(label == null ? "" : label);
	}

	public Object getSeries(int index)
	{
		return series.get(index);
	}

	public int getSeriesSize()
	{
		return series.size();
	}

	public int getCategorySize()
	{
		return categorySize;
	}

	/** The legend names of the series, in series order. */
	public List getFilterLegendSeriesLabels()
	{
		return seriesLabels;
	}

	/** The legend names of the series, each replaced where the filter says so. */
	public void applySeriesFilter(ChartDataFilter filter)
	{
		if (filter == null)
			return;
		for (int i = 0; i < seriesLabels.size(); i++)
		{
			String name = filter.filter((String) seriesLabels.get(i), i);
			if (name != null)
				seriesLabels.set(i, name);
		}
	}

	/** The smallest value of the set, 0 when it has none. */
	public abstract double getMinValue();

	/** The largest value of the set, 0 when it has none. */
	public abstract double getMaxValue();
}
