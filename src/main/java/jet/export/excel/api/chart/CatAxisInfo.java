package jet.export.excel.api.chart;

/**
 * A category axis.
 */
public interface CatAxisInfo extends AxisInfo
{
	/** the value axis crosses between the categories unless set */
	void setIsYAxisOnTickMark(boolean onTickMark);

	/**
	 * Labels every interval-th category: 1 labels each one, 2 every other one.
	 */
	void setLabelInterval(int interval);
}
