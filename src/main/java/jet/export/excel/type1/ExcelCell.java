package jet.export.excel.type1;

import jet.export.excel.api.CellStyle;

/**
 * A cell placed by the layout before it is written: its row and column (0 based), the rows and
 * columns it spans beyond the first (0 for a single cell), its style, and the object it shows
 * (a field of the report, or the FormulaInfo of a summary).
 */
public class ExcelCell
{
	public int row;
	public int col;
	public int rowSpan;
	public int colSpan;
	public Object object;
	private CellStyle cellStyle;

	/**
	 * A span of 0 is a single cell; the writer adds 1 to get the count of cells covered.
	 */
	public ExcelCell(int row, int col, int rowSpan, int colSpan, CellStyle cellStyle, Object object)
	{
		this.row = row;
		this.col = col;
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
		this.cellStyle = cellStyle;
		this.object = object;
	}

	public CellStyle getCellStyle()
	{
		return cellStyle;
	}
}
