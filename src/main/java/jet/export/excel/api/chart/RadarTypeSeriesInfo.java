package jet.export.excel.api.chart;

/**
 * A series of a radar chart, with its markers.
 */
public interface RadarTypeSeriesInfo extends Series1VInfo
{
	/**
	 * Point -1 sets the marker of the whole series.
	 */
	void setLineMarkInfo(int point, MarkInfo mark);
}
