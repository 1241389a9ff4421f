package jet.reportLogic.objectLogic.tabularLogic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.util.IntVector;

/**
 * The grid of a table or tabular object: rows and columns with their sizes, and cells that each
 * cover a rectangle of grid positions under an id. Edits of the grid keep every position covered
 * by exactly one cell; new cells get ids no cell has had.
 */
public class Tabular {

	private Rows rows = new Rows();
	private Columns columns = new Columns();
	// Cells by id, in the order they were added.
	private Hashtable cells = new Hashtable();
	/**
	 * Ids in the order they were first added. A re-added id keeps its place. This must stay in
	 * step with cells.
	 */
	private IntVector order = new IntVector();
	/**
	 * One above the highest id seen, so ids are not reused after cells are removed.
	 */
	private int nextAddress = 0;
	private int topBorder;
	private int bottomBorder;
	private int leftBorder;
	private int rightBorder;

	public Tabular() {
	}

	/**
	 * A grid of the size with one cell a place, row by row, and all sizes 0: the table whose grid
	 * this is makes its cells from them.
	 */
	public Tabular(int rowNum, int columnNum) {
		for (int i = 0; i < rowNum; i++) {
			rows.add(new GridRow(0));
		}
		for (int i = 0; i < columnNum; i++) {
			columns.add(new GridColumn(0));
		}
		for (int y = 0; y < rowNum; y++) {
			for (int x = 0; x < columnNum; x++) {
				newCell().addGridCell(new GridCell(x, y));
			}
		}
	}

	public Rows getRows() {
		return rows;
	}

	public Columns getColumns() {
		return columns;
	}

	public int getRowNum() {
		return rows.size();
	}

	public int getColumnNum() {
		return columns.size();
	}

	/**
	 * Keeps the id from being given to a new cell.
	 */
	public void markAddress(int address) {
		if (address >= nextAddress) {
			// For example, address 7 while nextAddress is 3 makes it 8.
			nextAddress = address + 1;
		}
	}

	public void addTabularCell(TabularCell cell) {
		markAddress(cell.getAddress());
		Integer key = Integer.valueOf(cell.getAddress());
		// Replacing a cell under an existing id keeps its original place in order.
		if (!cells.containsKey(key)) {
			order.addElement(cell.getAddress());
		}
		cells.put(key, cell);
	}

	public TabularCell getTabularCell(int id) {
		return (TabularCell) cells.get(Integer.valueOf(id));
	}

	public int getTabularCellAmount() {
		return cells.size();
	}

	private void removeTabularCell(int id) {
		cells.remove(Integer.valueOf(id));
		order.removeElement(id);
	}

	private TabularCell newCell() {
		TabularCell cell = new TabularCell(nextAddress);
		addTabularCell(cell);
		return cell;
	}

	// ---- the place of a cell ----

	public int getMinX(int id) {
		return getTabularCell(id).minX();
	}

	public int getMinY(int id) {
		return getTabularCell(id).minY();
	}

	/**
	 * The number of columns the cell spans.
	 */
	public int getGridWidth(int id) {
		TabularCell cell = getTabularCell(id);
		return cell.maxX() - cell.minX() + 1;
	}

	/**
	 * The number of rows the cell spans.
	 */
	public int getGridHeight(int id) {
		TabularCell cell = getTabularCell(id);
		return cell.maxY() - cell.minY() + 1;
	}

	/**
	 * For each row, the ids of the cells that start in it, left to right.
	 */
	public ArrayList getRowGroup() {
		ArrayList groups = new ArrayList();
		for (int y = 0; y < getRowNum(); y++) {
			groups.add(new IntVector());
		}
		IntVector sorted = sortedIds();
		for (int i = 0; i < sorted.size(); i++) {
			int y = getMinY(sorted.elementAt(i));
			// Cells starting outside the rows are left out of every group.
			if (y >= 0 && y < groups.size()) {
				((IntVector) groups.get(y)).addElement(sorted.elementAt(i));
			}
		}
		return groups;
	}

	public TabularTree generateTtree() {
		return new TabularTree(getRowGroup());
	}

