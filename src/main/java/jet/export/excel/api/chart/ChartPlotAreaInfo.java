package jet.export.excel.api.chart;

/**
 * The plot area of a chart, placed in fractions of the chart's width and height.
 */
public interface ChartPlotAreaInfo extends RectInfo
{
	/**
	 * These are fractions of the chart's size: 0.1, 0.1, 0.8, 0.8 leaves a tenth of margin on each
	 * side.
	 */
	void setPosition(double x, double y, double width, double height);
}
