package jet.report.tabular;

/**
 * A group of tabular rows, given by the cells it holds.
 */
public class JetRptRowGroup extends JetRptTabularGroup {

	public String getInstancePrefix() {
		return "RowGroup";
	}
}
