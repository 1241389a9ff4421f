package jet.export.excel.api.chart;

/**
 * A series of x and y values and sizes.
 */
public interface Series3VInfo extends Series2VInfo
{
	/**
	 * These are the sizes; nulls marks empty points, as for the x and y values.
	 */
	void set3VValue(double[] values, boolean[] nulls);

	double[] get3VValue();

	/** the sizes are read from the cells of the reference, count of them */
	void set3VValue(String ref, int count);
}
