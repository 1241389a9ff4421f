package jet.export.excel.api.chart;

/**
 * A series of a pie: which labels its points show and how far they are pulled out.
 */
public interface PieTypeSeriesInfo extends Series1VInfo
{
	/**
	 * Point -1 sets every slice; the category and the percent can show together.
	 */
	void setIsShowCat(int point, boolean show);

	void setIsShowPercent(int point, boolean show);

	/** how far the slice is pulled out, in percent of the radius */
	void setExplodedPercent(int point, short percent);
}
