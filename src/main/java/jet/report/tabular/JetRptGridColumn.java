package jet.report.tabular;

import jet.controls.JetUnitNumber;
import jet.report.JetRptObject;

/**
 * One grid column of a tabular: its width.
 */
public class JetRptGridColumn extends JetRptObject {

	public JetUnitNumber columnWidth;

	public JetRptGridColumn() {
		// No default width is given.
		columnWidth = new JetUnitNumber(this, "ColumnWidth");
	}

	public String getInstancePrefix() {
		return "GridColumn";
	}
}
