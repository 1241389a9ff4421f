package jet.export.excel.api.chart;

/**
 * A series of a line chart: its markers and whether its line is smoothed.
 */
public interface LineTypeSeriesInfo extends Series1VInfo
{
	/**
	 * Point -1 sets the marker of the whole series, as for the SeriesInfo settings.
	 */
	void setLineMarkInfo(int point, MarkInfo mark);

	void setIsSmoothed(boolean smoothed);
}