	// The ids of the cells that cover positions, by top then left.
	private IntVector sortedIds() {
		IntVector result = new IntVector();
		for (int i = 0; i < order.size(); i++) {
			int id = order.elementAt(i);
			// Cells covering no position have no place, so they are skipped.
			if (getTabularCell(id).gridCells.isEmpty()) {
				continue;
			}
			int j = result.size();
			// Insertion sort: cells with the same top and left keep their order of adding.
			while (j > 0 && before(id, result.elementAt(j - 1))) {
				j--;
			}
			result.insertElementAt(id, j);
		}
		return result;
	}

	private boolean before(int a, int b) {
		return getMinY(a) < getMinY(b) || (getMinY(a) == getMinY(b) && getMinX(a) < getMinX(b));
	}

	// ---- sizes ----

	public void setTopBorder(int width) {
		topBorder = width;
	}

	public int getTopBorder() {
		return topBorder;
	}

	public void setBottomBorder(int width) {
		bottomBorder = width;
	}

	public int getBottomBorder() {
		return bottomBorder;
	}

	public void setLeftBorder(int width) {
		leftBorder = width;
	}

	public int getLeftBorder() {
		return leftBorder;
	}

	public void setRightBorder(int width) {
		rightBorder = width;
	}

	public int getRightBorder() {
		return rightBorder;
	}

	/**
	 * The columns it spans and the spacing between them.
	 */
	public int getTabularCellWidth(int id) {
		int width = 0;
		for (int x = getMinX(id); x < getMinX(id) + getGridWidth(id); x++) {
			width += columns.getGridColumnWidthAt(x);
		}
		// For example, columns 50 and 30 with spacing 4 give 50 + 30 + 4 = 84.
		return width + (getGridWidth(id) - 1) * columns.hCellSpacing;
	}

	public int getTabularCellHeight(int id) {
		int height = 0;
		for (int y = getMinY(id); y < getMinY(id) + getGridHeight(id); y++) {
			height += rows.getGridRowHeightAt(y);
		}
		return height + (getGridHeight(id) - 1) * rows.vCellSpacing;
	}

	/**
	 * How far the cell's left edge is from the grid's left edge.
	 */
	public int getTabualrCellHorizontalDistance(int id) {
		// The spacing before the first column counts too. For example, border 2, spacing 4 and
		// column 0 of width 50 put a cell at x=1 at 2+4+50+4 = 60.
		int distance = leftBorder + columns.hCellSpacing;
		for (int x = 0; x < getMinX(id); x++) {
			distance += columns.getGridColumnWidthAt(x) + columns.hCellSpacing;
		}
		return distance;
	}

	public int getTabularCellVerticalDistance(int id) {
		int distance = topBorder + rows.vCellSpacing;
		for (int y = 0; y < getMinY(id); y++) {
			distance += rows.getGridRowHeightAt(y) + rows.vCellSpacing;
		}
		return distance;
	}

	public int getTabularWidth() {
		// Spacing sits before each column and after the last. For example, borders 1 and 1,
		// spacing 4 and columns 50 and 30 give 1+1+4+54+34 = 94.
		int width = leftBorder + rightBorder + columns.hCellSpacing;
		for (int x = 0; x < getColumnNum(); x++) {
			width += columns.getGridColumnWidthAt(x) + columns.hCellSpacing;
		}
		return width;
	}

	public int getTabulaHeight() {
		int height = topBorder + bottomBorder + rows.vCellSpacing;
		for (int y = 0; y < getRowNum(); y++) {
			height += rows.getGridRowHeightAt(y) + rows.vCellSpacing;
		}
		return height;
	}

	// ---- rows and columns ----

	/**
	 * Adds a row at the bottom, with the height of the last row and one new cell per column.
	 */
	public void appandRow() {
		int y = getRowNum();
		// In an empty grid the new row is 0 high.
		rows.add(new GridRow(y > 0 ? rows.getGridRowHeightAt(y - 1) : 0));
		for (int x = 0; x < getColumnNum(); x++) {
			newCell().addGridCell(new GridCell(x, y));
		}
	}

	/**
	 * Adds a column at the right, with the width of the last column and one new cell per row.
	 */
	public void appandColumn() {
		int x = getColumnNum();
		columns.add(new GridColumn(x > 0 ? columns.getGridColumnWidthAt(x - 1) : 0));
		for (int y = 0; y < getRowNum(); y++) {
			newCell().addGridCell(new GridCell(x, y));
		}
	}

