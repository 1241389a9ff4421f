package jet.export.excel.api.chart;

/**
 * A series of a doughnut, with the size of its hole.
 */
public interface DoughnutTypeSeriesInfo extends PieTypeSeriesInfo
{
	/** the hole, in percent of the diameter, 10 to 90 */
	void setPcDonut(short percent);
}
