package jet.rptengine;

import java.util.Hashtable;

/**
 * How a communicator lays out its report this run: the layout type (a normal layout into pages,
 * or the preview of a report converted from LC, laid out in its body's own size), the precision,
 * and the scroll positions the viewer gave to the charts, by chart id.
 */
public class LayoutRunTimeInfo
{
	public static final int COMMON_LAYOUT = 1;
	public static final int LC_PREVIEW_LAYOUT = 2;

	private int layoutType = COMMON_LAYOUT;
	private boolean highPrecision = false;
	/** {start, end} of the scroll bar of each chart, by chart id. */
	private Hashtable chartScrollInfo = new Hashtable();
	private int scrollInfoIndex = 0;

	public LayoutRunTimeInfo()
	{
	}

	public int getLayoutType()
	{
		return layoutType;
	}

	public void setLayoutType(int layoutType)
	{
		this.layoutType = layoutType;
	}

	public boolean isHighPrecision()
	{
		return highPrecision;
	}

	public void setHighPrecision(boolean highPrecision)
	{
		this.highPrecision = highPrecision;
	}

	public float[] getChartScrollInfo(String chartID)
	{
		// A null id has no scroll positions.
		return chartID == null ? null : (float[]) chartScrollInfo.get(chartID);
	}

	public void setChartScrollInfo(String chartID, float[] scrollInfo)
	{
		// A Hashtable: a null id or null positions throw NullPointerException.
		chartScrollInfo.put(chartID, scrollInfo);
	}

	/**
	 * Told apart the charts of the same name in the scroll positions of one run.
	 */
	public int getScrollInfoIndex()
	{
		return scrollInfoIndex;
	}

	public void setScrollInfoIndex(int scrollInfoIndex)
	{
		this.scrollInfoIndex = scrollInfoIndex;
	}

	/**
	 * Takes the chart scroll positions of another run's info.
	 */
	public void mergeChartInfo(LayoutRunTimeInfo other)
	{
		if (other == null)
			return;
		// Entries of the other run replace those of the same id; the rest stay.
		chartScrollInfo.putAll(other.chartScrollInfo);
		// The index is taken over as well.
		scrollInfoIndex = other.scrollInfoIndex;
	}

	public void cleanInfo()
	{
		// Resets to a run with no chart positions.
		chartScrollInfo.clear();
		scrollInfoIndex = 0;
	}
}
