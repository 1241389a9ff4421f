package jet.reportLogic.objectLogic.tabularLogic;

import java.util.ArrayList;

/**
 * The cells of a tabular grid row by row: for each row, the ids of the cells that start in it,
 * left to right.
 */
public class TabularTree {

	private ArrayList rows;

	/**
	 * Keeps the given list itself, so later changes by the caller show through here.
	 */
	TabularTree(ArrayList rows) {
		this.rows = rows;
	}

	public int getRowSize() {
		return rows.size();
	}

	public Object getRow(int index) {
		return rows.get(index);
	}
}
