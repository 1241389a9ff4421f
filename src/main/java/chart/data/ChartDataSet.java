package chart.data;

import java.util.ArrayList;
import java.util.List;

import chart.ChartPlatform;
import chart.ChartShowValueCondition;
import chart.ChartShowValueConditionControl;
import chart.graphics.ChartFillPattern;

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

	protected ChartShowValueConditionControl conditions;

	/** The conditional fill of each item, [series][category]; null where none applies. */
	protected ChartFillPattern[][] itemFills;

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
		// A null label is stored as "", so the label list never holds null.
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
		// The list itself is returned, not a copy, and applySeriesFilter writes into it.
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

	/** Takes the show value conditions of the platform the set is drawn on. */
	public void setChartConditions(ChartPlatform platform)
	{
		conditions = platform == null ? null : platform.getShowValueConditions();
	}

	/**
	 * Works out the conditional fill of each item from the conditions of the set's chart type
	 * and axis: series i follows the i-th of them (in turn when there are fewer), on the first
	 * value of its items. Items with no value, and sets with no condition, get none.
	 */
	public void initCondition()
	{
		// Cleared first, so that a set whose conditions have gone keeps no fills from an earlier
		// call.
		itemFills = null;
		if (conditions == null)
			return;
		List own = conditions.getConditions(info.getChartType(), info.getAxisInfo());
		if (own.isEmpty())
			return;
		// Sized to the series present now; series added later get no fill from getItemFill.
		itemFills = new ChartFillPattern[getSeriesSize()][categorySize];
		for (int i = 0; i < getSeriesSize(); i++)
		{
			// Conditions are reused in turn: with 2 conditions and 5 series, series 0, 2 and 4
			// follow the first and 1 and 3 the second.
			ChartShowValueCondition c = (ChartShowValueCondition) own.get(i % own.size());
			for (int j = 0; j < categorySize; j++)
			{
				Number v = getItemValue(i, j);
				// The last argument is the item's flat index: series 1, category 2 of 4 categories
				// gives 6.
				if (v != null)
					itemFills[i][j] = c.getFill(v.doubleValue(), i * categorySize + j);
			}
		}
	}

	/** The conditional fill of the item, null where none applies. */
	public ChartFillPattern getItemFill(int series, int category)
	{
		// Items beyond those of the last initCondition, or a set never initialised, get no fill
		// instead of an exception.
		if (itemFills == null || series >= itemFills.length || category >= itemFills[series].length)
			return null;
		return itemFills[series][category];
	}

	/** The first value of the item (the one conditions test), null when it has none. */
	protected abstract Number getItemValue(int series, int category);

	/** The smallest value of the set, 0 when it has none. */
	public abstract double getMinValue();

	/** The largest value of the set, 0 when it has none. */
	public abstract double getMaxValue();
}
