package jet.report.table;

import java.util.Vector;

/**
 * The grid of a table: its row group and its column group.
 */
public class JetRptTableGrid extends JetRptTablePartContainer {

	public String getInstancePrefix() {
		return "TableGrid";
	}

	public JetRptTableRowGroup getTableRowGroup() {
		// The first row group among the children is returned; null when the grid has none.
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptTableRowGroup)
				return (JetRptTableRowGroup) children.elementAt(i);
		}
		return null;
	}

	public JetRptTableColGroup getTableColGroup() {
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) instanceof JetRptTableColGroup)
				return (JetRptTableColGroup) children.elementAt(i);
		}
		return null;
	}

	public int getTableColumnNum() {
		JetRptTableColGroup g = getTableColGroup();
		// A grid with no column group counts as having zero columns.
		return g == null ? 0 : g.getChildren().size();
	}

	/** The column at the index, null when there is none. */
	public JetRptTableColumn getTableColumn(int index) {
		JetRptTableColGroup g = getTableColGroup();
		if (g == null)
			return null;
		Vector v = g.getChildren();
		// Any index out of range, negative ones included, gives null rather than an exception.
		return index < 0 || index >= v.size() ? null : (JetRptTableColumn) v.elementAt(index);
	}
}
