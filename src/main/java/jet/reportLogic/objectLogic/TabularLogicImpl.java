package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.controls.JetObject;
import jet.report.tabular.JetRptColumnGroup;
import jet.report.tabular.JetRptColumnGroupSet;
import jet.report.tabular.JetRptGridColumn;
import jet.report.tabular.JetRptGridRow;
import jet.report.tabular.JetRptRowGroup;
import jet.report.tabular.JetRptRowGroupSet;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.report.tabular.JetRptTabularColumns;
import jet.report.tabular.JetRptTabularGroup;
import jet.report.tabular.JetRptTabularRows;
import jet.reportLogic.objectInfo.TabularInfo;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.util.IntVector;

/**
 * The tabular object: a grid of rows and columns whose cells (by id) each cover a rectangle of
 * it. An edit reads the grid of the tabular, changes it (see Tabular) and writes it back to the
 * tabular's grid rows, grid columns and cells; the objects of a cell stay with its id. A cell
 * given to an edit is given by id, a grid row or column by index; sizes are in pixels but the
 * border widths and spacings, which are in units.
 */
class TabularLogicImpl extends DataContainerLogicImpl implements TabularLogic {

	/** The size of a new grid row and column, in pixels. */
	private static final int DEFAULT_ROW_HEIGHT = 20;
	private static final int DEFAULT_COLUMN_WIDTH = 80;

	// ------------------------------------------------------------ grid and tabular

	/** Writes the grid back to the tabular. Cells no longer in the grid go, with their objects. */
	private void write(JetRptTabular tabular, Tabular frame) {
		// Grid rows are matched by position: extra rows go from the end, and missing ones are
		// added at the default height. The loops re-read gridRows.size(), so they end only because
		// remove and add change that same vector.
		JetRptTabularRows rows = tabular.getTabularRows();
		Vector gridRows = rows.getRptGridRows();
		while (gridRows.size() > frame.getRowNum())
			rows.remove((JetObject) gridRows.lastElement());
		while (gridRows.size() < frame.getRowNum())
			rows.add(newGridRow());
		for (int y = 0; y < frame.getRowNum(); y++)
			((JetRptGridRow) gridRows.elementAt(y)).rowHeight.set(frame.getRows().getGridRowHeightAt(y));

		JetRptTabularColumns columns = tabular.getTabularColumns();
		Vector gridColumns = columns.getRptGridColumns();
		while (gridColumns.size() > frame.getColumnNum())
			columns.remove((JetObject) gridColumns.lastElement());
		while (gridColumns.size() < frame.getColumnNum())
			columns.add(newGridColumn());
		for (int x = 0; x < frame.getColumnNum(); x++)
			((JetRptGridColumn) gridColumns.elementAt(x)).columnWidth
					.set(frame.getColumns().getGridColumnWidthAt(x));

		// Cells are matched by id, so a cell that stays keeps its objects while its place and span
		// are rewritten.
		JetRptTabularCell[] cells = tabular.getTabularCells();
		IntVector kept = new IntVector();
		for (int i = 0; i < cells.length; i++) {
			int id = cells[i].getTabularCellId();
			// A cell the frame dropped, or one left with no grid column (width 0 or less), goes
			// with its objects, and its id is taken out of every group.
			if (frame.getTabularCell(id) == null || frame.getGridWidth(id) <= 0) {
				ObjectLogicFactory.getBasicComponentLogic().remove(cells[i]);
				removeFromGroups(tabular, id);
			} else {
				place(cells[i], frame, id);
				kept.addElement(id);
			}
		}
		// An id found in the frame with no existing cell gets a new, empty cell.
		IntVector ids = allIds(frame);
		for (int i = 0; i < ids.size(); i++) {
			int id = ids.elementAt(i);
			if (kept.contains(id))
				continue;
			JetRptTabularCell cell = new JetRptTabularCell();
			cell.setEditable();
			cell.cellId.set(id);
			place(cell, frame, id);
			ObjectLogicFactory.getBasicComponentLogic().add(tabular, cell);
		}
		// The counts are set and the width and height read only after rows, columns and cells are
		// written, so the size comes from the new grid.
		tabular.rowNumber.set(frame.getRowNum());
		tabular.columnNumber.set(frame.getColumnNum());
		tabular.setTabularFrame(null);
		tabular.width.set(tabular.getTabularWidth());
		tabular.height.set(tabular.getTabularHeight());
	}

