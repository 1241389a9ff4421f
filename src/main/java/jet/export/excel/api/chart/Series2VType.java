package jet.export.excel.api.chart;

/**
 * A chart type whose series have x and y values.
 */
public interface Series2VType extends TypeInfo
{
	/**
	 * Series give x and y values; the index runs below getSeriesNum().
	 */
	Series2VInfo getSeries(int index);
}
