package chart.util;

import jet.datastream.JRObjectResult;
import jet.util.Propertiable;

/**
 * Reads the properties of a chart result by name.
 */
public class ChartProprtyManage
{
	private ChartProprtyManage()
	{
	}

	/** The value of the property as text, null when the chart has no such property or value. */
	public static String getStringPropertyByName(JRObjectResult chart, String name)
	{
		// A null chart throws here; only a missing property or a null value gives null.
		Propertiable p = chart.getPropertyByName(name);
		if (p == null)
			return null;
		Object value = p.getObject();
		return value == null ? null : value.toString();
	}
}
