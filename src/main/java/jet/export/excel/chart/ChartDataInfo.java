package jet.export.excel.chart;

import java.util.List;

/**
 * The data a chart shows: its categories and series names, the values of each series (a list per
 * series), the encodings of the category and series values, and whether categories and series
 * are swapped.
 */
public class ChartDataInfo
{
	/**
	 * The caller's lists are kept as passed, not copied, so later changes to them show here.
	 */
	private List category;
	private List seriesName;
	private List seriesValue;
	private String catEncode;
	private String serValueEncode;
	/**
	 * When set, categories and series exchange roles.
	 */
	private boolean swap;

	public ChartDataInfo(List category, List seriesName, List seriesValue, String catEncode,
			String serValueEncode, boolean swap)
	{
		this.category = category;
		this.seriesName = seriesName;
		this.seriesValue = seriesValue;
		this.catEncode = catEncode;
		this.serValueEncode = serValueEncode;
		this.swap = swap;
	}

	public List getCategory()
	{
		return category;
	}

	public List getSeriesName()
	{
		return seriesName;
	}

	public List getSeriesValue()
	{
		return seriesValue;
	}

	public String getCatEncode()
	{
		return catEncode;
	}

	public String getSerValueEncode()
	{
		return serValueEncode;
	}

	public boolean isSwap()
	{
		return swap;
	}
}