	private static void place(JetRptTabularCell cell, Tabular frame, int id) {
		cell.startX.set(frame.getMinX(id));
		cell.startY.set(frame.getMinY(id));
		cell.gridWidth.set(frame.getGridWidth(id));
		cell.gridHeight.set(frame.getGridHeight(id));
	}

	// the ids of the cells of the grid, row by row
	private static IntVector allIds(Tabular frame) {
		IntVector ids = new IntVector();
		java.util.ArrayList rows = frame.getRowGroup();
		for (int i = 0; i < rows.size(); i++) {
			IntVector row = (IntVector) rows.get(i);
			for (int j = 0; j < row.size(); j++)
				ids.addElement(row.elementAt(j));
		}
		return ids;
	}

	/**
	 * Each group's comma list is rebuilt without the id. Example: "3,5,7" less 5 gives "3,7"; a
	 * group whose only id was removed gets "".
	 */
	private void removeFromGroups(JetRptTabular tabular, int id) {
		Vector groups = new Vector();
		// A missing group set adds no groups, so a tabular without one is left alone.
		if (tabular.getRowGroupSet() != null)
			groups.addAll(tabular.getRowGroups());
		if (tabular.getColumnGroupSet() != null)
			groups.addAll(tabular.getColumnGroups());
		for (int i = 0; i < groups.size(); i++) {
			JetRptTabularGroup group = (JetRptTabularGroup) groups.elementAt(i);
			int[] ids = group.getContainTabularCellIds();
			StringBuffer s = new StringBuffer();
			for (int k = 0; k < ids.length; k++) {
				if (ids[k] == id)
					continue;
				if (s.length() > 0)
					s.append(',');
				s.append(ids[k]);
			}
			group.cellIds.set(s.toString());
		}
	}

	private static JetRptGridRow newGridRow() {
		JetRptGridRow row = new JetRptGridRow();
		row.setEditable();
		row.rowHeight.set(DEFAULT_ROW_HEIGHT);
		return row;
	}

	private static JetRptGridColumn newGridColumn() {
		JetRptGridColumn column = new JetRptGridColumn();
		column.setEditable();
		column.columnWidth.set(DEFAULT_COLUMN_WIDTH);
		return column;
	}

	private static IntVector ids(int[] array) {
		IntVector v = new IntVector();
		for (int i = 0; i < array.length; i++)
			v.addElement(array[i]);
		return v;
	}

	// ------------------------------------------------------------ the logic

