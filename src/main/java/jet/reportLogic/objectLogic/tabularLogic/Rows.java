package jet.reportLogic.objectLogic.tabularLogic;

import java.util.Vector;

/**
 * The rows of a tabular grid, top to bottom, and the space kept between them.
 */
public class Rows {

	public int vCellSpacing;
	Vector rows = new Vector();

	public void add(GridRow row) {
		rows.addElement(row);
	}

	public int size() {
		return rows.size();
	}

	public int getGridRowHeightAt(int index) {
		return ((GridRow) rows.elementAt(index)).height;
	}

	/**
	 * Rows missing up to the index are added with a height of 0.
	 */
	public void setGridRowHeightAt(int index, int height) {
		// Setting past the end grows the list. For example, with 2 rows, index 4 adds rows 2 to 4,
		// and only row 4 gets the height.
		while (rows.size() <= index) {
			rows.addElement(new GridRow(0));
		}
		((GridRow) rows.elementAt(index)).height = height;
	}
}
