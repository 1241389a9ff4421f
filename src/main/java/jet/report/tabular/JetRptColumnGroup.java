package jet.report.tabular;

/**
 * A group of tabular columns, given by the cells it holds.
 */
public class JetRptColumnGroup extends JetRptTabularGroup {

	public String getInstancePrefix() {
		return "ColumnGroup";
	}
}
