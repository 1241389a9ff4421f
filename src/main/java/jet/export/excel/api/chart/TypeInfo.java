package jet.export.excel.api.chart;

/**
 * A chart type with its series. The series of a 1V type have categories and values, of a 2V
 * type x and y values, of a 3V type x and y values and sizes.
 */
public interface TypeInfo
{
	byte getType();

	int getSeriesNum();

	/**
	 * These tell which series kind the type takes: Series1VInfo, Series2VInfo or Series3VInfo.
	 */
	boolean is1VSeriesChartType();

	boolean is2VSeriesChartType();

	boolean is3VSeriesChartType();
}
