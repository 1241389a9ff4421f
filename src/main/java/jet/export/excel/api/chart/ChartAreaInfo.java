package jet.export.excel.api.chart;

/**
 * The area of the whole chart.
 */
public interface ChartAreaInfo extends RectInfo
{
	/**
	 * Rounds the corners of the chart's outer frame.
	 */
	void setIsRoundCorner(boolean roundCorner);
}
