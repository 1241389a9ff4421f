package chart.util;

import java.awt.Color;

import jet.util.MiscTools;

/**
 * The keys of the property map a chart is rendered from on the client (its data: categories,
 * series and values; and the properties of its parts), and the text form of its colors.
 */
public class ChartRenderTools
{
	/**
	 * These texts are the names the client looks the chart's parts up by; changing one breaks that
	 * lookup unless the client reads the new name.
	 */
	public static final String CategoryKey = "Categories";

	public static final String SeriesKey = "Serieses";

	public static final String ValueKey = "DataCube";

	public static final String conditionalKey = "Conditional";

	public static final String legendKey = "Legend";

	public static final String paperKey = "Paper";

	public static final String lineNodeKey = "LineNodes";

	public static final String labelKey = "Labels";

	/** A color as the report properties write it (eight hex digits, alpha first). */
	public static String mapColorToString(Color color)
	{
		return MiscTools.mapColorToString(color);
	}
}
