package jet.export.relayout.table;

import java.util.List;

import jet.datastream.DSTableCell;

/**
 * A visible cell of a table row with the children of it that are exported; its position is
 * relative to its row.
 */
public interface TableCellWrap extends Constants {
	/**
	 * Relative to the row, so add the row's place to get table coordinates.
	 */
	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();

	public int getRowSpan();

	public int getColSpan();

	public boolean isMerged();

	/** @return the exported children of the cell */
	public List getChildren();

	public DSTableCell getDSCell();
}
