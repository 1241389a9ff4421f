package jet.report.tabular;

import jet.controls.JetUnitNumber;
import jet.report.JetRptObject;

/**
 * One grid row of a tabular: its height.
 */
public class JetRptGridRow extends JetRptObject {

	public JetUnitNumber rowHeight;

	public JetRptGridRow() {
		// No default height is given.
		rowHeight = new JetUnitNumber(this, "RowHeight");
	}

	public String getInstancePrefix() {
		return "GridRow";
	}
}
