/*
 * Holds the value of a number cell for the BIFF sheet and reports type 1, alongside the place,
 * span, style and link it inherits.
 */
package jet.export.excel.imp.xls.objWrapper;

import jet.export.excel.api.NumberCell;

/**
 * A number cell.
 */
public class NumberCellObj extends BlankCellObj implements NumberCell
{
	private double value;

	public NumberCellObj(int row, int col)
	{
		super(row, col);
	}

	public byte getCellType()
	{
		return 1;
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
