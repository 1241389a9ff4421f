package jet.export.relayout.table.imp;

import jet.export.relayout.table.LogicRow;
import jet.export.relayout.table.TableCellWrap;

/**
 * A visible row whose cells are handed out as they are (TableCellWrap).
 */
class LogicRowImp extends RowContainerImp implements LogicRow {
	/**
	 * A one-way cursor over cells.
	 */
	private int next = 0;

	public int getType() {
		return ROW;
	}

	public boolean hasMoreChild() {
		// After clear, cells is null, so the row reads as empty.
		return cells != null && next < cells.size();
	}

	public TableCellWrap nextChild() {
		return (TableCellWrap) cells.get(next++);
	}
}