	/**
	 * Adds a row before or after row index, as high as that row. The cells that span across the
	 * new row grow over it; the rest of it is covered by new cells, one for each run of free
	 * positions, whose ids are returned.
	 */
	public int[] insertGridRow(int index, boolean before) {
		int y0 = before ? index : index + 1;
		// The height is read before the insert, so it is the height of row index, which must
		// exist.
		rows.rows.insertElementAt(new GridRow(rows.getGridRowHeightAt(index)), y0);
		// The row is already in place; insertLine then shifts cells and covers the new row.
		return insertLine(y0, true);
	}

	/**
	 * Adds a column before or after column index, as wide as that column, in the same way as
	 * insertGridRow.
	 */
	public int[] insertGridColumn(int index, boolean before) {
		int x0 = before ? index : index + 1;
		columns.columns.insertElementAt(new GridColumn(columns.getGridColumnWidthAt(index)), x0);
		return insertLine(x0, false);
	}

	private int[] insertLine(int at, boolean isRow) {
		int length = isRow ? getColumnNum() : getRowNum();
		boolean[] covered = new boolean[length];
		for (int i = 0; i < order.size(); i++) {
			TabularCell cell = getTabularCell(order.elementAt(i));
			if (cell.gridCells.isEmpty()) {
				continue;
			}
			// min and max are read before the shift, so they are compared with at in the old
			// coordinates.
			int min = isRow ? cell.minY() : cell.minX();
			int max = isRow ? cell.maxY() : cell.maxX();
			for (int j = 0; j < cell.gridCells.size(); j++) {
				GridCell g = (GridCell) cell.gridCells.elementAt(j);
				if (isRow && g.y >= at) {
					g.y++;
				} else if (!isRow && g.x >= at) {
					g.x++;
				}
			}
			// Only a cell with positions both before and at the insert point spans it. A cell
			// starting at at is shifted, not grown.
			if (min < at && max >= at) {
				// The cell spans across the new line and grows over it.
				int from = isRow ? cell.minX() : cell.minY();
				int to = isRow ? cell.maxX() : cell.maxY();
				for (int k = from; k <= to; k++) {
					cell.addGridCell(isRow ? new GridCell(k, at) : new GridCell(at, k));
					covered[k] = true;
				}
			}
		}
		IntVector added = new IntVector();
		TabularCell run = null;
		// Each run of uncovered positions becomes one new cell. For example, covered F,F,T,F gives
		// one cell over 0-1 and one over 3.
		for (int k = 0; k < length; k++) {
			if (covered[k]) {
				run = null;
				continue;
			}
			if (run == null) {
				run = newCell();
				added.addElement(run.getAddress());
			}
			run.addGridCell(isRow ? new GridCell(k, at) : new GridCell(at, k));
		}
		return added.toArray();
	}

	/**
	 * Takes the row out. Cells only in it go; cells spanning it shrink.
	 */
	public void deleteGridRow(int index) {
		// The row goes first; deleteLine then fixes the cell coordinates to match.
		rows.rows.removeElementAt(index);
		deleteLine(index, true);
	}

	public void deleteGridColumn(int index) {
		columns.columns.removeElementAt(index);
		deleteLine(index, false);
	}

	private void deleteLine(int at, boolean isRow) {
		// This runs backwards because removeTabularCell takes ids out of order while it is walked.
		for (int i = order.size() - 1; i >= 0; i--) {
			int id = order.elementAt(i);
			TabularCell cell = getTabularCell(id);
			// This runs backwards so removing a position does not skip the next one.
			for (int j = cell.gridCells.size() - 1; j >= 0; j--) {
				GridCell g = (GridCell) cell.gridCells.elementAt(j);
				int v = isRow ? g.y : g.x;
				if (v == at) {
					cell.gridCells.removeElementAt(j);
				} else if (v > at) {
					if (isRow) {
						g.y--;
					} else {
						g.x--;
					}
				}
			}
			if (cell.gridCells.isEmpty()) {
				removeTabularCell(id);
			}
		}
	}

	// ---- cells ----

