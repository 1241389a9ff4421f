package jet.report.tabular;

/**
 * The row groups of a tabular (JetRptRowGroup children).
 */
public class JetRptRowGroupSet extends JetRptTabularContainer {

	public String getInstancePrefix() {
		return "RowGroupSet";
	}
}
