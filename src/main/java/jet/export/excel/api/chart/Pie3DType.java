package jet.export.excel.api.chart;

/**
 * A 3D pie chart.
 */
public interface Pie3DType extends Series1VType, Type3DInfo
{
	/**
	 * Each point of a series is one slice.
	 */
	void addSeries(Series1VInfo series);
}
