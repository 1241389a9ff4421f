package jet.export.excel.api.chart;

/**
 * A doughnut chart.
 */
public interface DoughnutType extends Series1VType
{
	/**
	 * Each series is drawn as one ring.
	 */
	void addSeries(Series1VInfo series);
}
