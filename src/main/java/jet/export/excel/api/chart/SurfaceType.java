package jet.export.excel.api.chart;

/**
 * A surface chart.
 */
public interface SurfaceType extends Series1VType
{
	/**
	 * Series take categories and values; see Series1VInfo.
	 */
	void addSeries(Series1VInfo series);
}
