package jet.export.excel.api.chart;

/**
 * A 3D area chart; sub types as for AreaType.
 */
public interface Area3DType extends Series1VType, Type3DInfo
{
	/**
	 * Same codes as AreaType: 2 plain, 6 stacked, 7 stacked to 100%.
	 */
	void setSubType(byte subType);

	void addSeries(Series1VInfo series);
}
