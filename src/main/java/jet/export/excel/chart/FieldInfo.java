package jet.export.excel.chart;

import jet.datastream.DSDBField;

/**
 * A field of a chart's data as written to a cell: the field (I), the name of its sheet (Z), its
 * row (C) and column (B), and the value the chart takes from it.
 */
public class FieldInfo
{
	public DSDBField I;
	public String Z;
	public int C;
	public int B;
	private Object value;

	public FieldInfo(DSDBField field, String sheetName, int row, int col)
	{
		I = field;
		Z = sheetName;
		C = row;
		B = col;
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
