package chart.properties.control;

import java.util.List;
import java.util.Vector;

import chart.ChartShowValueInfo;

/**
 * Which values of a chart have show-value settings (a fill color chosen by expression, range or
 * condition): one ChartShowValueInfo per value, by its axis, chart type, field and value type.
 */
public class ChartValProperties
{
	/**
	 * Entries keep the order of add, and duplicates are not checked.
	 */
	private Vector showValueInfos = new Vector();

	public void add(ChartShowValueInfo info)
	{
		showValueInfos.add(info);
	}

	/**
	 * Returns the live Vector, so changes through it change these settings.
	 */
	public List getShowValueInfos()
	{
		return showValueInfos;
	}

	/** The settings of the value, null when it has none. */
	public ChartShowValueInfo get(int aixsType, int chartType, String valueOrignName, int valueType)
	{
		// Linear scan that returns the first match, so an earlier entry hides a later one with the
		// same key.
		for (int i = 0; i < showValueInfos.size(); i++)
		{
			ChartShowValueInfo s = (ChartShowValueInfo) showValueInfos.get(i);
			// A null name matches only entries whose name is null; any other name is compared with
			// equals.
			if (s.getAixsType() == aixsType && s.getChartType() == chartType && s.getValueType() == valueType
					&& (valueOrignName == null ? s.getValueOrignName() == null : valueOrignName.equals(s.getValueOrignName())))
				return s;
		}
		return null;
	}
}
