package jet.export.excel.api.chart;

/**
 * A series of x and y values and sizes.
 */
public interface Series3VInfo extends Series2VInfo
{
	void set3VValue(double[] values, boolean[] nulls);

	double[] get3VValue();
}
