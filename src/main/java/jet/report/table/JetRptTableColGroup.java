package jet.report.table;

/**
 * The columns of a table (JetRptTableColumn children), left to right.
 */
public class JetRptTableColGroup extends JetRptTablePartContainer {

	public String getInstancePrefix() {
		return "TableColGroup";
	}
}
