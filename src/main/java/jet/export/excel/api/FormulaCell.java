package jet.export.excel.api;

/**
 * A cell holding a formula; its value is the result shown until the formula is calculated.
 */
public interface FormulaCell extends ExcelCell
{
	double getValue();

	/**
	 * This sets only the result shown, not the formula.
	 */
	void setValue(double value);
}
