package jet.export.excel.api;

/**
 * A cell holding a number.
 */
public interface NumberCell extends ExcelCell
{
	double getValue();

	/**
	 * Replaces the number the cell holds.
	 */
	void setValue(double value);
}
