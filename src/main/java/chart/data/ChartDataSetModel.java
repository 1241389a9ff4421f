package chart.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import chart.ChartDefinition;

/**
 * The data a chart draws: the category and series names, and one data set per chart type of
 * the definition (with its ChartDataSetInfo). The filters, reversal, data window and group swap
 * are set before init, which applies them.
 */
public class ChartDataSetModel
{
	private List categoryNames = new ArrayList();

	private List seriesNames = new ArrayList();

	private ChartDataSetInfo[] datasetInfos = new ChartDataSetInfo[0];

	private List chartDataSets = new ArrayList();

	private String[] valuesName;

	private List allShowValue;

	private List orignValuesName;

	private List showValueNames = new ArrayList();

	private String bulletDataSize;

	private ChartDataFilter categoryFilter;

	private ChartDataFilter seriesFilter;

	private ChartDataFilter primFilter;

	private ChartDataFilter secFilter;

	private ChartDataFilter hintFilter;

	private ChartDataFilter hintPercentFilter;

	private boolean reverseCategory;

	private boolean reverseSeries;

	/**
	 * Each -1 leaves that side of the window open, so by default all data is shown.
	 */
	private int[] dataWindow = { -1, -1, -1, -1 };

	private boolean swapGroup;

	/** The fake data's categories and series (for display at design time). */
	private static final int FAKE_CATEGORIES = 4;

	private static final int FAKE_SERIES = 3;

	public ChartDataSetModel()
	{
	}

	/**
	 * Fills the model with placeholder data for the definition's chart types: FAKE_SERIES series
	 * over FAKE_CATEGORIES categories, values spread inside the primary (bounds 2 and 3) or
	 * secondary (4 and 5) value axis bounds, 0 to 100 where the bounds are equal.
	 */
	public void createFakeData(ChartDefinition definition, double[] outerAxisBounds)
	{
		categoryNames = new ArrayList();
		for (int i = 0; i < FAKE_CATEGORIES; i++)
			categoryNames.add("Category" + (i + 1));
		String[] names = definition.getFakeDataValueNames();
		seriesNames = new ArrayList();
		for (int i = 0; i < FAKE_SERIES; i++)
			seriesNames.add("Series" + (i + 1));
		// Value names set before are kept; the definition's fake names only fill a model that has
		// none.
		if (valuesName == null)
			valuesName = names;
		datasetInfos = definition.getChartDataSetInfos();
		chartDataSets = new ArrayList();
		for (int d = 0; d < datasetInfos.length; d++)
		{
			// The array holds the primary axis minimum and maximum at 2 and 3, the secondary at 4
			// and 5; one too short for them counts as having none.
			int boundsIndex = datasetInfos[d].getAxisInfo() == 1 ? 4 : 2;
			double min = outerAxisBounds != null && outerAxisBounds.length > boundsIndex + 1 ? outerAxisBounds[boundsIndex] : 0;
			double max = outerAxisBounds != null && outerAxisBounds.length > boundsIndex + 1 ? outerAxisBounds[boundsIndex + 1] : 0;
			// Equal, reversed or missing bounds fall back to 0 to 100 so the fake values still
			// spread.
			if (max <= min)
			{
				min = 0;
				max = 100;
			}
			Chart1DDataSet set = new Chart1DDataSet(datasetInfos[d], FAKE_CATEGORIES);
			for (int s = 0; s < FAKE_SERIES; s++)
			{
				Number[] values = new Number[FAKE_CATEGORIES];
				// The step gives 1 to 10 elevenths of the range, so values stay inside the bounds:
				// series 0, category 1, set 0 gives (3 + 2 + 0) % 10 + 1 = 6, so 54.5 on 0 to 100.
				for (int c = 0; c < FAKE_CATEGORIES; c++)
					values[c] = Double.valueOf(min + (max - min) * (((s + 1) * 3 + c * 2 + d) % 10 + 1) / 11.0);
				set.addSeries(new Chart1DDataSeries(values), (String) seriesNames.get(s));
			}
			chartDataSets.add(set);
		}
	}

