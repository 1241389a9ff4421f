package jet.export.excel.api.chart;

/**
 * A 3D line chart.
 */
public interface Line3DType extends Series1VType, Type3DInfo
{
	/**
	 * Series take categories and values, as for LineType.
	 */
	void addSeries(Series1VInfo series);
}
