package jet.export.excel.api.chart;

/**
 * The series (depth) axis of a 3D chart.
 */
public interface SeriesAxisInfo extends AxisInfo
{
	/**
	 * Labels every interval-th series on the depth axis.
	 */
	void setLabelInterval(int interval);
}
