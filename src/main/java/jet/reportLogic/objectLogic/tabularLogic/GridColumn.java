package jet.reportLogic.objectLogic.tabularLogic;

/**
 * One column of a tabular grid and its width.
 */
public class GridColumn {

	/**
	 * Package-private, so Columns and Tabular set it directly.
	 */
	int width;

	public GridColumn(int width) {
		this.width = width;
	}
}
