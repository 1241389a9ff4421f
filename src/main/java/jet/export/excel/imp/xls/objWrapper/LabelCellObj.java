package jet.export.excel.imp.xls.objWrapper;

import jet.export.excel.api.LabelCell;

/**
 * A text cell; the sheet puts its text in the shared string table.
 */
public class LabelCellObj extends BlankCellObj implements LabelCell
{
	/**
	 * The text is null until setValue is called.
	 */
	private String value;

	public LabelCellObj(int row, int col)
	{
		super(row, col);
	}

	public byte getCellType()
	{
		return 2;
	}

	public void setValue(String text)
	{
		this.value = text;
	}

	public String getValue()
	{
		return value;
	}
}
