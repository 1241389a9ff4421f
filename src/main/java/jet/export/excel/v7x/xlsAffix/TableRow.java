package jet.export.excel.v7x.xlsAffix;

/**
 * The rows of the sheet grid, top to bottom, each a CellRow.
 */
public class TableRow {
	public CellRow[] row;
	public int length;

	public TableRow(int size) {
		// A size of 0 or less starts with 16 slots so that doubling in add always grows the array.
		row = new CellRow[size > 0 ? size : 16];
	}

	public void add(CellRow r) {
		if (length == row.length) {
			CellRow[] n = new CellRow[row.length * 2];
			System.arraycopy(row, 0, n, 0, length);
			row = n;
		}
		row[length++] = r;
	}
}
