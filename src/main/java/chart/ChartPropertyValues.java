package chart;

import java.util.Hashtable;

import chart.data.ChartTypeInfo;

/**
 * Names and default values of chart properties: the chart type names with their codes and the
 * default series colours.
 */
public class ChartPropertyValues
{
	/**
	 * The names of the built-in chart types, in the order of ChartTypeInfo.BUILTINTYPES read row by
	 * row.
	 */
	public static final String[] CHART_TYPE_NAMES = {
		"2DBarSideBySide", "2DBarStack", "2DBarPercent",
		"3DBarSideBySide", "3DBarStack", "3DBarPercent", "3DBarArray",
		"2DBenchSideBySide", "2DBenchStack", "2DBenchPercent",
		"3DBenchSideBySide", "3DBenchStack", "3DBenchPercent", "3DBenchArray",
		"2DLineArray", "2DLineStack", "2DLinePercent", "3DLineArray",
		"2DAreaArray", "2DAreaStack", "2DAreaPercent", "3DAreaArray",
		"3DAreaStack", "3DAreaPercent",
		"2DPieSideBySide", "3DPieSideBySide", "2DPieDonut",
		"2DRadar",
		"2DGaugeDial", "2DGaugeBar", "2DGaugeBall",
		"3DSurface",
		"2DScatterArray", "2DScatterStack", "2DScatterSideBySide",
		"2DBubble",
		"2DHigh_LowStock", "2DHigh_Low_CloseStock", "2DOpen_High_Low_CloseStock"
	};

	/**
	 * The default colours of the series, as 0xRRGGBB.
	 */
	public static final int[] DEFAULTCOLORS = {
		0x3366cc, 0xdc3912, 0xff9900, 0x109618, 0x990099, 0x0099c6, 0xdd4477, 0x66aa00,
		0xb82e2e, 0x316395, 0x994499, 0x22aa99, 0xaaaa11, 0x6633cc, 0xe67300, 0x8b0707
	};

	/**
	 * The number of default colours; a series index is taken modulo this.
	 */
	public static final int COLORLENGTH = DEFAULTCOLORS.length;

	private static Hashtable typeCodes = new Hashtable();
	private static Hashtable typeNames = new Hashtable();

	static
	{
		// k walks CHART_TYPE_NAMES in step with the codes, row by row. A names array shorter than
		// the cells of BUILTINTYPES makes class initialisation fail.
		int k = 0;
		for (int i = 0; i < ChartTypeInfo.BUILTINTYPES.length; i++)
		{
			for (int j = 0; j < ChartTypeInfo.BUILTINTYPES[i].length; j++, k++)
			{
				Integer code = new Integer(ChartTypeInfo.BUILTINTYPES[i][j]);
				typeCodes.put(CHART_TYPE_NAMES[k], code);
				// If a code appears twice, the later name replaces the earlier one for that code.
				typeNames.put(code, CHART_TYPE_NAMES[k]);
			}
		}
	}

	/**
	 * The code of a chart type name such as "2DBarStack"; an unknown name gives
	 * IllegalArgumentException.
	 */
	public static int mapTypeFromStrToInt(String type)
	{
		// A null name is treated as unknown before the lookup, since Hashtable.get throws on a
		// null key.
		Integer code = type == null ? null : (Integer) typeCodes.get(type);
		if (code == null)
		{
			throw new IllegalArgumentException("Unknown chart type: " + type);
		}
		return code.intValue();
	}

	/**
	 * The name of a chart type code, or null when the code is not a built-in type.
	 */
	public static String mapTypeFromIntToStr(int type)
	{
		return (String) typeNames.get(new Integer(type));
	}
}
