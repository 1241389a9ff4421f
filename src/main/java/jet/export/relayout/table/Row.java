package jet.export.relayout.table;

import jet.datastream.DSTableRow;

/**
 * A row of a table laid out for drawing; its cells are walked once with hasMoreChild and
 * nextChild.
 */
public interface Row extends ContainerInfo {
	public DSTableRow getDSRow();

	public boolean hasMoreChild();

	/**
	 * Call only while hasMoreChild is true; each cell comes once.
	 */
	public RectCell nextChild();
}
