package jet.export.excel.api.chart;

/**
 * A radar chart, filled or not, with or without its category labels.
 */
public interface RadarType extends Series1VType
{
	void addSeries(Series1VInfo series);

	/**
	 * When filled, each series is drawn as an area rather than a line.
	 */
	void setIsFilled(boolean filled);

	boolean getIsFilled();

	void setIsShowCategoryLabel(boolean show);
}
