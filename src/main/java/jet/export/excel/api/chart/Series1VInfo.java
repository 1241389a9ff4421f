package jet.export.excel.api.chart;

/**
 * A series of categories and their values; a value marked null is left empty.
 */
public interface Series1VInfo extends SeriesInfo
{
	void setCategories(String[] categories);

	String[] getCategories();

	/**
	 * Where nulls[i] is true, point i is left empty: values {1,2,3} with nulls {f,t,f} draw 1, a
	 * gap, then 3.
	 */
	void setValue(double[] values, boolean[] nulls);

	double[] getValue();

	/** the categories are read from the cells of the reference, count of them */
	void setCategoriesRef(String ref, int count);

	/** the values are read from the cells of the reference, count of them */
	void setValue(String ref, int count);
}
