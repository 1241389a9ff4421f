package jet.report.tabular;

import java.util.Vector;

/**
 * The grid rows of a tabular (JetRptGridRow children), top to bottom.
 */
public class JetRptTabularRows extends JetRptTabularContainer {

	public Vector getRptGridRows() {
		return children;
	}

	public String getInstancePrefix() {
		return "TabularRows";
	}
}