	/**
	 * Cuts the cell into rowNum by columnNum cells as even as the grid allows, the last ones
	 * taking what is left. The cell keeps the top left part; the ids of the other parts are
	 * returned row by row. A cell smaller than the cut is left whole.
	 */
	public int[] split(int id, int rowNum, int columnNum) {
		TabularCell cell = getTabularCell(id);
		int w = getGridWidth(id);
		int h = getGridHeight(id);
		// Counts below 1 or beyond the span leave the cell as it was and return no ids.
		if (rowNum < 1 || columnNum < 1 || rowNum > h || columnNum > w) {
			return new int[0];
		}
		int x0 = cell.minX();
		int y0 = cell.minY();
		// The cell is cleared and then refilled as the top-left part, so it keeps its id.
		cell.gridCells.removeAllElements();
		IntVector added = new IntVector();
		for (int r = 0; r < rowNum; r++) {
			// For example, h=5 and rowNum=2 give rows 0-1 and 2-4; the last part takes the
			// remainder.
			int top = y0 + r * (h / rowNum);
			int bottom = r == rowNum - 1 ? y0 + h : top + h / rowNum;
			for (int c = 0; c < columnNum; c++) {
				int left = x0 + c * (w / columnNum);
				int right = c == columnNum - 1 ? x0 + w : left + w / columnNum;
				TabularCell part = r == 0 && c == 0 ? cell : newCell();
				if (part != cell) {
					added.addElement(part.getAddress());
				}
				for (int x = left; x < right; x++) {
					for (int y = top; y < bottom; y++) {
						part.addGridCell(new GridCell(x, y));
					}
				}
			}
		}
		return added.toArray();
	}

	/**
	 * Cuts the row (or column) at index in two, the first part of the given size and the second
	 * of the rest; every cell over it covers both parts.
	 */
	public void splitLine(int index, int firstSize, boolean isRow) {
		if (isRow) {
			int size = rows.getGridRowHeightAt(index);
			// The second part gets the rest, but never below 0. For example, 40 cut at 15 gives 15
			// and 25.
			rows.rows.insertElementAt(new GridRow(Math.max(0, size - firstSize)), index + 1);
			rows.setGridRowHeightAt(index, firstSize);
		} else {
			int size = columns.getGridColumnWidthAt(index);
			columns.columns.insertElementAt(new GridColumn(Math.max(0, size - firstSize)), index + 1);
			columns.setGridColumnWidthAt(index, firstSize);
		}
		Enumeration all = cells.elements();
		while (all.hasMoreElements()) {
			TabularCell cell = (TabularCell) all.nextElement();
			// New positions are added after the loop; added during it, they would be visited and
			// shifted again.
			Vector added = new Vector();
			for (int j = 0; j < cell.gridCells.size(); j++) {
				GridCell g = (GridCell) cell.gridCells.elementAt(j);
				int v = isRow ? g.y : g.x;
				if (v > index) {
					if (isRow)
						g.y++;
					else
						g.x++;
				} else if (v == index) {
					added.addElement(isRow ? new GridCell(g.x, index + 1) : new GridCell(index + 1, g.y));
				}
			}
			cell.gridCells.addAll(added);
		}
	}

	/**
	 * Cuts the cell along grid lines: the parts start at the given columns and rows (the first of
	 * each the cell's own) and run to the next start or the cell's end. The cell keeps the top
	 * left part; the ids of the others are returned row by row.
	 */
	public int[] split(int id, int[] columnStarts, int[] rowStarts) {
		TabularCell cell = getTabularCell(id);
		// The end is read before the positions are cleared.
		int xEnd = cell.maxX() + 1;
		int yEnd = cell.maxY() + 1;
		cell.gridCells.removeAllElements();
		IntVector added = new IntVector();
		for (int r = 0; r < rowStarts.length; r++) {
			// For example, a cell over columns 2-5 with column starts {2,4} gives columns 2-3 and
			// 4-5.
			int bottom = r + 1 < rowStarts.length ? rowStarts[r + 1] : yEnd;
			for (int c = 0; c < columnStarts.length; c++) {
				int right = c + 1 < columnStarts.length ? columnStarts[c + 1] : xEnd;
				TabularCell part = r == 0 && c == 0 ? cell : newCell();
				if (part != cell) {
					added.addElement(part.getAddress());
				}
				for (int x = columnStarts[c]; x < right; x++) {
					for (int y = rowStarts[r]; y < bottom; y++) {
						part.addGridCell(new GridCell(x, y));
					}
				}
			}
		}
		return added.toArray();
	}

