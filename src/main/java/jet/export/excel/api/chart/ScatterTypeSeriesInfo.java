package jet.export.excel.api.chart;

/**
 * A series of a scatter chart, with its markers.
 */
public interface ScatterTypeSeriesInfo extends Series2VInfo
{
	/**
	 * Point -1 sets the marker of the whole series.
	 */
	void setLineMarkInfo(int point, MarkInfo mark);
}
