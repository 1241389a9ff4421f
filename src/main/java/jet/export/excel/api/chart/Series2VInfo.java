package jet.export.excel.api.chart;

/**
 * A series of x and y values; a value marked null is left empty.
 */
public interface Series2VInfo extends SeriesInfo
{
	void setValue(double[] values, boolean[] nulls);

	double[] getValue();

	/**
	 * These are the y values; setValue holds the x values, matched by index.
	 */
	void set2VValue(double[] values, boolean[] nulls);

	double[] get2DValue();

	/** the x values are read from the cells of the reference, count of them */
	void setValue(String ref, int count);

	/** the y values are read from the cells of the reference, count of them */
	void set2VValue(String ref, int count);
}
