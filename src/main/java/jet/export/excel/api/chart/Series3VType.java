package jet.export.excel.api.chart;

/**
 * A chart type whose series have x and y values and sizes.
 */
public interface Series3VType extends TypeInfo
{
	/**
	 * Series give x and y values and sizes; the index runs below getSeriesNum().
	 */
	Series3VInfo getSeries(int index);
}
