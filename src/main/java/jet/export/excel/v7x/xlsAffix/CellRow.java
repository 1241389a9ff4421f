package jet.export.excel.v7x.xlsAffix;

/**
 * A growing list of cells that make one row of the sheet grid, or the gathering list of all cells
 * before the rows are cut. insert(Cell) keeps the list ordered by y (cells of the same y keep
 * their order), so the first cell is always the topmost. height is the tallest cell of the row.
 */
public class CellRow {
	public Cell[] row;
	public int length;
	public int height;

	public CellRow(int size) {
		// A size of 0 or below starts the list with 16 slots.
		row = new Cell[size > 0 ? size : 16];
	}

	public Cell getCell(int i) {
		return row[i];
	}

	/** appends the cell */
	public void add(Cell c) {
		insert(c, length);
		// This appends whatever its y; use insert(Cell) where the y order must hold.
		updateHeight(c.height);
	}

	/** puts the cell in y order */
	public void insert(Cell c) {
		int k = length;
		// The comparison is strictly greater, so a cell of equal y goes after those already there.
		while (k > 0 && row[k - 1].y > c.y) {
			k--;
		}
		insert(c, k);
		updateHeight(c.height);
	}

	/** puts the cell at index i, moving the later cells on */
	public void insert(Cell c, int i) {
		if (length == row.length) {
			Cell[] n = new Cell[row.length * 2];
			System.arraycopy(row, 0, n, 0, length);
			row = n;
		}
		System.arraycopy(row, i, row, i + 1, length - i);
		row[i] = c;
		length++;
	}

	public void delete(int i) {
		// Deleting does not lower height; it stays the tallest cell ever added until removeAll.
		System.arraycopy(row, i + 1, row, i, length - i - 1);
		row[--length] = null;
	}

	public void updateHeight(int h) {
		// height starts at 0, so a negative height never lowers it.
		if (h > height)
			height = h;
	}

	public void removeAll() {
		for (int i = 0; i < length; i++)
			row[i] = null;
		length = 0;
		height = 0;
	}
}
