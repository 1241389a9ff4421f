/*
 * Collects the GridCell positions one tabular cell covers, in the order they were added, and
 * derives the cell's extent from their x and y; each min and max method scans every position on
 * each call.
 */
package jet.reportLogic.objectLogic.tabularLogic;

import java.util.Vector;

/**
 * A cell of a tabular grid: the grid positions it covers, under its id, and the objects it
 * holds.
 */
public class TabularCell {

	private int address;
	/**
	 * Duplicates are not checked: addGridCell appends without a check and removeGridCell drops
	 * only the first equal entry.
	 */
	Vector gridCells = new Vector();
	private Vector sons = new Vector();

	public TabularCell(int address) {
		this.address = address;
	}

	/**
	 * The id of the cell.
	 */
	public int getAddress() {
		return address;
	}

	public void addGridCell(GridCell cell) {
		gridCells.addElement(cell);
	}

	public void removeGridCell(GridCell cell) {
		gridCells.removeElement(cell);
	}

	public GridCell[] getGridCellArray() {
		GridCell[] result = new GridCell[gridCells.size()];
		gridCells.copyInto(result);
		return result;
	}

	public void setSons(Vector sons) {
		this.sons = sons;
	}

	/**
	 * With no grid cells this returns Integer.MAX_VALUE (maxX returns Integer.MIN_VALUE); cells at
	 * x 3, 1, 4 give 1.
	 */
	int minX() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < gridCells.size(); i++) {
			min = Math.min(min, ((GridCell) gridCells.elementAt(i)).x);
		}
		return min;
	}

	int maxX() {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < gridCells.size(); i++) {
			max = Math.max(max, ((GridCell) gridCells.elementAt(i)).x);
		}
		return max;
	}

	int minY() {
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < gridCells.size(); i++) {
			min = Math.min(min, ((GridCell) gridCells.elementAt(i)).y);
		}
		return min;
	}

	int maxY() {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < gridCells.size(); i++) {
			max = Math.max(max, ((GridCell) gridCells.elementAt(i)).y);
		}
		return max;
	}
}
