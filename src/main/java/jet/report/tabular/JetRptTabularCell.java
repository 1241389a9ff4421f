package jet.report.tabular;

import jet.controls.JetNumber;
import jet.report.JetRptDataContainer;

/**
 * One cell of a tabular: its id, and the grid rectangle it covers (first grid column and row,
 * and how many grid columns and rows it spans). Its children are the objects shown in it.
 */
public class JetRptTabularCell extends JetRptDataContainer {

	public JetNumber cellId;
	public JetNumber startX;
	public JetNumber startY;
	public JetNumber gridWidth;
	public JetNumber gridHeight;

	public JetRptTabularCell() {
		cellId = new JetNumber(this, "CellId");
		startX = new JetNumber(this, "StartX");
		startY = new JetNumber(this, "StartY");
		// A cell spans one grid column and one grid row by default; a cell with GridWidth 2 at
		// StartX 1 covers columns 1 and 2.
		gridWidth = new JetNumber(this, "GridWidth", 1);
		gridHeight = new JetNumber(this, "GridHeight", 1);
	}

	public int getTabularCellId() {
		return cellId.get();
	}

	public String getInstancePrefix() {
		return "TabularCell";
	}
}
