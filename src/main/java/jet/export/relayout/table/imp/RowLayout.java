package jet.export.relayout.table.imp;

import jet.export.relayout.table.Row;

/**
 * A row laid out for drawing: produceCells turns its cells into RectCells, which are then walked
 * as the row's children.
 */
interface RowLayout extends Row {
	/** @param autoexpand whether objects may reach into the empty cells beside theirs */
	void produceCells(boolean autoexpand);

	/**
	 * size and getRectCell read the RectCells that produceCells made, so call produceCells first.
	 */
	int size();

	RectCellImp getRectCell(int i);

	void clear();
}
