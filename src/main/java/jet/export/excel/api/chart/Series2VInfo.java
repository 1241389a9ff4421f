package jet.export.excel.api.chart;

/**
 * A series of x and y values; a value marked null is left empty.
 */
public interface Series2VInfo extends SeriesInfo
{
	void setValue(double[] values, boolean[] nulls);

	double[] getValue();

	void set2VValue(double[] values, boolean[] nulls);

	double[] get2DValue();
}
