package jet.export.excel.imp.xls;

/**
 * A cell range: first and last row, first and last column, all inclusive.
 */
public class Region
{
	int firstRow;
	short firstCol;
	/**
	 * Rows are held as int, columns as short; values are kept as given.
	 */
	int lastRow;
	short lastCol;

	public Region(int firstRow, short firstCol, int lastRow, short lastCol)
	{
		this.firstRow = firstRow;
		this.firstCol = firstCol;
		this.lastRow = lastRow;
		this.lastCol = lastCol;
	}
}
