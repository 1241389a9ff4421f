package jet.reportLogic.objectLogic.tabularLogic;

/**
 * One row of a tabular grid and its height.
 */
public class GridRow {

	/**
	 * Package-private, so Rows and Tabular set it directly.
	 */
	int height;

	public GridRow(int height) {
		this.height = height;
	}
}
