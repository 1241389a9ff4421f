package jet.export.relayout.table;

/**
 * A visible row of a table; its position is relative to the table, and its cells are walked
 * with hasMoreChild and nextChild.
 */
public interface LogicRow extends LogicObj {
	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();

	public boolean hasMoreChild();

	/**
	 * Call only while hasMoreChild is true; each cell comes once.
	 */
	public TableCellWrap nextChild();
}
