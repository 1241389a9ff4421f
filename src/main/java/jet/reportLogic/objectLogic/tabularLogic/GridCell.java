package jet.reportLogic.objectLogic.tabularLogic;

/**
 * One position of a tabular grid: column x, row y.
 */
public class GridCell {

	/**
	 * Tabular changes x and y in place when lines are added, removed or moved.
	 */
	int x;
	int y;

	public GridCell(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
