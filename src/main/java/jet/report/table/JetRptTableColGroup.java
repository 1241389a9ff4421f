package jet.report.table;

/**
 * The columns of a table (JetRptTableColumn children), left to right.
 */
public class JetRptTableColGroup extends JetRptTablePartContainer {

	public String getInstancePrefix() {
		return "TableColGroup";
	}

	/** The place of the column among the columns, -1 when it is not one of them. */
	public int getColIndex(JetRptTableColumn column) {
		// Vector.indexOf compares with equals and gives -1 when the column is not among the
		// children.
		return getChildren().indexOf(column);
	}
}
