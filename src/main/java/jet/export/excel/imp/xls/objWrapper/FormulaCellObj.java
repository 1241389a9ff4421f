package jet.export.excel.imp.xls.objWrapper;

import jet.export.excel.api.FormulaCell;

/**
 * A formula cell: the formula text, compiled when the sheet is updated, and the value kept as
 * the result (and written as a plain number when the formula can not be compiled).
 */
public class FormulaCellObj extends BlankCellObj implements FormulaCell
{
	private String formulaStr;
	/**
	 * The value is 0 until set. Changing the formula text leaves it as it was.
	 */
	private double value;

	public FormulaCellObj(int row, int col, String formulaStr)
	{
		super(row, col);
		this.formulaStr = formulaStr;
	}

	public byte getCellType()
	{
		// Type 3. The text is compiled when the sheet is updated, not here.
		return 3;
	}

	public String getFormulaStr()
	{
		return formulaStr;
	}

	public void setFormulaStr(String formulaStr)
	{
		this.formulaStr = formulaStr;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}
}