	/**
	 * Applies the group swap, the data window, the reversal and the filters: with the groups
	 * swapped the series become the categories and the categories the series; then categories and
	 * series outside the window are dropped (a bound of -1 is open), the order is reversed where
	 * asked, and the series names are filtered.
	 */
	public void init()
	{
		// The swap runs first so that the window's category and series bounds apply to the swapped
		// groups.
		if (swapGroup)
			swap();
		int catFrom = dataWindow[0] < 0 ? 0 : dataWindow[0];
		int serFrom = dataWindow[1] < 0 ? 0 : dataWindow[1];
		List newDataSets = new ArrayList();
		for (int d = 0; d < chartDataSets.size(); d++)
		{
			ChartDataSet set = (ChartDataSet) chartDataSets.get(d);
			// Only one-value sets are windowed, reversed and filtered; other sets keep all their
			// data and order.
			if (!(set instanceof Chart1DDataSet))
			{
				newDataSets.add(set);
				continue;
			}
			int catTo = last(dataWindow[2], set.getCategorySize());
			int serTo = last(dataWindow[3], set.getSeriesSize());
			// A window that starts past its end gives zero categories rather than a negative array
			// size.
			int cats = Math.max(catTo - catFrom + 1, 0);
			Chart1DDataSet windowed = new Chart1DDataSet(set.getDataSetInfo(), cats);
			for (int s = serFrom; s <= serTo; s++)
			{
				// With series reversed, the window is read from its end: series 1 to 3 come out as
				// 3, 2, 1.
				int src = reverseSeries ? serTo - (s - serFrom) : s;
				Number[] values = new Number[cats];
				// Categories reverse the same way: from 1 to 3 reversed reads 3, 2, 1.
				for (int c = 0; c < cats; c++)
					values[c] = ((Chart1DDataSet) set).getValue(src, reverseCategory ? catTo - c : catFrom + c);
				// The label is taken from the source series, so names follow the new order.
				windowed.addSeries(new Chart1DDataSeries(values), (String) set.getFilterLegendSeriesLabels().get(src));
			}
			// Filtering comes after the reversal, so a filter's positions refer to the windowed,
			// reordered series.
			windowed.applySeriesFilter(seriesFilter);
			newDataSets.add(windowed);
		}
		chartDataSets = newDataSets;
		// The names are cut by their own count, which may differ from a set's category count.
		int catTo = last(dataWindow[2], categoryNames.size());
		if (catTo >= catFrom)
		{
			// Copied so that reversing does not reorder the list given to setCategoryNames.
			categoryNames = new ArrayList(categoryNames.subList(catFrom, catTo + 1));
			if (reverseCategory)
				Collections.reverse(categoryNames);
		}
		else
			categoryNames = new ArrayList();
	}

	/** The last index a window end gives among count items: all of them for an open end (-1). */
	private static int last(int end, int count)
	{
		// With 4 items, an end of 10 or -1 gives 3; with none it gives -1, so loops up to it run
		// no times.
		return end < 0 ? count - 1 : Math.min(end, count - 1);
	}

	/** Turns the series of each one-value data set into its categories and back. */
	private void swap()
	{
		List newCategories = null;
		List newDataSets = new ArrayList();
		for (int d = 0; d < chartDataSets.size(); d++)
		{
			ChartDataSet set = (ChartDataSet) chartDataSets.get(d);
			if (!(set instanceof Chart1DDataSet))
			{
				newDataSets.add(set);
				continue;
			}
			// The new categories are the series labels of the first one-value set only.
			if (newCategories == null)
				newCategories = new ArrayList(set.getFilterLegendSeriesLabels());
			Chart1DDataSet swapped = new Chart1DDataSet(set.getDataSetInfo(), set.getSeriesSize());
			for (int c = 0; c < set.getCategorySize(); c++)
			{
				Number[] values = new Number[set.getSeriesSize()];
				for (int s = 0; s < values.length; s++)
					values[s] = ((Chart1DDataSet) set).getValue(s, c);
				// Categories beyond the name list get an empty series name.
				Object name = c < categoryNames.size() ? categoryNames.get(c) : null;
				swapped.addSeries(new Chart1DDataSeries(values), name == null ? "" : name.toString());
			}
			newDataSets.add(swapped);
		}
		// Names change only when some set was swapped; a model without one-value sets keeps them.
		if (newCategories != null)
		{
			seriesNames = new ArrayList(categoryNames);
			categoryNames = newCategories;
		}
		chartDataSets = newDataSets;
	}

	public void setCategoryNames(List categoryNames)
	{
		this.categoryNames = categoryNames == null ? new ArrayList() : categoryNames;
	}

	public List getCategoryNames()
	{
		return categoryNames;
	}

	public int getCategoryCount()
	{
		return categoryNames.size();
	}

	/** The category name at the index as the category filter shows it. */
	public String getFilteredCategoryName(int index)
	{
		Object name = categoryNames.get(index);
		String s = name == null ? null : name.toString();
		if (categoryFilter != null)
		{
			String f = categoryFilter.filter(s, index);
			if (f != null)
				return f;
		}
		return s;
	}

