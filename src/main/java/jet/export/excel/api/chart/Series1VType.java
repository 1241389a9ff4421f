package jet.export.excel.api.chart;

/**
 * A chart type whose series have categories and values.
 */
public interface Series1VType extends TypeInfo
{
	/**
	 * The index runs below getSeriesNum().
	 */
	Series1VInfo getSeries(int index);
}
