package chart.data;

/**
 * The chart type codes of the second version of the type list, which adds the combined types:
 * a primary type with a line or area type on the secondary axis. A combined code is the
 * primary code with COMBINED set, the secondary primary type in bits 24 to 27 and its sub type
 * (in units of 256) in bits 28 and 29; the other codes are those of ChartTypeInfo.
 */
public class ChartTypeInfoVersion2 extends ChartTypeInfo
{
	public static final int COMBINED = 0x40000000;

	/** The code of the primary type with the secondary type on the second axis. */
	public static int combine(int primary, int secondary)
	{
		// Only a secondary primary type below 16 fits its four bits, and the secondary effect is
		// dropped: combine(0 | SUB_256, 2 | SUB_256) is 0x52000100.
		return primary | COMBINED | (getPrimType(secondary) << 24) | ((getSubType(secondary) >> 8) << 28);
	}

	public static boolean isCombined(int chartType)
	{
		return (chartType & COMBINED) != 0;
	}

	/** The code of the type on the secondary axis of a combined code, -1 for other codes. */
	public static int getSecondaryType(int chartType)
	{
		if (!isCombined(chartType))
			return -1;
		// This undoes combine: 0x52000100 gives 2 | 256, the stacked line.
		return ((chartType >> 24) & 0x0F) | (((chartType >> 28) & 0x03) << 8);
	}

	/** The code of the type on the primary axis (the code itself where it is not combined). */
	public static int getPrimaryType(int chartType)
	{
		// Clears bit 16 and up, so COMBINED and the secondary type go: 0x52000100 gives 0x100.
		return isCombined(chartType) ? chartType & (PRIM_MASK | SUB_MASK | EFFECT_MASK) : chartType;
	}

	/**
	 * The built-in types, row by row: bar, bench, line, area, pie, bar with a line, line with a
	 * line, bar with a stacked area, stock, radar, scatter and bubble.
	 */
	public static final int[][] BUILTINTYPES = {
		ChartTypeInfo.BUILTINTYPES[0],
		ChartTypeInfo.BUILTINTYPES[1],
		ChartTypeInfo.BUILTINTYPES[2],
		ChartTypeInfo.BUILTINTYPES[3],
		// 2DPieSideBySide, 3DPieSideBySide
		{ 4, 4 | SUB_512 },
		// 2DBar SideBySide/Stack/Percent with 2DLineArray, then with 2DLineStack, on Y2
		{ combine(0, 2), combine(0 | SUB_256, 2), combine(0 | SUB_512, 2),
			combine(0, 2 | SUB_256), combine(0 | SUB_256, 2 | SUB_256), combine(0 | SUB_512, 2 | SUB_256) },
		// 2DLineArray with 2DLineArray on Y2
		{ combine(2, 2) },
		// 2DBar SideBySide/Stack/Percent with 2DAreaStack on Y2
		{ combine(0, 3 | SUB_256), combine(0 | SUB_256, 3 | SUB_256), combine(0 | SUB_512, 3 | SUB_256) },
		// 2DHigh_Low_CloseStock, 2DOpen_High_Low_CloseStock
		{ 10 | SUB_256, 10 },
		// 2DRadar
		{ 5 },
		// 2DScatterArray, 2DScatterStack, 2DScatterSideBySide
		{ 8, 8 | SUB_256, 8 | SUB_512 },
		// 2DBubble
		{ 9 }
	};
}
