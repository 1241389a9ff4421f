package jet.report.tabular;

import java.util.Vector;

/**
 * The grid columns of a tabular (JetRptGridColumn children), left to right.
 */
public class JetRptTabularColumns extends JetRptTabularContainer {

	public Vector getRptGridColumns() {
		// Returns the live child vector, not a copy.
		return children;
	}

	public String getInstancePrefix() {
		return "TabularColumns";
	}
}
