package jet.export.relayout.table.imp;

import java.util.ArrayList;
import java.util.List;

import jet.datastream.DSTableRow;

/**
 * A visible row of a table: its box and its cells (CellWrapper) from left to right.
 */
class RowContainerImp extends RectInfo {

	protected List cells = new ArrayList();

	/**
	 * rowy and roww keep the row's own y and width apart from y and w.
	 */
	protected int rowy, roww;

	private DSTableRow row;

	RowContainerImp() {
		super(0, 0, 0, 0);
	}

	void setRow(DSTableRow row) {
		this.row = row;
		x = row.getX();
		y = rowy = row.getY();
		w = roww = row.getWidth();
		h = row.getHeight();
	}

	public DSTableRow getDSRow() {
		return row;
	}

	void addCell(CellWrapper cell) {
		cells.add(cell);
	}

	/**
	 * Call this only when done with the row. cells becomes null, and addCell would then throw.
	 */
	public void clear() {
		if (cells != null) {
			cells.clear();
			cells = null;
		}
	}
}