	public JetRptTabular createTabular(int columns, int rows) {
		JetRptTabular tabular = new JetRptTabular();
		tabular.setEditable();
		BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();
		// Rows, columns and both group sets are added before the frame is parsed and written,
		// because write reads the rows and columns from the tabular.
		JetRptTabularRows gridRows = new JetRptTabularRows();
		gridRows.setEditable();
		logic.add(tabular, gridRows);
		JetRptTabularColumns gridColumns = new JetRptTabularColumns();
		gridColumns.setEditable();
		logic.add(tabular, gridColumns);
		JetRptRowGroupSet rowGroups = new JetRptRowGroupSet();
		rowGroups.setEditable();
		logic.add(tabular, rowGroups);
		JetRptColumnGroupSet columnGroups = new JetRptColumnGroupSet();
		columnGroups.setEditable();
		logic.add(tabular, columnGroups);
		Tabular frame = tabular.parseTabularFrame();
		for (int y = 0; y < rows; y++)
			frame.getRows().setGridRowHeightAt(y, DEFAULT_ROW_HEIGHT);
		for (int x = 0; x < columns; x++)
			frame.getColumns().add(new jet.reportLogic.objectLogic.tabularLogic.GridColumn(DEFAULT_COLUMN_WIDTH));
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				// Row-major ids: with 3 columns, the cell at x 2, y 1 gets id 5.
				jet.reportLogic.objectLogic.tabularLogic.TabularCell cell = new jet.reportLogic.objectLogic.tabularLogic.TabularCell(
						y * columns + x);
				cell.addGridCell(new jet.reportLogic.objectLogic.tabularLogic.GridCell(x, y));
				frame.addTabularCell(cell);
			}
		}
		write(tabular, frame);
		return tabular;
	}

	/** A tabular of one cell: the description names no size. */
	public JetRptTabular createTabular(TabularInfo info) {
		return createTabular(1, 1);
	}

	public void appendColumn(JetRptTabular tabular) {
		Tabular frame = tabular.parseTabularFrame();
		frame.appandColumn();
		write(tabular, frame);
	}

	public void appendRow(JetRptTabular tabular) {
		Tabular frame = tabular.parseTabularFrame();
		frame.appandRow();
		write(tabular, frame);
	}

	/**
	 * Makes the cell higher by delta (lower when negative) through its bottom grid row; with
	 * keepTotal the row below gives or takes the difference, so the tabular keeps its height.
	 */
	public void changeTabularCellHeight(JetRptTabular tabular, int cell, int delta, boolean keepTotal) {
		Tabular frame = tabular.parseTabularFrame();
		// The bottom grid row the cell covers. Example: minY 2 with grid height 3 gives row 4.
		int y = frame.getMinY(cell) + frame.getGridHeight(cell) - 1;
		resize(frame, true, y, delta, keepTotal);
		write(tabular, frame);
	}

	public void changeTabularCellWidth(JetRptTabular tabular, int cell, int delta, boolean keepTotal) {
		Tabular frame = tabular.parseTabularFrame();
		int x = frame.getMinX(cell) + frame.getGridWidth(cell) - 1;
		resize(frame, false, x, delta, keepTotal);
		write(tabular, frame);
	}

	private static void resize(Tabular frame, boolean isRow, int index, int delta, boolean keepTotal) {
		int count = isRow ? frame.getRowNum() : frame.getColumnNum();
		// An index outside the grid is ignored; on an empty tabular changeTotalHeight passes -1
		// and nothing changes.
		if (index < 0 || index >= count)
			return;
		setSize(frame, isRow, index, size(frame, isRow, index) + delta);
		// The last line has no neighbour, so keepTotal cannot hold the total there. Because
		// setSize clamps at 0, the total can still grow: with the next row at 10 and delta 15,
		// that row becomes 0 and the total rises by 5.
		if (keepTotal && index + 1 < count)
			setSize(frame, isRow, index + 1, size(frame, isRow, index + 1) - delta);
	}

	private static int size(Tabular frame, boolean isRow, int index) {
		return isRow ? frame.getRows().getGridRowHeightAt(index) : frame.getColumns().getGridColumnWidthAt(index);
	}

	private static void setSize(Tabular frame, boolean isRow, int index, int size) {
		if (isRow)
			frame.getRows().setGridRowHeightAt(index, Math.max(0, size));
		else
			frame.getColumns().setGridColumnWidthAt(index, Math.max(0, size));
	}

	/** Makes the tabular higher by delta through its last grid row. */
	public void changeTotalHeight(JetRptTabular tabular, int delta) {
		Tabular frame = tabular.parseTabularFrame();
		resize(frame, true, frame.getRowNum() - 1, delta, false);
		write(tabular, frame);
	}

	public void changeTotalWidth(JetRptTabular tabular, int delta) {
		Tabular frame = tabular.parseTabularFrame();
		resize(frame, false, frame.getColumnNum() - 1, delta, false);
		write(tabular, frame);
	}

	/** Takes out the grid columns the cell covers. */
	public void deleteColumn(JetRptTabular tabular, int column) {
		IntVector cells = new IntVector();
		cells.addElement(column);
		deleteColumnGroup(tabular, cells);
	}

	/** Takes out the grid columns the cells cover. */
	public void deleteColumnGroup(JetRptTabular tabular, IntVector columns) {
		deleteLines(tabular, columns, false);
	}

	public void deleteRow(JetRptTabular tabular, int row) {
		IntVector cells = new IntVector();
		cells.addElement(row);
		deleteRowGroup(tabular, cells);
	}

	public void deleteRowGroup(JetRptTabular tabular, IntVector rows) {
		deleteLines(tabular, rows, true);
	}

	private void deleteLines(JetRptTabular tabular, IntVector cells, boolean isRow) {
		Tabular frame = tabular.parseTabularFrame();
		int count = isRow ? frame.getRowNum() : frame.getColumnNum();
		// Lines are marked, not deleted, while cells are read, so cells that overlap or repeat
		// mark a line once, and the positions from getMinX or getMinY stay those of the unchanged
		// grid. Ids not in the frame are skipped.
		boolean[] gone = new boolean[count];
		for (int i = 0; i < cells.size(); i++) {
			int id = cells.elementAt(i);
			if (frame.getTabularCell(id) == null)
				continue;
			int from = isRow ? frame.getMinY(id) : frame.getMinX(id);
			int span = isRow ? frame.getGridHeight(id) : frame.getGridWidth(id);
			for (int k = from; k < from + span && k < count; k++)
				gone[k] = true;
		}
		// Deleting from the highest index down keeps the lower marked indexes pointing at the same
		// lines.
		for (int k = count - 1; k >= 0; k--) {
			if (!gone[k])
				continue;
			if (isRow)
				frame.deleteGridRow(k);
			else
				frame.deleteGridColumn(k);
		}
		write(tabular, frame);
	}

	/**
	 * Adds a grid column before (or after) the columns the cell covers, as wide as the next one;
	 * with group the new cells join the column groups that hold the cell.
	 */
	public void insertColumn(JetRptTabular tabular, int column, boolean before, boolean group) {
		insertLine(tabular, column, before, group, false);
	}

	public void insertRow(JetRptTabular tabular, int row, boolean before, boolean group) {
		insertLine(tabular, row, before, group, true);
	}

	private void insertLine(JetRptTabular tabular, int cell, boolean before, boolean group, boolean isRow) {
		Tabular frame = tabular.parseTabularFrame();
		if (frame.getTabularCell(cell) == null)
			return;
		int min = isRow ? frame.getMinY(cell) : frame.getMinX(cell);
		int max = min + (isRow ? frame.getGridHeight(cell) : frame.getGridWidth(cell)) - 1;
		// The new line goes before the cell's first line or after its last, so it never lands
		// inside the cell.
		int[] added = isRow ? frame.insertGridRow(before ? min : max, before)
				: frame.insertGridColumn(before ? min : max, before);
		// Groups are updated only after write, so the added ids already have cells. Nothing is
		// joined unless group is set and both group sets exist.
		write(tabular, frame);
		if (!group || tabular.getColumnGroupSet() == null || tabular.getRowGroupSet() == null)
			return;
		Vector groups = isRow ? tabular.getRowGroups() : tabular.getColumnGroups();
		for (int i = 0; i < groups.size(); i++) {
			JetRptTabularGroup g = (JetRptTabularGroup) groups.elementAt(i);
			// Only groups that already hold the cell get the new ids, appended to their comma
			// list.
			if (!ids(g.getContainTabularCellIds()).contains(cell))
				continue;
			StringBuffer s = new StringBuffer(g.cellIds.get() == null ? "" : g.cellIds.get());
			for (int k = 0; k < added.length; k++) {
				if (s.length() > 0)
					s.append(',');
				s.append(added[k]);
			}
			g.cellIds.set(s.toString());
		}
	}

	/**
	 * Joins the cells, when they cover a whole rectangle, into the first of them; with keepContents
	 * the objects of the others move into it, else they go with their cells.
	 */
	public void merge(JetRptTabular tabular, IntVector cells, boolean keepContents) {
		Tabular frame = tabular.parseTabularFrame();
		// An unmergeable set leaves the tabular unchanged, not even rewritten.
		if (!frame.isMergable(cells))
			return;
		int id = frame.merge(cells, keepContents);
		// The objects must move before write, because write removes the merged-away cells together
		// with their objects.
		if (keepContents) {
			JetRptTabularCell target = tabular.getTabularCell(id);
			for (int i = 0; i < cells.size(); i++) {
				if (cells.elementAt(i) == id)
					continue;
				JetRptTabularCell other = tabular.getTabularCell(cells.elementAt(i));
				// Only a cell found under exactly that id gives up its objects.
				if (other == null || other.getTabularCellId() != cells.elementAt(i))
					continue;
				// A copy is walked so that moving children into target cannot shift the list being
				// looped over.
				Vector children = new Vector(other.getChildren());
				for (int k = 0; k < children.size(); k++)
					ObjectLogicFactory.getBasicComponentLogic().add(target, (JetObject) children.elementAt(k));
			}
		}
		write(tabular, frame);
	}

	public void moveColumnGroup(JetRptTabular tabular, JetRptColumnGroup from, JetRptColumnGroup to) {
		Tabular frame = tabular.parseTabularFrame();
		frame.moveColumnGroup(ids(from.getContainTabularCellIds()), ids(to.getContainTabularCellIds()));
		write(tabular, frame);
	}

	public void moveRowGroup(JetRptTabular tabular, JetRptRowGroup from, JetRptRowGroup to) {
		Tabular frame = tabular.parseTabularFrame();
		frame.moveRowGroup(ids(from.getContainTabularCellIds()), ids(to.getContainTabularCellIds()));
		write(tabular, frame);
	}

	public void setColumnGridWidth(JetRptTabular tabular, int column, int width) {
		Tabular frame = tabular.parseTabularFrame();
		if (column < 0 || column >= frame.getColumnNum())
			return;
		setSize(frame, false, column, width);
		write(tabular, frame);
	}

	public void setRowGridHeight(JetRptTabular tabular, int row, int height) {
		Tabular frame = tabular.parseTabularFrame();
		if (row < 0 || row >= frame.getRowNum())
			return;
		setSize(frame, true, row, height);
		write(tabular, frame);
	}

	/**
	 * Sets the border width (units) of one side, 0 top, 1 right, 2 bottom, 3 left, or with 4 of the
	 * tabular and all its sides.
	 */
	public void setTabularBorder(JetRptTabular tabular, int width, int side) {
		// Side 4 also sets the overall borderWidth; sides 0 to 3 set just their own side.
		if (side == 4)
			tabular.borderWidth.setUnitValue(width);
		if (side == 0 || side == 4)
			tabular.topBorderWidth.setUnitValue(width);
		if (side == 1 || side == 4)
			tabular.rightBorderWidth.setUnitValue(width);
		if (side == 2 || side == 4)
			tabular.bottomBorderWidth.setUnitValue(width);
		if (side == 3 || side == 4)
			tabular.leftBorderWidth.setUnitValue(width);
		// The grid is unchanged here, but rewriting it refreshes the stored width and height.
		Tabular frame = tabular.parseTabularFrame();
		write(tabular, frame);
	}

	/** Sets the spacing (units) between the cells and to the border, vertical and horizontal. */
	public void setTabularBorderSpacing(JetRptTabular tabular, int vertical, int horizontal) {
		tabular.setBorderSpacing(vertical, horizontal);
		Tabular frame = tabular.parseTabularFrame();
		write(tabular, frame);
	}

	/**
	 * Cuts the cell into as many columns and rows as sizes are given, each part taking its share of
	 * the cell's width (height): the grid lines the cuts need that are not there yet are added by
	 * cutting the grid column (row) they fall in, for the whole tabular.
	 */
	public void split(JetRptTabular tabular, int cell, double[] columnRatios, double[] rowRatios) {
		Tabular frame = tabular.parseTabularFrame();
		if (frame.getTabularCell(cell) == null)
			return;
		int[] columnStarts = cut(frame, cell, columnRatios, false);
		int[] rowStarts = cut(frame, cell, rowRatios, true);
		frame.split(cell, columnStarts, rowStarts);
		write(tabular, frame);
	}

	// the first grid line of each part of the cell, cutting grid lines where a part ends inside one
	private static int[] cut(Tabular frame, int cell, double[] ratios, boolean isRow) {
		// One part needs no cut: the only start is the cell's first line.
		int parts = ratios == null || ratios.length == 0 ? 1 : ratios.length;
		int[] starts = new int[parts];
		int first = isRow ? frame.getMinY(cell) : frame.getMinX(cell);
		starts[0] = first;
		if (parts == 1)
			return starts;
		double sum = 0;
		for (int i = 0; i < parts; i++)
			sum += Math.max(0, ratios[i]);
		int span = isRow ? frame.getGridHeight(cell) : frame.getGridWidth(cell);
		int total = 0;
		for (int k = first; k < first + span; k++)
			total += size(frame, isRow, k);
		double share = 0;
		for (int i = 1; i < parts; i++) {
			// Each cut falls at the running share of the cell's total size. Example: two columns
			// of 50 and ratios {1, 3} give share 0.25 and offset 25. That falls inside the first
			// column, which is cut at 25, so the second part starts at the new line.
			share += sum <= 0 ? 1.0 / parts : Math.max(0, ratios[i - 1]) / sum;
			int offset = (int) Math.round(total * share);
			// the line the offset falls on, or the one it falls in, which is then cut there
			int line = first;
			int before = 0;
			// The last line is re-read each time because a cut before it adds a line to the cell.
			int last = first + (isRow ? frame.getGridHeight(cell) : frame.getGridWidth(cell)) - 1;
			// An offset on an existing line needs no cut. Example: 50 and 50 with ratios {1, 1}
			// give offset 50, which stops at the second column.
			while (line < last && before + size(frame, isRow, line) <= offset) {
				before += size(frame, isRow, line);
				line++;
			}
			if (offset > before && line <= last) {
				frame.splitLine(line, offset - before, isRow);
				line++;
			}
			// Starts are kept strictly increasing, so rounding never gives two parts the same
			// first line.
			starts[i] = Math.max(line, starts[i - 1] + 1);
		}
		return starts;
	}

	/** Cuts the cell into columns by rows cells along the grid lines it covers. */
	public void split(JetRptTabular tabular, int cell, int columns, int rows) {
		Tabular frame = tabular.parseTabularFrame();
		if (frame.getTabularCell(cell) == null)
			return;
		frame.split(cell, rows, columns);
		write(tabular, frame);
	}
}
