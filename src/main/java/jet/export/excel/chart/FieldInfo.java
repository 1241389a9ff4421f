package jet.export.excel.chart;

import jet.datastream.DSDBField;

/**
 * A field of a chart's data as written to a cell: the field, the name of its sheet, its
 * row and column, and the value the chart takes from it.
 */
public class FieldInfo
{
	/**
	 * These are public and can be changed by any caller; they locate the field's cell.
	 */
	public DSDBField field;
	public String sheetName;
	public int row;
	public int col;
	/**
	 * This stays null until setValue is called.
	 */
	private Object value;

	public FieldInfo(DSDBField field, String sheetName, int row, int col)
	{
		this.field = field;
		this.sheetName = sheetName;
		this.row = row;
		this.col = col;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
