package jet.export.excel.v7x.xlsAffix;

/**
 * The columns of the sheet grid, left to right, each a CellCol.
 */
public class TableCol {
	public CellCol[] cellcol;
	public int length;

	public TableCol(int size) {
		// A size of 0 or less starts with 16 slots, because doubling a zero-length array in add
		// would never make room.
		cellcol = new CellCol[size > 0 ? size : 16];
	}

	public void add(CellCol c) {
		if (length == cellcol.length) {
			CellCol[] n = new CellCol[cellcol.length * 2];
			System.arraycopy(cellcol, 0, n, 0, length);
			cellcol = n;
		}
		cellcol[length++] = c;
	}
}
