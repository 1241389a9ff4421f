package jet.export.excel.api.chart;

/**
 * A pie chart.
 */
public interface PieType extends Series1VType
{
	/**
	 * Each point of a series is a slice; see PieTypeSeriesInfo for its labels and pull-out.
	 */
	void addSeries(Series1VInfo series);
}
