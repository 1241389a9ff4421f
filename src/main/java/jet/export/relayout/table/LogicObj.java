package jet.export.relayout.table;

/**
 * An entry of a table laid out again for export: a row of cells (type ROW) or the mark of a
 * group of the table (type GROUP).
 */
public interface LogicObj {
	/**
	 * Read with getType before an entry is treated as a row or as a group mark.
	 */
	public static final int ROW = 0;
	public static final int GROUP = 1;

	/** @return ROW or GROUP */
	public int getType();
}