	public void setSeriesNames(List seriesNames)
	{
		this.seriesNames = seriesNames == null ? new ArrayList() : seriesNames;
	}

	public List getSeriesNames()
	{
		return seriesNames;
	}

	public Object getSeriesName(int index)
	{
		return seriesNames.get(index);
	}

	/** Whether the chart has a single group: no series field, one series per value. */
	public boolean isOneGroup()
	{
		// Zero or one series names both count as one group.
		return seriesNames.size() <= 1;
	}

	public void setDatasetInfos(ChartDataSetInfo[] datasetInfos)
	{
		this.datasetInfos = datasetInfos == null ? new ChartDataSetInfo[0] : datasetInfos;
	}

	public ChartDataSetInfo[] getDatasetInfos()
	{
		return datasetInfos;
	}

	public void addChartDataSet(ChartDataSet dataSet)
	{
		chartDataSets.add(dataSet);
	}

	public List getChartDataSets()
	{
		return chartDataSets;
	}

	public String[] getValuesName()
	{
		return valuesName;
	}

	public void setValuesName(String[] valuesName)
	{
		this.valuesName = valuesName;
	}

	/** The show values of the definition, each a String[] of its type, value and name. */
	public void setAllShowValue(List allShowValue)
	{
		this.allShowValue = allShowValue;
	}

	/** Takes the names of the show values (their name, else their value) for the tool tips. */
	public void addValueNames()
	{
		showValueNames = new ArrayList();
		if (allShowValue == null)
			return;
		for (int i = 0; i < allShowValue.size(); i++)
		{
			String[] v = (String[]) allShowValue.get(i);
			// Index 2 is the name and 1 the value; an empty or null name falls back to the value.
			showValueNames.add(v[2] != null && v[2].length() > 0 ? v[2] : v[1]);
		}
	}

	/** Keeps the original values (the fields) of the show values. */
	public void setOrignValuesName(List allShowValue)
	{
		orignValuesName = new ArrayList();
		if (allShowValue == null)
			return;
		// Index 1 of each show value is its value, the field.
		for (int i = 0; i < allShowValue.size(); i++)
			orignValuesName.add(((String[]) allShowValue.get(i))[1]);
	}

	public List getOrignValuesName()
	{
		return orignValuesName;
	}

	/** The tool tip names of the show values become the qualified value names. */
	public void replaceShowValueNames()
	{
		if (valuesName == null)
			return;
		// Only as many names are replaced as both lists hold; the rest keep their tool tip names.
		for (int i = 0; i < showValueNames.size() && i < valuesName.length; i++)
			showValueNames.set(i, valuesName[i]);
	}

	public List getShowValueNames()
	{
		return showValueNames;
	}

	public String getBulletDataSize()
	{
		return bulletDataSize;
	}

	public void setBulletDataSize(String bulletDataSize)
	{
		this.bulletDataSize = bulletDataSize;
	}

	public void setCategoryFilter(ChartDataFilter categoryFilter)
	{
		this.categoryFilter = categoryFilter;
	}

	public void setSeriesFilter(ChartDataFilter seriesFilter)
	{
		this.seriesFilter = seriesFilter;
	}

	public void setPrimFilter(ChartDataFilter primFilter)
	{
		this.primFilter = primFilter;
	}

	public ChartDataFilter getPrimFilter()
	{
		return primFilter;
	}

	public void setSecFilter(ChartDataFilter secFilter)
	{
		this.secFilter = secFilter;
	}

	public ChartDataFilter getSecFilter()
	{
		return secFilter;
	}

	public void setHintFilter(ChartDataFilter hintFilter)
	{
		this.hintFilter = hintFilter;
	}

	public ChartDataFilter getHintFilter()
	{
		return hintFilter;
	}

	public void setHintPercentFilter(ChartDataFilter hintPercentFilter)
	{
		this.hintPercentFilter = hintPercentFilter;
	}

	public ChartDataFilter getHintPercentFilter()
	{
		return hintPercentFilter;
	}

	public void setReverseCategory(boolean reverseCategory)
	{
		this.reverseCategory = reverseCategory;
	}

	public void setReverseSeries(boolean reverseSeries)
	{
		this.reverseSeries = reverseSeries;
	}

	/** The window of data shown: category start, series start, category end, series end; -1 is open. */
	public void setDataWindow(int categoryStart, int seriesStart, int categoryEnd, int seriesEnd)
	{
		dataWindow = new int[] { categoryStart, seriesStart, categoryEnd, seriesEnd };
	}

	public boolean isSwapGroup()
	{
		return swapGroup;
	}

	public void setSwapGroup(boolean swapGroup)
	{
		this.swapGroup = swapGroup;
	}
}
