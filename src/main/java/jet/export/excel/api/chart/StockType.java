package jet.export.excel.api.chart;

/**
 * A stock chart of 3 (high, low, close) or 4 (open, high, low, close) series.
 */
public interface StockType extends Series1VType
{
	/**
	 * Add the series in order: high, low, close for 3, with open first when there are 4.
	 */
	void addSeries(Series1VInfo series);
}
