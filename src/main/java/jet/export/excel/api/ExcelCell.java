package jet.export.excel.api;

/**
 * A cell of a sheet: its place, the rows and columns it spans, its style and link. The cell
 * type tells the kind of value: 0 blank, 1 number, 2 text, 3 formula, 4 boolean.
 */
public interface ExcelCell
{
	int getRow();

	int getCol();

	byte getCellType();

	CellStyle getCellStyle();

	/**
	 * Cells that share one style object share one format record in the file.
	 */
	void setCellStyle(CellStyle cellStyle);

	HyperLink getHyperLink();

	void setHyperLink(HyperLink link);

	/** the number of rows the cell is merged over, 1 for none */
	void setRowSpan(int rowSpan);

	/** the number of columns the cell is merged over, 1 for none */
	void setColSpan(int colSpan);
}
