package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.Vector;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableRowObject;
import jet.util.IntVector;

/**
 * A snapshot of a table's layout: its rows in order, its groups and columns, its cells by id, and
 * the ids of the cells that cover each column and each grid position.
 */
public class TableTemplateInfo {

	private Vector rows = new Vector();
	private Vector groups = new Vector();
	private Vector columns = new Vector();
	private Hashtable cells = new Hashtable();
	// Column index to the ids of the cells covering it.
	private Hashtable colRelatedCells = new Hashtable();
	// Row index to a table of column index to the id of the cell covering that position.
	private Hashtable rowRelatedCells = new Hashtable();

	/**
	 * getRowIndex answers by the order rows are added here, so add them top to bottom.
	 */
	public void addRow(JetRptTableRowObject row) {
		rows.addElement(row);
	}

	public void addGroup(JetRptTableGroup group) {
		groups.addElement(group);
	}

	public void addColumn(JetRptTableColumn column) {
		columns.addElement(column);
	}

	/**
	 * The index of the row in the table, -1 when it is not one of the table's rows.
	 */
	public int getRowIndex(JetRptTableRowObject row) {
		return rows.indexOf(row);
	}

	/**
	 * A second cell under the same id replaces the first.
	 */
	public void putCell(int id, JetRptTableCell cell) {
		cells.put(Integer.valueOf(id), cell);
	}

	/**
	 * Each id is listed once per column, in the order it was first put. For example, putting (2,
	 * 7) twice and then (2, 9) leaves column 2 with [7, 9].
	 */
	public void putColRelatedCells(int column, int cellId) {
		Integer key = Integer.valueOf(column);
		IntVector ids = (IntVector) colRelatedCells.get(key);
		if (ids == null) {
			ids = new IntVector();
			colRelatedCells.put(key, ids);
		}
		if (!ids.contains(cellId)) {
			ids.addElement(cellId);
		}
	}

	/**
	 * The inner table is made on first use. A later id for the same row and column replaces the
	 * earlier one.
	 */
	public void putRowRelatedCells(int row, int column, int cellId) {
		Integer key = Integer.valueOf(row);
		Hashtable byColumn = (Hashtable) rowRelatedCells.get(key);
		if (byColumn == null) {
			byColumn = new Hashtable();
			rowRelatedCells.put(key, byColumn);
		}
		byColumn.put(Integer.valueOf(column), Integer.valueOf(cellId));
	}
}
