package jet.export.excel.api.chart;

/**
 * A pie with a second pie or bar of some of its slices.
 */
public interface PieComboType extends Series1VType
{
	/**
	 * Series take categories and values, as for PieType.
	 */
	void addSeries(Series1VInfo series);
}
