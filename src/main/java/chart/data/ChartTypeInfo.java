package chart.data;

/**
 * Chart type codes. A code adds up three parts: the primary type (bar, bench, line, area, pie,
 * radar, gauge, surface, scatter, bubble, stock) in its low byte, the sub type (0, 256, 512 or
 * 768: side by side or array, stack, percent, 3D array) and the effect (0 for 2D, 0x1000 for 3D).
 */
public class ChartTypeInfo
{
	/**
	 * The masks split a code into parts: 0x1202 gives primary type 2, sub type 512 and effect
	 * 0x1000.
	 */
	public static final int PRIM_MASK = 0xFF;
	public static final int SUB_MASK = 0x0F00;
	public static final int EFFECT_MASK = 0xF000;
	/**
	 * Bits 16 to 23 hold a series type, read by getSeriesType: 0x30000 gives 3.
	 */
	public static final int SERIES_MASK = 0xFF0000;

	public static final int EFFECT_2D = 0;
	public static final int EFFECT_3D = 0x1000;

	public static final int SUB_0 = 0;
	public static final int SUB_256 = 256;
	public static final int SUB_512 = 512;
	public static final int SUB_768 = 768;

	/**
	 * The built-in types by primary type, row by row: bar, bench, line, area, pie, radar, gauge,
	 * surface, scatter, bubble and stock.
	 */
	public static final int[][] BUILTINTYPES = {
		// 2DBarSideBySide, 2DBarStack, 2DBarPercent, 3DBarSideBySide, 3DBarStack, 3DBarPercent, 3DBarArray
		{ 0, 0 | SUB_256, 0 | SUB_512, 0 | EFFECT_3D, 0 | SUB_256 | EFFECT_3D, 0 | SUB_512 | EFFECT_3D, 0 | SUB_768 | EFFECT_3D },
		// the same for bench
		{ 1, 1 | SUB_256, 1 | SUB_512, 1 | EFFECT_3D, 1 | SUB_256 | EFFECT_3D, 1 | SUB_512 | EFFECT_3D, 1 | SUB_768 | EFFECT_3D },
		// 2DLineArray, 2DLineStack, 2DLinePercent, 3DLineArray
		{ 2, 2 | SUB_256, 2 | SUB_512, 2 | EFFECT_3D },
		// 2DAreaArray, 2DAreaStack, 2DAreaPercent, 3DAreaArray, 3DAreaStack, 3DAreaPercent
		{ 3, 3 | SUB_256, 3 | SUB_512, 3 | EFFECT_3D, 3 | SUB_256 | EFFECT_3D, 3 | SUB_512 | EFFECT_3D },
		// 2DPieSideBySide, 3DPieSideBySide, 2DPieDonut (a pie with a hole); the 3D pie is told by
		// its sub type, as a chart definition takes the 3D effect only for types on value axes
		{ 4, 4 | SUB_512, 4 | SUB_256 },
		// 2DRadar
		{ 5 },
		// 2DGaugeDial, 2DGaugeBar, 2DGaugeBall
		{ 6, 6 | SUB_256, 6 | SUB_512 },
		// 3DSurface
		{ 7 | EFFECT_3D },
		// 2DScatterArray, 2DScatterStack, 2DScatterSideBySide
		{ 8, 8 | SUB_256, 8 | SUB_512 },
		// 2DBubble
		{ 9 },
		// 2DHigh_LowStock, 2DHigh_Low_CloseStock, 2DOpen_High_Low_CloseStock: 2, 3 and 4 values
		{ 10 | SUB_512, 10 | SUB_256, 10 }
	};

	/**
	 * The primary type is also the row of BUILTINTYPES holding the code: 0x1202 gives 2, the line
	 * row.
	 */
	public static int getPrimType(int chartType)
	{
		return chartType & PRIM_MASK;
	}

	public static int getSubType(int chartType)
	{
		// The sub type stays in place (0, 256, 512 or 768), unshifted, so it compares directly
		// with the SUB_ constants.
		return chartType & SUB_MASK;
	}

	public static int getEffect(int chartType)
	{
		return chartType & EFFECT_MASK;
	}

	public static int getSeriesType(int chartType)
	{
		// The mask comes before the shift, so bits 24 and up, such as a combined code's, never
		// reach the result.
		return (chartType & SERIES_MASK) >> 16;
	}
}
