package jet.reportLogic.objectLogic.tabularLogic;

import java.util.Vector;

/**
 * The columns of a tabular grid, left to right, and the space kept between them.
 */
public class Columns {

	public int hCellSpacing;
	Vector columns = new Vector();

	public void add(GridColumn column) {
		columns.addElement(column);
	}

	public int size() {
		return columns.size();
	}

	public int getGridColumnWidthAt(int index) {
		return ((GridColumn) columns.elementAt(index)).width;
	}

	/**
	 * Columns missing up to the index are added with a width of 0.
	 */
	public void setGridColumnWidthAt(int index, int width) {
		// Setting past the end grows the list. For example, with 2 columns, index 4 adds columns
		// 2, 3 and 4, and only index 4 gets the width.
		while (columns.size() <= index) {
			columns.addElement(new GridColumn(0));
		}
		((GridColumn) columns.elementAt(index)).width = width;
	}
}