	/**
	 * True when the cells together cover a whole rectangle of the grid and nothing else.
	 */
	public boolean isMergable(IntVector ids) {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int count = 0;
		for (int i = 0; i < ids.size(); i++) {
			TabularCell cell = getTabularCell(ids.elementAt(i));
			if (cell == null || cell.gridCells.isEmpty()) {
				return false;
			}
			minX = Math.min(minX, cell.minX());
			minY = Math.min(minY, cell.minY());
			maxX = Math.max(maxX, cell.maxX());
			maxY = Math.max(maxY, cell.maxY());
			count += cell.gridCells.size();
		}
		// Positions are counted, which relies on cells not sharing positions. For example, three
		// positions in a 2x2 box give 3 ≠ 4. An empty list is false.
		return ids.size() > 0 && count == (maxX - minX + 1) * (maxY - minY + 1);
	}

	/**
	 * Makes the first cell cover the positions of all of them; the others go. Returns the id of
	 * the merged cell.
	 */
	public int merge(IntVector ids, boolean keepOthers) {
		// merge does not check that the result is a rectangle.
		int id = ids.elementAt(0);
		TabularCell cell = getTabularCell(id);
		for (int i = 1; i < ids.size(); i++) {
			TabularCell other = getTabularCell(ids.elementAt(i));
			// Missing ids and repeats of the first id are skipped.
			if (other == null || other == cell) {
				continue;
			}
			cell.gridCells.addAll(other.gridCells);
			removeTabularCell(ids.elementAt(i));
		}
		return id;
	}

	/**
	 * Moves the rows the first cells cover next to the rows the second cells cover: below them
	 * when they are below, above them otherwise.
	 */
	public void moveRowGroup(IntVector moving, IntVector target) {
		moveLines(moving, target, true);
	}

	/**
	 * Moves the columns the first cells cover next to the columns the second cells cover: right
	 * of them when they are right, left of them otherwise.
	 */
	public void moveColumnGroup(IntVector moving, IntVector target) {
		moveLines(moving, target, false);
	}

	private void moveLines(IntVector moving, IntVector target, boolean isRow) {
		int[] m = extent(moving, isRow);
		int[] t = extent(target, isRow);
		// Nothing moves when either group covers no lines or the two ranges overlap.
		if (m == null || t == null || (m[0] <= t[1] && t[0] <= m[1])) {
			return;
		}
		int count = isRow ? getRowNum() : getColumnNum();
		// The new order of the lines: perm[newIndex] = oldIndex.
		IntVector perm = new IntVector();
		for (int i = 0; i < count; i++) {
			if (i < m[0] || i > m[1]) {
				perm.addElement(i);
			}
		}
		int insertAt;
		if (m[0] < t[0]) {
			// The ranges do not overlap, so the target lines are still in perm. Moving down
			// inserts after the target's last line; moving up inserts before its first.
			insertAt = perm.indexOf(t[1]) + 1;
		} else {
			insertAt = perm.indexOf(t[0]);
		}
		for (int i = m[0]; i <= m[1]; i++) {
			// For example, 5 rows, moving 0-1 and target 3: perm goes from [2,3,4] to [2,3,0,1,4].
			perm.insertElementAt(i, insertAt + i - m[0]);
		}
		int[] newIndexOf = new int[count];
		Vector lines = isRow ? rows.rows : columns.columns;
		Vector moved = new Vector();
		for (int i = 0; i < count; i++) {
			// This inverts perm, so newIndexOf maps old index to new.
			newIndexOf[perm.elementAt(i)] = i;
			moved.addElement(lines.elementAt(perm.elementAt(i)));
		}
		// The same Vector is refilled in place because Rows and Columns hold this object.
		lines.removeAllElements();
		lines.addAll(moved);
		Enumeration all = cells.elements();
		while (all.hasMoreElements()) {
			TabularCell cell = (TabularCell) all.nextElement();
			for (int j = 0; j < cell.gridCells.size(); j++) {
				GridCell g = (GridCell) cell.gridCells.elementAt(j);
				if (isRow) {
					g.y = newIndexOf[g.y];
				} else {
					g.x = newIndexOf[g.x];
				}
			}
		}
	}

	// The first and last line the cells cover, or null.
	private int[] extent(IntVector ids, boolean isRow) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < ids.size(); i++) {
			TabularCell cell = getTabularCell(ids.elementAt(i));
			if (cell == null || cell.gridCells.isEmpty()) {
				continue;
			}
			min = Math.min(min, isRow ? cell.minY() : cell.minX());
			max = Math.max(max, isRow ? cell.maxY() : cell.maxX());
		}
		return min > max ? null : new int[] { min, max };
	}
}
