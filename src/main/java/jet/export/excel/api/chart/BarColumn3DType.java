package jet.export.excel.api.chart;

/**
 * A 3D bar or column chart; sub types as for BarColumnType.
 */
public interface BarColumn3DType extends Series1VType, Type3DInfo
{
	/**
	 * Same codes as BarColumnType: 2 side by side, 6 stacked, 7 stacked to 100%.
	 */
	void setSubType(byte subType);

	void addSeries(Series1VInfo series);
}
