package jet.export.relayout.table;

import jet.datastream.DSTableCell;

/**
 * A cell of a row laid out for drawing, relative to its row; its content cells are walked once
 * with hasMoreChild and nextChild.
 */
public interface RectCell extends ContainerInfo {
	public DSTableCell getDSCell();

	public int getRowSpan();

	public int getColSpan();

	/** whether the cell spans more than one row or column, drawn after the others */
	public boolean isMerged();

	public boolean hasMoreChild();

	/**
	 * Call only while hasMoreChild is true; each content cell comes once.
	 */
	public ContentCell nextChild();
}
