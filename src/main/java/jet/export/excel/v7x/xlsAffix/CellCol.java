package jet.export.excel.v7x.xlsAffix;

/**
 * A growing list of cells that make one column of the sheet grid, or the gathering list of all
 * cells before the columns are cut. insert(Cell) keeps the list ordered by x (cells of the same x
 * keep their order), so the first cell is always the leftmost. minWidth is the narrowest cell of
 * the column.
 */
public class CellCol {
	public Cell[] col;
	public int length;
	public int minWidth = -1;

	public CellCol(int size) {
		// A size of 0 or below starts the list with 16 slots.
		col = new Cell[size > 0 ? size : 16];
	}

	/** appends the cell */
	public void add(Cell c) {
		insert(c, length);
		// This appends whatever its x; use insert(Cell) where the x order must hold.
		updateWidth(c.width);
	}

	/** puts the cell in x order */
	public void insert(Cell c) {
		int k = length;
		// The comparison is strictly greater, so a cell of equal x goes after those already there.
		while (k > 0 && col[k - 1].x > c.x) {
			k--;
		}
		insert(c, k);
		updateWidth(c.width);
	}

	/** puts the cell at index i, moving the later cells on */
	public void insert(Cell c, int i) {
		// When full, the array doubles.
		if (length == col.length) {
			Cell[] n = new Cell[col.length * 2];
			System.arraycopy(col, 0, n, 0, length);
			col = n;
		}
		System.arraycopy(col, i, col, i + 1, length - i);
		col[i] = c;
		length++;
	}

	public void delete(int i) {
		// Deleting does not widen minWidth; it stays the narrowest cell ever added until
		// removeAll.
		System.arraycopy(col, i + 1, col, i, length - i - 1);
		col[--length] = null;
	}

	public void updateWidth(int w) {
		// -1 means no cell yet.
		if (minWidth < 0 || w < minWidth)
			minWidth = w;
	}

	public void removeAll() {
		for (int i = 0; i < length; i++)
			col[i] = null;
		length = 0;
		minWidth = -1;
	}
}
