package jet.export.excel.api.chart;

/**
 * A series of categories and their values; a value marked null is left empty.
 */
public interface Series1VInfo extends SeriesInfo
{
	void setCategories(String[] categories);

	String[] getCategories();

	void setValue(double[] values, boolean[] nulls);

	double[] getValue();
}
